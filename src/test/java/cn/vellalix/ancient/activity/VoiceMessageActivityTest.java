/*
 * Robolectric tests for the voice message screen: recording, playback, deletion and saving. open()
 * grants the audio permission, starts the screen from its web route and waits for its start-up
 * request; each test then drives the record, play and save buttons while advancing the clock. The
 * recording's content is written by the test into the screen's voicePath and registered with the
 * media player shadow, so playback and upload both use those bytes. saveFails runs one failed save
 * and checks the screen stays open, and the main test uses it once with an unreachable host and
 * once with a lapsed token.
 */
package cn.vellalix.ancient.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.TestSupport;
import cn.vellalix.ancient.util.Contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VoiceMessageActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void backend() {
        server = TestSupport.server();
    }

    @Test
    public void recordPlayBackAndSaveUploadsTheVoice() throws Exception {
        String mobile = TestSupport.loginThroughApp().get("mobile").getAsString();
        VoiceMessageActivity activity = open().get();
        TextView time = activity.findViewById(R.id.tv_record_time);
        // The first click starts recording; after 3000 ms the timer reads 00:03 and the seek bar
        // progress is 3, one step per second.
        activity.findViewById(R.id.iv_control).performClick();
        TestSupport.later(3000);
        assertEquals("00:03", time.getText().toString());
        assertEquals(3, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.voicLine).getVisibility());
        // The second click stops recording and shows the saved-recording panel.
        activity.findViewById(R.id.iv_control).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_cloud_video).getVisibility());

        // the microphone's recording (a device): three seconds of sound in the recorder's file
        File recording = new File(activity.voicePath);
        byte[] voice = "#!AMR\n3s".getBytes(StandardCharsets.UTF_8);
        Files.write(recording.toPath(), voice);
        // Registers a 3000 ms duration for voicePath, so the media player can prepare the file the
        // test wrote.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.voicePath), new ShadowMediaPlayer.MediaInfo(3000, 0));
        activity.findViewById(R.id.iv_submit).performClick();
        assertEquals("播放中...再次点击停止播放", ((TextView) activity.findViewById(R.id.tv_record_tag)).getText().toString());
        assertEquals("00:03", time.getText().toString());
        // 5000 ms passes the 3000 ms clip, so playback has ended and the label returns to its idle
        // text.
        TestSupport.later(5000);
        assertEquals("已终止播放", ShadowToast.getTextOfLatestToast());
        assertEquals("播放试听", ((TextView) activity.findViewById(R.id.tv_record_tag)).getText().toString());

        // the backend can't be reached, then refuses a lapsed login: the wait ends, the screen stays
        String upload = Contacts.video_upload;
        // Unreachable upload host, restored in finally so the successful save below and later
        // tests use the real one.
        Contacts.video_upload = "http://127.0.0.1:1/";
        try {
            saveFails(activity);
        } finally {
            Contacts.video_upload = upload;
        }
        String token = TestSupport.preferences().getString("token", "");
        // A token the server does not accept makes the second save fail; the real token is put
        // back before the save that must succeed.
        TestSupport.preferences().edit().putString("token", "lapsed").commit();
        saveFails(activity);
        TestSupport.preferences().edit().putString("token", token).commit();

        activity.findViewById(R.id.tv_right_button_background).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        JsonObject file = server.user(mobile).getAsJsonArray("files").get(0).getAsJsonObject();
        // The server records the voice as a file of type 3 under an app/ key ending in .mp3, and
        // stores exactly the bytes written to voicePath.
        assertEquals("3", file.get("type").getAsString());
        String key = file.get("key").getAsString();
        assertTrue(key, key.startsWith("app/") && key.endsWith(".mp3"));
        assertArrayEquals(voice, server.uploads().get(key));
    }

    @Test
    public void recordingStopsAtSixtySecondsAndDeletingAsksFirst() {
        TestSupport.loginThroughApp();
        ActivityController<VoiceMessageActivity> screen = open();
        VoiceMessageActivity activity = screen.get();
        TextView time = activity.findViewById(R.id.tv_record_time);
        // nothing recorded yet: saving does nothing
        activity.findViewById(R.id.tv_right_button_background).performClick();
        TestSupport.settle(100);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.iv_control).performClick();
        // 61000 ms passes the limit, but the timer stops at 01:00 and the screen offers playback.
        TestSupport.later(61000);
        assertEquals("01:00", time.getText().toString());
        assertEquals("播放，点击试听", ((TextView) activity.findViewById(R.id.tv_record_tag)).getText().toString());

        activity.findViewById(R.id.iv_record_again).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("删除", dialog.getTitleView().getText().toString());
        // The negative button of the delete dialog keeps the recording and its 01:00 time.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("01:00", time.getText().toString());
        activity.findViewById(R.id.iv_record_again).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the delete resets the timer and hides the saved-recording panel, and the next
        // recording counts from zero.
        assertEquals("00:00", time.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_cloud_video).getVisibility());
        // a new recording starts from zero
        activity.findViewById(R.id.iv_control).performClick();
        TestSupport.later(1000);
        assertEquals("00:01", time.getText().toString());
        // closed while recording: the count stops with the screen
        screen.pause().stop().destroy();
        TestSupport.later(61000);
        assertEquals("00:01", time.getText().toString());
    }

    private static void saveFails(VoiceMessageActivity activity) {
        // Resetting toasts makes sure the wait cannot be satisfied by the toast of the previous
        // failed save.
        ShadowToast.reset();
        activity.findViewById(R.id.tv_right_button_background).performClick();
        TestSupport.waitFor(() -> "上传失败！".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the loading dialog is closed and the screen stays open, so the next
        // save can run on the same activity.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        // past the save button's one-second guard against double taps
        TestSupport.settle(1100);
    }

    // The web page's media/Message route opens the voice message screen.
    private static ActivityController<VoiceMessageActivity> open() {
        // The permission is granted before the activity is built, so the screen has it from its
        // first start.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = TestSupport.startedByWebPage("{\"mode\":\"push\",\"uri\":\"native://media/Message\",\"full\":\"true\",\"meta\":\"{}\"}");
        ActivityController<VoiceMessageActivity> screen = Robolectric.buildActivity(VoiceMessageActivity.class, intent).setup();
        // the upload policy (oss/auth)
        TestSupport.settle(500);
        return screen;
    }
}
