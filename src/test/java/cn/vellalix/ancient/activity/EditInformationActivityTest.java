/*
 * Robolectric tests drive the profile editor end to end against one backend shared by the whole
 * class. Each test logs a user in and opens EditInformationActivity through the intent
 * MainActivity builds for the bridge route. It then works one row of the screen and checks both
 * the text shown and what the backend stored for that user. Screens started for a result (region
 * picker, edit screen, gallery, crop) are built from the recorded intent, and their result is fed
 * back through receiveResult. The helpers open, build, returnTo and row hold that plumbing, so the
 * tests read as user steps.
 */
package cn.vellalix.ancient.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.BackendServer;
import cn.vellalix.ancient.MainActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.TestSupport;
import cn.vellalix.ancient.util.Contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.vellalix.ancient.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

/** The profile, opened as the "我的" page opens it: the bridge route native://user/profile/edit. */
@RunWith(RobolectricTestRunner.class)
public class EditInformationActivityTest {

    /**
     * Set once in backend() and read by every test to look up what the server stored for a user,
     * so each test logs in its own user to keep records apart.
     */
    private static BackendServer server;

    @BeforeClass
    public static void backend() {
        server = TestSupport.server();
    }

    /** A fresh user logged in by SMS, stored as SaveLoginData stores it. */
    private static String login() {
        // The mobile number is what server.user is keyed by in these tests.
        return TestSupport.login(TestSupport.SAVED).get("mobile").getAsString();
    }

