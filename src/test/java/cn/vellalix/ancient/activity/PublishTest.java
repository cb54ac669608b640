/*
 * Robolectric tests for the publish screens, run against one backend created once for the class.
 * publishMenu starts the main screen, clicks an entry of its publish popup and returns the Intent
 * that click started; the tests build the publish activities from that Intent. Each test first
 * checks the validation toasts and then sends a post, checking what reached the server. The tests
 * also cover picture upload and grid editing, an upload failure, and a goods picker whose paged
 * list is retried after a failed pull. pullUp feeds that pager a synthetic upward drag.
 */
package cn.vellalix.ancient.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import cn.vellalix.ancient.MainActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.TestSupport;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.widget.pictureselector.GridImageAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.vellalix.ancient.TestSupport.galleryPictures;
import static cn.vellalix.ancient.TestSupport.pickFromGallery;
import static cn.vellalix.ancient.TestSupport.texts;
import static cn.vellalix.ancient.TestSupport.uploaded;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    private static BackendServer server;

    @BeforeClass
    public static void backend() {
        server = TestSupport.server();
    }

    /** Opens an entry of the "+" publish menu of the main screen. */
    private static Intent publishMenu(int entry) {
        // setup() takes the activity through create, start and resume, so the tab bar and popup
        // exist before they are clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.showTab(main, 2);
        // The popup is the latest one shown by the application, which is the one opened for tab 2.
        // Clicking the entry id is what makes the main screen start the publish activity.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        // Takes the started Intent off the shadow's queue, so each call to publishMenu reads only
        // the start its own click caused.
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    /**
     * Synthesizes one upward drag from the view's centre: down, a 30 px move, a 400 px move, then
     * release at the last point. Events are 10 ms apart. For a 400 px tall view, y runs 200, 170,
     * -200, -200 at times t, t+10, t+20, t+30.
     */
    private static void pullUp(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {y, y - 30, y - 400, y - 400};
        // Every event shares downTime t, so the view receives them as a single gesture rather than
        // four separate touches.
        for (int i = 0; i < actions.length; i++) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], x, ys[i], 0));
    }

    @Test
    public void publishImagesSendsTheGridAsItStands() throws Exception {
        // The publish button is checked twice with missing input: an empty note gives the first
        // toast, and a note with no pictures gives the second, so the note check comes first.
        TestSupport.login("token", "no");
        galleryPictures("pic-a", "pic-b", "pic-c");
        ReleaseDynamicsActivity screen = Robolectric.buildActivity(ReleaseDynamicsActivity.class, publishMenu(R.id.tv_sbs)).setup().get();
        assertTrue(texts(screen.findViewById(android.R.id.content)).containsAll(Arrays.asList("发布动态", "发布")));
        TestSupport.settle(500);
        screen.findViewById(R.id.tv_right_button_background).performClick();
        assertEquals("请填写这一刻的想法...", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.et_note)).setText("新到的茶");
        screen.findViewById(R.id.tv_right_button_background).performClick();
        assertEquals("请选择上传的图片", ShadowToast.getTextOfLatestToast());

        // Taken before picking, so the wait below needs exactly three new uploads for the three
        // picks, whatever earlier tests left on the shared server.
        int before = server.uploads().size();
        pickFromGallery(screen, 0, 1, 2);
        TestSupport.waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()) && server.uploads().size() == before + 3);
        TestSupport.later(500);
        RecyclerView grid = screen.findViewById(R.id.recyclerview_goods);
        // Three pictures give four children, so the grid holds one cell beyond the pictures; after
        // one picture is deleted there are three.
        assertEquals(4, grid.getChildCount());
        // remove pic-b, then drag pic-a behind pic-c (the move ItemTouchHelper reports to the adapter)
        grid.getChildAt(1).findViewById(R.id.tv_grid_delete).performClick();
        ((GridImageAdapter) grid.getAdapter()).onItemMove(0, 1);
        TestSupport.later(500);
        // After the delete the list is pic-a, pic-c. The move from 0 to 1 makes it pic-c, pic-a,
        // which is the file order asserted on the posted article.
        assertEquals(3, grid.getChildCount());

        screen.findViewById(R.id.tv_right_button_background).performClick();
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
        // The article carries the note, type and cid as strings, and its files in the grid's
        // current order rather than the order they were uploaded.
        JsonObject article = TestSupport.lastReceived("article");
        assertEquals("新到的茶", article.get("note").getAsString());
        assertEquals("1", article.get("type").getAsString());
        assertEquals("1", article.get("cid").getAsString());
        assertEquals(Arrays.asList("pic-c", "pic-a"), uploaded(article.getAsJsonArray("files")));
    }

    @Test
    public void anUploadThatFailsEndsTheWaitAndSaysSo() throws Exception {
        TestSupport.login("token", "no");
        galleryPictures("pic-x");
        // Built straight from a select_type extra instead of through the menu, because this test
        // only needs the upload step.
        ReleaseDynamicsActivity screen = Robolectric.buildActivity(ReleaseDynamicsActivity.class,
                new Intent().putExtra("select_type", "1")).setup().get();
        TestSupport.settle(500);
        // Saved so the finally block restores the real host even if the wait fails; later tests
        // would otherwise upload to the unreachable address.
        String host = Contacts.aliyuncs;
        // the upload host can't be reached
        Contacts.aliyuncs = "http://127.0.0.1:1/";
        try {
            pickFromGallery(screen, 0);
            TestSupport.waitFor(() -> "上传失败！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Contacts.aliyuncs = host;
        }
        // The loading dialog shown during the upload must be closed once the failure toast
        // appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void publishGoodsPicksOneOfMineAndAsksBeforeLeaving() throws Exception {
        TestSupport.login("token", "no");
        ReleaseGoodsActivity screen = Robolectric.buildActivity(ReleaseGoodsActivity.class, publishMenu(R.id.tv_course)).setup().get();
        ((TextView) screen.findViewById(R.id.et_note)).setText("值得一买");
        screen.findViewById(R.id.tv_right_button_background).performClick();
        // Even with a note filled in, publishing is refused until a goods item has been chosen.
        assertEquals("请选择要发布的商品", ShadowToast.getTextOfLatestToast());

        // no goods yet: the picker shows its empty layout
        screen.findViewById(R.id.iv_add).performClick();
        ShadowActivity.IntentForResult open = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        // First picker: the account has no goods yet, so the empty layout is expected and the
        // category tabs stay hidden.
        MerchandiseListActivity none = Robolectric.buildActivity(MerchandiseListActivity.class, open.intent).setup().get();
        TestSupport.waitFor(() -> none.findViewById(R.id.ll_emptylayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.tablayout).getVisibility());

        // Gives the account goods id 3, so the second picker lists one row, and the id appears
        // later in the posted article.
        TestSupport.post("v10/goods/agent/act", "goods_id", "3");
        screen.findViewById(R.id.iv_add).performClick();
        open = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, open.requestCode);
        MerchandiseListActivity picker = Robolectric.buildActivity(MerchandiseListActivity.class, open.intent).setup().get();
        TestSupport.waitFor(() -> {
            RecyclerView rows = picker.findViewById(R.id.recyclerView);
            return rows != null && rows.getChildCount() == 1;
        });
        assertTrue(texts(picker.findViewById(R.id.tablayout)).contains("茶叶"));
        // offline, a pull-up fails: its footer closes and the next pull asks for page 2 again
        SmartRefreshLayout more = (SmartRefreshLayout) picker.findViewById(R.id.recyclerView).getParent();
        List<String> pages = new ArrayList<>();
        // Held in an array so the interceptor lambda can read a flag the test changes between the
        // two pulls.
        boolean[] offline = {true};
        TestSupport.throughNetwork(chain -> {
            // Every request through the network records its page parameter, including the one that
            // then fails offline.
            pages.add(chain.request().url().queryParameter("page"));
            if (offline[0]) throw new IOException("offline");
            return chain.proceed(chain.request());
        }, () -> {
            pullUp(more);
            TestSupport.waitFor(() -> !more.isLoading());
            TestSupport.later(300);
            offline[0] = false;
            pullUp(more);
            TestSupport.waitFor(() -> pages.size() == 2 && !more.isLoading());
            TestSupport.later(300);
            // Both pulls asked for page 2: the failed load did not advance the page, so the retry
            // requests the same page.
            assertEquals(Arrays.asList("2", "2"), pages);
        });
        View row = ((RecyclerView) picker.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals(Arrays.asList("云南普洱 七子饼 357g", "￥358.00"), texts(row));
        row.performClick();
        assertTrue(picker.isFinishing());
        // Picking a row finishes the picker with result code 4, and the test hands that result
        // back to the publish screen by hand.
        assertEquals(4, Shadows.shadowOf(picker).getResultCode());
        Shadows.shadowOf(screen).receiveResult(open.intent, 4, Shadows.shadowOf(picker).getResultIntent());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_goods_info).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_add).getVisibility());
        // With a goods item chosen, the add button is replaced by the goods card, whose texts are
        // the row's title, price and a change link.
        assertEquals(Arrays.asList("云南普洱 七子饼 357g", "￥358.00", "更换"), texts(screen.findViewById(R.id.ll_goods_info)));

        screen.onBackPressed();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getView()).contains("要退出发布吗？"));
        // The negative button of the leave dialog keeps the screen open with its choice intact.
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.tv_right_button_background).performClick();
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("商品发布成功！", ShadowToast.getTextOfLatestToast());
        JsonObject article = TestSupport.lastReceived("article");
        // The posted article carries the chosen goods id and the note.
        assertEquals("3", article.get("goods_id").getAsString());
        assertEquals("值得一买", article.get("note").getAsString());
    }
}
