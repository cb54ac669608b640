/*
 * Loads one video named in the Intent into a VideoView that has a MediaController attached, and
 * starts it only on explicit request. The view is kept in a field so that onDestroy can stop
 * playback when the screen goes away.
 */
package cn.vellalix.ancient.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.vellalix.ancient.R;

/**
 * Plays the video at extra "url" with the standard controls; it starts by itself only when extra
 * "auto" is "true".
 */
public class PlayVideoActivity extends AppCompatActivity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        String url = getIntent().getStringExtra("url");
        // Without a url no source is set, and the view stays empty.
        if (url != null) {
            videoView.setVideoURI(Uri.parse(url));
        }
        // The literal is compared first, so a missing extra does not throw. Any value other than
        // exactly "true" (for example "TRUE" or "1") leaves starting playback to the user.
        if ("true".equals(getIntent().getStringExtra("auto"))) {
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the player before the activity is torn down.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