    /** The "我的" tab's page calls nativeActivity native://user/profile/edit on its _jh bridge. */
    private static EditInformationActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bridge message is passed as a quoted JSON string whose meta and full fields are
        // strings too; the returned intent is the one MainActivity started.
        Intent intent = TestSupport.startedByPersonalPage(main, "profile",
                JSONObject.quote("{\"mode\":\"push\",\"uri\":\"native://user/profile/edit\",\"meta\":\"{}\",\"full\":\"true\"}"));
        assertEquals(EditInformationActivity.class.getName(), intent.getComponent().getClassName());
        EditInformationActivity info = Robolectric.buildActivity(EditInformationActivity.class, intent).setup().get();
        // Waits until the shown user number equals the "no" preference saved at login, so a test
        // begins only after the profile has loaded.
        TestSupport.waitFor(() -> text(info, R.id.tv_no).equals(TestSupport.preferences().getString("no", "")));
        return info;
    }

    /**
     * Checks that the recorded start targets the expected class, then builds that class with the
     * same intent so the caller's extras reach it.
     */
    private static <T extends Activity> T build(Class<T> type, ShadowActivity.IntentForResult started) {
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the finished screen's result back to the profile. */
    private static void returnTo(EditInformationActivity info, ShadowActivity.IntentForResult started, Activity done) {
        // The child must finish first; its result code and intent are then handed to the profile
        // along with the original request intent, which carries the request code.
        TestSupport.waitFor(done::isFinishing);
        shadowOf(info).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The region list: its first row once name shows there, or a tap on the row name. */
    private static void row(Activity activity, String name, boolean tap) {
        // Returning false keeps waitFor polling until the list shows the expected level.
        TestSupport.waitFor(() -> {
            RecyclerView list = TestSupport.laidOut(activity.findViewById(R.id.recyclerView));
            // Check mode looks only at the first laid-out row, which proves the list switched
            // level; tap mode searches every row and clicks the match.
            for (int i = 0; i < (tap ? list.getChildCount() : Math.min(1, list.getChildCount())); i++) {
                View row = list.getChildAt(i);
                if (((TextView) row.findViewById(R.id.tv_area_name)).getText().toString().equals(name)) {
                    if (tap) row.performClick();
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void loadsTheProfileAndStoresNickAndVip() throws Exception {
        String mobile = login();
        // The profile is written through the API before the screen opens; the codes
        // 410000/410100/410105 come back as 河南省 郑州市 金水区 and gender 2 as 女.
        TestSupport.post("profile/edit", "nick_name", "青山", "gender", "2", "height", "170", "weight", "60", "birthday", "1990-05-20",
                "personality", "品茶听雨", "province", "410000", "city", "410100", "county", "410105");
        // Blanking these two preferences lets the last asserts prove the screen stores nick and
        // vip from the loaded profile.
        TestSupport.preferences().edit().putString("nick_name", "").putString("vip", "").commit();
        EditInformationActivity info = open();
        // Order: title, number, nick, gender, region names joined by spaces, birthday, height with
        // cm, weight with Kg, personality, then Lv. plus a level of 0 for a new user.
        assertEquals("个人信息|" + server.user(mobile).get("no").getAsString() + "|青山|女|河南省 郑州市 金水区|1990-05-20|170cm|60Kg|品茶听雨|Lv.0",
                TestSupport.texts(info, R.id.tv_title, R.id.tv_no, R.id.tv_nick_name, R.id.tv_gender, R.id.tv_address, R.id.tv_birthday,
                        R.id.tv_height, R.id.tv_weight, R.id.tv_personality, R.id.tv_vip));
        assertEquals("青山", TestSupport.preferences().getString("nick_name", ""));
        assertEquals("0", TestSupport.preferences().getString("vip", ""));
    }

    @Test
    public void genderDialogSavesTheChoice() throws Exception {
        String mobile = login();
        EditInformationActivity info = open();
        assertEquals("未设置", text(info, R.id.tv_gender));
        info.findViewById(R.id.rl_gender).performClick();
        // The second row of the dialog list is 女, which the backend stores as 2.
        TestSupport.laidOut(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView()).getChildAt(1).performClick(); // 女
        TestSupport.waitFor(() -> "女".equals(text(info, R.id.tv_gender)));
        assertEquals(2, server.user(mobile).get("gender").getAsInt());
    }

    @Test
    public void birthdayPickerSavesTheDate() throws Exception {
        String mobile = login();
        EditInformationActivity info = open();
        info.findViewById(R.id.rl_birthday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.year)).setValue(1988);
        ((NumberPicker) picker.findViewById(R.id.month)).setValue(4);
        ((NumberPicker) picker.findViewById(R.id.day)).setValue(12);
        // Confirming zero-pads month 4 and day 12 into 1988-04-12 and must also close the picker.
        picker.findViewById(R.id.tv_finish).performClick();
        TestSupport.waitFor(() -> "1988-04-12".equals(text(info, R.id.tv_birthday)));
        assertEquals("1988-04-12", server.user(mobile).get("birthday").getAsString());
        assertFalse(picker.isShowing());
    }

    @Test
    public void regionPickerWalksProvinceCityCountyAndBackStepsUp() throws Exception {
        String mobile = login();
        EditInformationActivity info = open();
        info.findViewById(R.id.rl_area).performClick();
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        // The request code and, later, result code 4 are pinned so the profile keeps recognising
        // the picker's answer.
        assertEquals(5, started.requestCode);
        SelectAddressActivity select = build(SelectAddressActivity.class, started);
        assertEquals("我的地址", text(select, R.id.tv_title));
        row(select, "河南省", true);
        row(select, "郑州市", true);
        row(select, "中原区", false);
        // A back press steps up one level instead of closing: the city list's first row is 郑州市
        // again, then the province list's is 北京市.
        select.onBackPressed(); // back to the cities of 河南省
        row(select, "郑州市", false);
        select.onBackPressed(); // back to the provinces
        row(select, "北京市", false);
        row(select, "广东省", true);
        row(select, "深圳市", true);
        // Tapping a county finishes the picker at once, so no confirm step exists.
        row(select, "南山区", true);
        assertEquals(4, shadowOf(select).getResultCode());
        returnTo(info, started, select);
        TestSupport.waitFor(() -> "广东省 深圳市 南山区".equals(text(info, R.id.tv_address)));
        JsonObject user = server.user(mobile);
        // The backend keeps region codes, not names.
        assertEquals("440000 440300 440305", user.get("province").getAsString() + " " + user.get("city").getAsString() + " " + user.get("county").getAsString());
    }

    @Test
    public void editScreenChecksThenSavesHeightAndNick() throws Exception {
        String mobile = login();
        EditInformationActivity info = open();
        info.findViewById(R.id.rl_height).performClick();
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        EditActivity edit = build(EditActivity.class, started);
        EditText field = edit.findViewById(R.id.et_content);
        assertEquals("设置身高", text(edit, R.id.tv_title));
        assertEquals("单位：cm", field.getHint().toString());
        // With no height stored, the field is empty rather than showing a bare unit.
        assertEquals("", field.getText().toString()); // "cm" without a number
        // Empty input and then 17.5 are each refused with a toast, and the screen stays open for
        // another try.
        edit.findViewById(R.id.tv_button).performClick();
        assertEquals("请输入你的身高，不能为空的哦", ShadowToast.getTextOfLatestToast());
        field.setText("17.5");
        edit.findViewById(R.id.tv_button).performClick();
        assertEquals("输入的必须是整数哦", ShadowToast.getTextOfLatestToast());
        field.setText("175");
        edit.findViewById(R.id.tv_button).performClick();
        returnTo(info, started, edit);
        // The edit screen answers with the same result code 4 the region picker uses.
        assertEquals(4, shadowOf(edit).getResultCode());
        assertEquals("175cm", text(info, R.id.tv_height));
        assertEquals("175", server.user(mobile).get("height").getAsString());

        info.findViewById(R.id.rl_nick_name).performClick();
        started = shadowOf(info).getNextStartedActivityForResult();
        EditActivity nick = build(EditActivity.class, started);
        field = nick.findViewById(R.id.et_content);
        // Unlike height, the nick field starts with the current nick.
        assertEquals(text(info, R.id.tv_nick_name), field.getText().toString());
        // Seventeen characters; the refusal comes from the server reply, so the toast must be
        // waited for.
        field.setText("一二三四五六七八九十一二三四五六七"); // refused by the server: the screen stays
        nick.findViewById(R.id.tv_button).performClick();
        TestSupport.waitFor(() -> "昵称不能超过16个字".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(nick.isFinishing());
        field.setText("听松");
        nick.findViewById(R.id.tv_button).performClick();
        returnTo(info, started, nick);
        assertEquals("听松", text(info, R.id.tv_nick_name));
        assertEquals("听松", TestSupport.preferences().getString("nick_name", ""));
        assertEquals("听松", server.user(mobile).get("nick_name").getAsString());
    }

    @Test
    public void avatarFromTheAlbumIsCroppedUploadedAndSaved() throws Exception {
        String mobile = login();
        // Mounted storage plus camera and storage permission let the avatar menu reach the
        // gallery; the picture is written under DCIM.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/tea.jpg");
        picture.getParentFile().mkdirs();
        jpeg(picture);
        EditInformationActivity info = open();
        TestSupport.settle(200); // the upload policy from oss/auth
        info.findViewById(R.id.rl_thumb_img).performClick();
        // The avatar menu is a popup whose first child is the album entry.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("相册", ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();

        // the gallery app answers with the picked picture
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // the crop app writes its square crop where it was asked to
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop request names its output file; the test writes a JPEG there because the crop
        // result intent carries no data.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(output.getPath()));
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        TestSupport.waitFor(() -> !server.user(mobile).get("thumb_img").getAsString().isEmpty());
        String key = server.user(mobile).get("thumb_img").getAsString();
        // The stored key must look like app/ plus eight digits plus a 32- or 33-character name
        // ending .jpg, and the server must hold that upload.
        assertTrue(key, key.matches("app/\\d{8}/\\w{32,33}\\.jpg") && server.uploads().containsKey(key));
        // The thumb preference keeps the full address: server url plus upload/ plus the key.
        TestSupport.waitFor(() -> (server.url() + "upload/" + key).equals(TestSupport.preferences().getString("thumb", "")));
    }

    @Test
    public void vipLevelOpensItsPage() throws Exception {
        login();
        EditInformationActivity info = open();
        TestSupport.settle(1050);
        info.findViewById(R.id.rl_vip).performClick();
        Intent page = shadowOf(info).getNextStartedActivity();
        // Class, uri and full flag are joined into one string, so a mismatch shows all three
        // together.
        assertEquals(WebViewActivity.class.getName() + " " + Contacts.vip_level + " true",
                page.getComponent().getClassName() + " " + page.getStringExtra("uri") + " " + page.getStringExtra("full"));
    }

    /**
     * Writes a 480×480 single-colour JPEG at quality 90, used both as the gallery picture and as
     * the crop output.
     */
    private static void jpeg(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff8a6d3b);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
