/*
 * Robolectric tests cover the feedback and report screens, which both take a note plus pictures
 * picked from a gallery grid. Each picture is uploaded to the shared backend when picked, and the
 * form is posted afterwards. Each test logs in, seeds named gallery pictures and drives a screen.
 * It then reads the last form the backend received and maps its pictures back to names with
 * uploaded(...), so grid order and removals show in the result. A third test points the upload
 * host at an unreachable address to check the failure path.
 */
package cn.vellalix.ancient.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.BackendServer;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.TestSupport;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.widget.pictureselector.GridImageAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.vellalix.ancient.TestSupport.galleryPictures;
import static cn.vellalix.ancient.TestSupport.pickFromGallery;
import static cn.vellalix.ancient.TestSupport.route;
import static cn.vellalix.ancient.TestSupport.texts;
import static cn.vellalix.ancient.TestSupport.uploaded;

@RunWith(RobolectricTestRunner.class)
public class FeedbackReportTest {

    /**
     * Started once for the class; tests read its uploads and received forms.
     */
    private static BackendServer server;

    @BeforeClass
    public static void backend() {
        server = TestSupport.server();
    }

    @Test
    public void feedbackFromSettingsSendsNoteAndTheImagesLeftInTheGrid() throws Exception {
        String no = TestSupport.login("token", "no").get("no").getAsString();
        galleryPictures("fb-a", "fb-b", "fb-c");
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        settings.findViewById(R.id.rl_advice_feedback).performClick();
        AdviceFeedbackActivity screen = Robolectric.buildActivity(AdviceFeedbackActivity.class,
                Shadows.shadowOf(settings).getNextStartedActivity()).setup().get();
        assertTrue(texts(screen.findViewById(android.R.id.content)).contains("意见反馈"));
        TestSupport.settle(500);
        screen.findViewById(R.id.tv_confirm).performClick();
        // The note is checked before pictures: an empty form reports the note first.
        assertEquals("请填写您要反馈的内容", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.et_note)).setText("希望支持夜间模式");
        screen.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请选择上传的图片", ShadowToast.getTextOfLatestToast());

        int before = server.uploads().size();
        pickFromGallery(screen, 0);
        // Each pick uploads at once; the toast and the upload count together confirm exactly one
        // new file.
        TestSupport.waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()) && server.uploads().size() == before + 1);
        // two slots are left: the gallery refuses a third tick
        pickFromGallery(screen, 1, 2, 0);
        // Only two of the three ticks are taken, so the count below rises by two.
        assertTrue(ShadowToast.showedToast("你最多可以选择2个"));
        TestSupport.waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()) && server.uploads().size() == before + 3);
        TestSupport.settle(100);
        RecyclerView grid = screen.findViewById(R.id.recyclerview_goods);
        // Three pictures fill the grid, so no add cell follows and the third cell shows only its
        // delete mark.
        assertEquals(3, grid.getChildCount());
        assertEquals(Arrays.asList("×"), texts(grid.getChildAt(2)));
        // Deleting the first cell drops fb-a from the form even though it was already uploaded.
        grid.getChildAt(0).findViewById(R.id.tv_grid_delete).performClick();

        screen.findViewById(R.id.tv_confirm).performClick();
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("反馈成功，感谢您的意见", ShadowToast.getTextOfLatestToast());
        JsonObject feedback = TestSupport.lastReceived("feedback");
        assertEquals(no, feedback.get("user_no").getAsString());
        assertEquals("希望支持夜间模式", feedback.get("note").getAsString());
        assertEquals(Arrays.asList("fb-b", "fb-c"), uploaded(feedback.getAsJsonArray("file_image")));
    }

    @Test
    public void reportFromTheBridgeRouteSendsReasonNoteImagesAndTarget() throws Exception {
        String no = TestSupport.login("token", "no").get("no").getAsString();
        galleryPictures("rp-a", "rp-b");
        // relation and fid from the route meta are sent with the report.
        Intent started = route("native://user/infom", "{\"relation\":\"2\",\"user_no\":\"10001\",\"fid\":\"88\"}");
        ReportArticlesActivity screen = Robolectric.buildActivity(ReportArticlesActivity.class, started).setup().get();
        assertTrue(texts(screen.findViewById(android.R.id.content)).containsAll(Arrays.asList("举报", "该账号存在欺诈骗钱行为")));
        TestSupport.settle(500);

        // This row selects the reason 该账号存在欺诈骗钱行为, which is sent before the note.
        screen.findViewById(R.id.rl_02).performClick();
        int before = server.uploads().size();
        pickFromGallery(screen, 0, 1);
        TestSupport.waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()) && server.uploads().size() == before + 2);
        // the move ItemTouchHelper reports when rp-a is dragged behind rp-b
        ((GridImageAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerview_goods)).getAdapter()).onItemMove(0, 1);
        ((TextView) screen.findViewById(R.id.et_note)).setText("收款后不发货");
        screen.findViewById(R.id.tv_confirm).performClick();
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("举报已提交，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        JsonObject report = TestSupport.lastReceived("report");
        assertEquals(no, report.get("user_no").getAsString());
        // The chosen reason and the note are joined with a full-width comma.
        assertEquals("该账号存在欺诈骗钱行为，收款后不发货", report.get("content").getAsString());
        assertEquals("88", report.get("fid").getAsString());
        assertEquals("2", report.get("relation").getAsString());
        // The grid's order after the move is the order the files are sent in.
        assertEquals(Arrays.asList("rp-b", "rp-a"), uploaded(report.getAsJsonArray("files")));

        // no row tapped: the preset reason is kept apart from the note
        ReportArticlesActivity again = Robolectric.buildActivity(ReportArticlesActivity.class, started).setup().get();
        TestSupport.settle(500);
        int uploads = server.uploads().size();
        pickFromGallery(again, 0);
        TestSupport.waitFor(() -> server.uploads().size() == uploads + 1);
        ((TextView) again.findViewById(R.id.et_note)).setText("私信发广告");
        again.findViewById(R.id.tv_confirm).performClick();
        TestSupport.waitFor(again::isFinishing);
        // With no row tapped, a preset reason still opens the content, followed by the note.
        assertEquals("该账号发布色情/违法不良信息，私信发广告", TestSupport.lastReceived("report").get("content").getAsString());
    }

    @Test
    public void anUploadThatFailsEndsTheWaitAndSaysSo() throws Exception {
        TestSupport.login("token", "no");
        galleryPictures("up-a");
        // Built without a route intent, since only the upload path is checked here.
        Activity feedback = Robolectric.buildActivity(AdviceFeedbackActivity.class).setup().get();
        Activity report = Robolectric.buildActivity(ReportArticlesActivity.class).setup().get();
        TestSupport.settle(500);
        // The static host is changed for every screen in the process, so it is restored in finally
        // for later tests.
        String host = Contacts.aliyuncs;
        // the upload host can't be reached
        Contacts.aliyuncs = "http://127.0.0.1:1/";
        try {
            for (Activity screen : new Activity[]{feedback, report}) {
                // Clearing toasts makes sure the awaited failure toast belongs to this screen.
                ShadowToast.reset();
                pickFromGallery(screen, 0);
                TestSupport.waitFor(() -> "上传失败！".equals(ShadowToast.getTextOfLatestToast()));
                // The waiting dialog must be closed after a failed upload, not left up.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            Contacts.aliyuncs = host;
        }
    }
}
