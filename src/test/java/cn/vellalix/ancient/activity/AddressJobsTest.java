/*
 * Tests the address screens against the BackendServer started once for the class: the list, adding
 * through the three-level region picker, field checks, editing and deleting. Each test logs in a
 * new user, seeds addresses by posting to addr/save, drives the activities in Robolectric, and
 * reads the user's stored addresses straight from the server to confirm what reached the backend.
 * Loads finish asynchronously, so the row helpers poll through waitForRows and then read view
 * holders by adapter position. tapRow works for both address rows and region rows.
 */
package cn.vellalix.ancient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import backend.BackendServer;
import cn.vellalix.ancient.MainActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.TestSupport;
import cn.vellalix.ancient.util.UIHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The address jobs: list, add (with the region picker), edit and delete, opened as the web bridge opens them. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

    /**
     * Kept so that stored() can read a user's saved addresses directly.
     */
    private static BackendServer server;

    @BeforeClass
    public static void backend() {
        server = TestSupport.server();
    }

    // ---------------------------------------------------------------- helpers

    /** Logs a fresh user in as SaveLoginData does and returns the mobile. */
    private static String login() {
        // The returned mobile is the key for server.user() in stored().
        return TestSupport.login("token").get("mobile").getAsString();
    }

    /**
     * Saves under the logged-in user whatever addr_mobile says; mobile is the recipient's number.
     * Province and city codes are fixed, while county, detail and the "1"/"0" default flag vary.
     */
    private static void saveAddress(String name, String mobile, String county, String detail, String isDefault) {
        TestSupport.post("addr/save", "addr_name", name, "addr_mobile", mobile, "province", "410000", "city", "410100",
                "county", county, "address", detail, "is_default", isDefault);
    }

    private static JsonArray stored(String mobile) {
        // Entries are in save order; edit tests read them by index, and that order stays the same
        // after an edit.
        return server.user(mobile).getAsJsonArray("addresses");
    }

    /** The address list as the bridge route native://user/address opens it. */
    private static AddressListActivity openList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UIHelper.showAddressListActivity(main, "0", "");
        return TestSupport.next(main, AddressListActivity.class);
    }

    private static RecyclerView rows(Activity activity) {
        return TestSupport.laidOut(activity.findViewById(R.id.recyclerView));
    }

    private static String text(RecyclerView list, int row, int id) {
        // Throws if the row is not laid out, so callers lay out the list first through rows().
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private static void waitForRows(Activity activity, int count) {
        // The adapter is checked for null first because it may not be set until the first load
        // finishes.
        TestSupport.waitFor(() -> rows(activity).getAdapter() != null && rows(activity).getAdapter().getItemCount() == count);
    }

    private static void tapRow(Activity activity, String name) {
        RecyclerView list = rows(activity);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Region rows are TextViews themselves, while address rows hold the name in tv_name. A
            // prefix match is used because names are shown with a trailing "，", and "张三，" starts
            // with "张三".
            TextView first = row instanceof TextView ? (TextView) row : row.findViewById(R.id.tv_name);
            if (first.getText().toString().startsWith(name)) {
                row.performClick();
                return;
            }
        }
        // Fails the test when no row starts with the given text.
        throw new AssertionError("no row " + name);
    }

    /** A finger drag by dy pixels over the view. */
    private static void pull(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        // Moves in ten equal steps. With dy = 600, y goes 560, 620, … up to 1100; a negative dy
        // drags upward.
        for (int i = 1; i <= 10; i++) view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 500 + dy * i / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500 + dy, 0));
    }

    private static String toast() {
        // Returns the latest toast, which may be left over from an earlier action; callers compare
        // the exact text or wait for it.
        return ShadowToast.getTextOfLatestToast();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void listShowsTheRowsAndPullDownReloadsThem() throws IOException {
        String mobile = login();
        saveAddress("张三", mobile, "410105", "花园路1号", "1");
        saveAddress("李四", "13800000002", "410102", "建设路2号", "0");
        AddressListActivity list = openList();
        waitForRows(list, 2);
        assertEquals("管理收货地址", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView rows = rows(list);
        assertEquals("张三，", text(rows, 0, R.id.tv_name));
        assertEquals(mobile, text(rows, 0, R.id.tv_mobile));
        // The list line joins city, county and detail with single spaces and leaves out the
        // province that the editor shows.
        assertEquals("郑州市 金水区 花园路1号", text(rows, 0, R.id.tv_address));
        // Only the address saved with is_default "1" shows the default badge.
        assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_default).getVisibility());
        assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_default).getVisibility());
        TextView add = list.findViewById(R.id.tv_right_button);
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals("添加新地址", add.getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.ll_emptylayout).getVisibility());

        // an address saved elsewhere shows after a pull down
        saveAddress("王五", "13800000003", "410103", "大学路3号", "0");
        pull(list.findViewById(R.id.refreshLayout), 600);
        // The address saved after the list opened appears only after the pull, as the last row,
        // index 2.
        waitForRows(list, 3);
        assertEquals("王五，", text(rows(list), 2, R.id.tv_name));
        // a pull up finds no more: the same rows are not appended again
        pull(list.findViewById(R.id.refreshLayout), -600);
        // Gives a load time to finish, so that the count of 3 shows no duplicate rows were added.
        TestSupport.settle(300);
        assertEquals(3, rows(list).getAdapter().getItemCount());
    }

    @Test
    public void addFromTheEmptyListPicksTheRegionAndSaves() throws IOException {
        String mobile = login();
        AddressListActivity list = openList();
        TestSupport.waitFor(() -> list.findViewById(R.id.ll_emptylayout).getVisibility() == View.VISIBLE);
        // With no rows, the top add button is hidden and the bottom button is the way in.
        assertEquals(View.GONE, list.findViewById(R.id.tv_right_button).getVisibility());
        list.findViewById(R.id.tv_button_bottom).performClick();
        EditorAddressActivity editor = TestSupport.next(list, EditorAddressActivity.class);
        assertEquals("添加收货地址", ((TextView) editor.findViewById(R.id.tv_title)).getText().toString());

        editor.findViewById(R.id.rl_area).performClick();
        // Robolectric does not start the picker, so it is built from the captured intent.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        SelectAddressActivity region = Robolectric.buildActivity(SelectAddressActivity.class, pick.intent).setup().get();
        // This backend gives 4 provinces, 3 cities for 河南省 and 4 counties for 郑州市; tapping a
        // county finishes the picker.
        waitForRows(region, 4);
        tapRow(region, "河南省");
        waitForRows(region, 3);
        tapRow(region, "郑州市");
        waitForRows(region, 4);
        tapRow(region, "金水区");
        assertTrue(region.isFinishing());
        // Passes the picker's own result code and intent back to the editor, just as the system
        // would.
        Shadows.shadowOf(editor).receiveResult(pick.intent, Shadows.shadowOf(region).getResultCode(), Shadows.shadowOf(region).getResultIntent());
        // The editor joins the three region names with two spaces.
        assertEquals("河南省  郑州市  金水区", ((TextView) editor.findViewById(R.id.tv_address)).getText().toString());

        ((EditText) editor.findViewById(R.id.et_name)).setText("赵六");
        EditText phone = editor.findViewById(R.id.et_phonenumber);
        TestSupport.type(phone, "13912345678");
        // Typing groups the digits 3-4-4, and the spaces are stripped before saving, as the stored
        // "13912345678" shows.
        assertEquals("139 1234 5678", phone.getText().toString());
        ((EditText) editor.findViewById(R.id.et_address_details)).setText("花园路8号");
        editor.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(() -> "添加成功！".equals(toast()));
        assertTrue(editor.isFinishing());

        waitForRows(list, 1);
        assertEquals("赵六，", text(rows(list), 0, R.id.tv_name));
        JsonObject saved = stored(mobile).get(0).getAsJsonObject();
        assertEquals("13912345678", saved.get("mobile").getAsString());
        assertEquals("410105", saved.get("county_code").getAsString());
        assertEquals("花园路8号", saved.get("address").getAsString());
        // The user's only address is stored as the default even though the switch was never
        // touched.
        assertEquals(1, saved.get("is_default").getAsInt());
    }

    @Test
    public void saveChecksEachFieldBeforeSending() throws IOException {
        String mobile = login();
        // Built with no intent, the editor opens in add mode.
        EditorAddressActivity editor = Robolectric.buildActivity(EditorAddressActivity.class).setup().get();
        View save = editor.findViewById(R.id.tv_save);
        // Each save shows only the first failing check, in order: name, then phone, then region,
        // then detail.
        save.performClick();
        assertEquals("请输入收货人姓名", toast());
        ((EditText) editor.findViewById(R.id.et_name)).setText("赵六");
        ((EditText) editor.findViewById(R.id.et_phonenumber)).setText("1391234567");
        save.performClick();
        assertEquals("请输入正确格式手机号", toast());
        ((EditText) editor.findViewById(R.id.et_phonenumber)).setText("13912345678");
        save.performClick();
        assertEquals("请选择地区信息（省市区）", toast());
        // The extras the editor reads from a region pick; the result code 4 below matches what the
        // picker returns.
        Intent region = new Intent().putExtra("provinceName", "河南省").putExtra("cityName", "郑州市").putExtra("areaName", "金水区")
                .putExtra("provinceCode", "410000").putExtra("cityCode", "410100").putExtra("areaCode", "410105");
        editor.findViewById(R.id.rl_area).performClick();
        Shadows.shadowOf(editor).receiveResult(Shadows.shadowOf(editor).getNextStartedActivityForResult().intent, 4, region);
        save.performClick();
        assertEquals("请输入详细地址", toast());
        // Waits in case a request was sent, then confirms that nothing was stored and the editor
        // is still open.
        TestSupport.settle(200);
        assertEquals(0, stored(mobile).size());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void regionPickerBackStepsUpALevel() throws IOException {
        login();
        SelectAddressActivity region = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
        waitForRows(region, 4);
        // a second province tapped before the cities have loaded: the next tap still picks a city
        tapRow(region, "浙江省");
        // The settle and the wait let the late province load finish before a city is tapped.
        tapRow(region, "河南省");
        TestSupport.settle(300);
        TestSupport.waitFor(() -> rows(region).getAdapter().getItemCount() != 4);
        rows(region).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a city opens its counties and does not finish the picker; only a county finishes
        // it.
        assertFalse(region.isFinishing());
        TestSupport.settle(300);
        // Back from the county list returns to the 3 cities.
        region.onBackPressed();
        waitForRows(region, 3);
        tapRow(region, "开封市");
        // 开封市 has 2 counties here.
        waitForRows(region, 2);
        region.onBackPressed();
        waitForRows(region, 3);
        // The city list is 河南省's, starting with 郑州市, after stepping back from a second city.
        assertEquals("郑州市", text(rows(region), 0, R.id.tv_area_name));
        region.onBackPressed();
        waitForRows(region, 4);
        region.onBackPressed();
        assertTrue(region.isFinishing());
        // Backing out of the top level finishes the picker without setting a result intent.
        assertNull(Shadows.shadowOf(region).getResultIntent());
    }

    @Test
    public void editPrefillsTheRowAndSavesItUnderItsId() throws IOException {
        String mobile = login();
        saveAddress("张三", mobile, "410105", "花园路1号", "1");
        saveAddress("李四", "13800000002", "410102", "建设路2号", "0");
        // The id of the second stored address, which must survive the edit.
        String id = stored(mobile).get(1).getAsJsonObject().get("id").getAsString();
        AddressListActivity list = openList();
        waitForRows(list, 2);
        tapRow(list, "李四");
        EditorAddressActivity editor = TestSupport.next(list, EditorAddressActivity.class);
        assertEquals("修改收货地址", ((TextView) editor.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("删除", ((TextView) editor.findViewById(R.id.tv_right_button)).getText().toString());
        assertEquals("李四", ((EditText) editor.findViewById(R.id.et_name)).getText().toString());
        // The stored number is shown in the same 3-4-4 grouping used while typing.
        assertEquals("138 0000 0002", ((EditText) editor.findViewById(R.id.et_phonenumber)).getText().toString());
        assertEquals("河南省  郑州市  中原区", ((TextView) editor.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("建设路2号", ((EditText) editor.findViewById(R.id.et_address_details)).getText().toString());
        SwitchButton isDefault = editor.findViewById(R.id.switch_button_show);
        assertFalse(isDefault.isChecked());

        ((EditText) editor.findViewById(R.id.et_name)).setText("李四娘");
        // Turns the default switch on, from its prefilled off state.
        isDefault.performClick();
        editor.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(() -> "修改成功！".equals(toast()));
        assertTrue(editor.isFinishing());
        // the new default comes first
        TestSupport.waitFor(() -> rows(list).getAdapter().getItemCount() == 2 && "李四娘，".equals(text(rows(list), 0, R.id.tv_name)));
        JsonArray saved = stored(mobile);
        assertEquals(2, saved.size());
        JsonObject edited = saved.get(1).getAsJsonObject();
        // The edit keeps the row's id and position in the stored array.
        assertEquals(id, edited.get("id").getAsString());
        assertEquals("李四娘", edited.get("name").getAsString());
        assertEquals(1, edited.get("is_default").getAsInt());
        // Making 李四 the default clears the flag on the old default, so only one address is stored
        // as default.
        assertEquals(0, saved.get(0).getAsJsonObject().get("is_default").getAsInt());
    }

    @Test
    public void deleteAsksAndTheRowIsGone() throws IOException {
        String mobile = login();
        saveAddress("张三", mobile, "410105", "花园路1号", "1");
        saveAddress("李四", "13800000002", "410102", "建设路2号", "0");
        AddressListActivity list = openList();
        waitForRows(list, 2);
        tapRow(list, "张三");
        EditorAddressActivity editor = TestSupport.next(list, EditorAddressActivity.class);
        // In edit mode the right-hand button reads 删除 and asks for confirmation in a
        // MaterialDialog before deleting.
        editor.findViewById(R.id.tv_right_button).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除该收货地址吗？", dialog.getContentView().getText().toString());
        // The positive button sends the delete; the editor finishes after the success toast.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(() -> "删除成功".equals(toast()));
        assertTrue(editor.isFinishing());
        waitForRows(list, 1);
        assertEquals("李四，", text(rows(list), 0, R.id.tv_name));
        // The server keeps only the other address.
        assertEquals(1, stored(mobile).size());
        assertEquals("李四", stored(mobile).get(0).getAsJsonObject().get("name").getAsString());
    }
}
