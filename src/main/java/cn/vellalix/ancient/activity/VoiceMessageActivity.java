/*
 * Records up to 60 seconds of microphone audio, plays it back and uploads it. A tap on the control
 * image, once the audio permission is granted, starts MediaRecorder. A one-second tick on the main
 * thread then counts the time, while a background thread posts a message every 100 ms so a
 * main-thread handler can draw the volume. Stopping, by tap or at 60 seconds, sets isRecordOk: the
 * tick then counts playback down, and replay, delete and save become usable. Saving converts the
 * file to MP3, posts it with the credentials fetched in initView, then registers the stored key
 * with the server.
 */
package cn.vellalix.ancient.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import cn.vellalix.ancient.BaseUtilsActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.bean.OssAuthBean;
import cn.vellalix.ancient.util.Base64Utils;
import cn.vellalix.ancient.util.CircleTransform;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.DialogHelper;
import cn.vellalix.ancient.util.NoMultiClickListener;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;
import cn.vellalix.ancient.util.PreferencesUtil;
import cn.vellalix.ancient.widget.SpreadView;

import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.google.gson.Gson;
import com.kongzue.dialog.v2.WaitDialog;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.DialogCallBack;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable only for the volume-polling loop in run(); startRecord hands this activity
 * to a new Thread on each recording.
 */
public class VoiceMessageActivity extends BaseUtilsActivity implements View.OnClickListener, Runnable {

    /**
     * Recording length cap in seconds; the tick stops recording once voiceTime reaches it.
     */
    private static final int MAX_TIME = 60;
    private TextView tvRecordTime;
    private TextView tvRecordTag;
    private ImageView ivRecordAgain;
    private ImageView ivSubmit;
    private ImageView ivControl;
    private SpreadView spreadView;
    private VoiceLineView voiceLineView;
    private SeekBar seekBar;
    private MediaRecorder mMediaRecorder = null;
    private MediaPlayer mPlayer = null;
    /**
     * The one file the recorder writes and the player and save step read; the delete dialog sets
     * it to null.
     */
    public String voicePath = "";
    /**
     * Seconds recorded so far, from 0 to 60; the tick also copies it into the seek bar progress.
     */
    private int voiceTime = 0;
    /**
     * Seconds left to show during playback, counted down from voiceTime by the tick.
     */
    private int playTime = 0;
    /**
     * True from a successful MediaRecorder.start in startRecord until stopRecord; stopRecord stops
     * and releases the recorder only when it is set.
     */
    private boolean isRunning = false;
    /**
     * True once a recording has been stopped. While set, the tick counts down instead of up, the
     * control tap does nothing and save may proceed; only the delete dialog clears it.
     */
    private boolean isRecordOk = false;
    /**
     * Loop flag of run(); onDestroy clears it so every polling thread started by startRecord ends.
     */
    private boolean isAlive = true;
    private RelativeLayout disc;
    private ObjectAnimator discAnimation;
    private ImageView needle;
    private ObjectAnimator needleAnimation;
    private ImageView iv_thumb_img;
    private RelativeLayout rl_cloud_video;
    private File file;
    /**
     * Form-upload fields, filled from the auth response in initView and sent with the file on
     * save.
     */
    private String policy;
    private String OSSAccessKeyId;
    private String signature;
    private String dir;

    /**
     * Created on the main thread without a looper argument, so handleMessage runs on the main
     * thread and may touch voiceLineView even though the messages come from the background loop.
     */
    private Handler volumeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mMediaRecorder == null) {
                return;
            }
            try {
                double db = 0;// 分贝
                // Peak amplitude since the last read, scaled by 100 and turned into decibels. An
                // amplitude of 1000 gives ratio 10 and 20 dB, and 32767 gives about 50 dB.
                // Anything up to 100 leaves db at 0, so log10 never sees a value at or below 1.
                double ratio = (double) mMediaRecorder.getMaxAmplitude() / 100;
                Log.e("ratio", ratio + "");
                if (ratio > 1)
                    db = 20 * Math.log10(ratio);
                voiceLineView.setVolume((int) (db));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * True means the next submit tap that leaves the disc panel visible starts the needle and disc
     * animations; false means that tap rewinds and stops them.
     */
    private boolean isPlaying = true;

    @Override
    protected void initView() {
        setTitle("语音留言");
        // The right title-bar button is the save trigger; its listener is attached at the end of
        // initView through NoMultiClickListener.
        setRightButtonBackground("保存", R.color.color_ffffff);
        tvRecordTime = findViewById(R.id.tv_record_time);
        tvRecordTag = findViewById(R.id.tv_record_tag);
        tvRecordTag.setText("语音录制，最多录制60秒，点击开始");
        ivRecordAgain = findViewById(R.id.iv_record_again);
        ivRecordAgain.setOnClickListener(this);
        // Delete and submit stay disabled until stopRecord enables them.
        ivRecordAgain.setEnabled(false);
        ivSubmit = findViewById(R.id.iv_submit);
        ivSubmit.setOnClickListener(this);
        ivSubmit.setEnabled(false);
        ivControl = findViewById(R.id.iv_control);
        ivControl.setOnClickListener(this);
        spreadView = findViewById(R.id.spreadView);
        voiceLineView = findViewById(R.id.voicLine);
        seekBar = findViewById(R.id.seekBar);
        disc = findViewById(R.id.disc);
        needle = findViewById(R.id.needle);
        rl_cloud_video = findViewById(R.id.rl_cloud_video);
        iv_thumb_img = findViewById(R.id.iv_thumb_img);
        // An empty stored thumbnail becomes a null path, so only the default avatar placeholder
        // shows; the image is cropped round by CircleTransform.
        Picasso.get().load(TextUtils.isEmpty(PreferencesUtil.getThumb(this)) ? null : PreferencesUtil.getThumb(this)).placeholder(R.mipmap.ic_default_avatar).error(R.mipmap.ic_default_avatar).transform(new CircleTransform()).into(iv_thumb_img);
        // Fetches the upload credentials once, when the view is built; the save listener reads the
        // four fields this callback fills.
        OkgoRequest.OkgoPostWay(this, Contacts.oss_auth, new HashMap<>(), new OkgoCallback() {
            @Override
            public void onSuccess(String s, String msg) {
                OssAuthBean bean = new Gson().fromJson(s, OssAuthBean.class);
                policy = bean.getData().getPolicy();
                OSSAccessKeyId = bean.getData().getAccessid();
                signature = bean.getData().getSignature();
                dir = bean.getData().getDir();
            }
        }, 0);
        findViewById(R.id.tv_right_button_background).setOnClickListener(new NoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                // Nothing to save until a recording is finished.
                if (!isRecordOk) {
                    return;
                }
                // The random part of the object key is 32 or 33 characters long, since nextInt(2)
                // yields 0 or 1.
                int nameLength = new Random().nextInt(2) + 32;
                file = new File(voicePath);
                Map<String, String> map = new HashMap<>();
                // The extension is the text after the first dot in the path and before any second
                // one; for a path ending in /test_Audio.mp3 with no other dot it is mp3.
                String extension = voicePath.split("\\.")[1];
                // Example key: dir, then 32 or 33 random characters, a dot and mp3. The same
                // string is sent as both name and key, and is later registered with the server.
                final String key_name = dir + Base64Utils.genRandomNum(nameLength) + "." + extension;
                map.put("name", key_name);
                map.put("key", key_name);
                map.put("policy", policy);
                map.put("OSSAccessKeyId", OSSAccessKeyId);
                // Asks the storage endpoint to answer a successful form upload with status 200.
                map.put("success_action_status", "200");
                map.put("signature", signature);
                Log.e("map", map.toString());
                // Runs after conversion to MP3; the converted file, not the recording itself, is
                // the one uploaded.
                IConvertCallback callback = new IConvertCallback() {
                    @Override
                    public void onSuccess(File convertedFile) {
                        // Sends the form fields plus the converted file as a multipart POST to the
                        // storage endpoint.
                        PostRequest postRequest = OkGo
                                .post(Contacts.aliyuncs)
                                .params(map)
                                .params("file", convertedFile);
                        postRequest.execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                // The registration body is a JSON array with one entry of type 3
                                // holding the uploaded key, sent Base64-encoded in the files
                                // field.
                                String filesJson = "[{\"type\":\"3\",\"key\":\"" + key_name + "\"}]";
                                PostRequest saveRequest = OkGo
                                        .post(Contacts.video_upload)
                                        .headers("Authorization", "Bearer " + PreferencesUtil.getToken(VoiceMessageActivity.this))
                                        .params("files", Base64Utils.encodeToString(filesJson));
                                saveRequest.execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(String s, Call call, Response response) {
                                        WaitDialog.dismiss();
                                        // A refusal comes with status 200 too, for example code
                                        // "1002" when the login has lapsed.
                                        String code = "";
                                        try {
                                            code = new JSONObject(s).getString("code");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Any code other than 1000, including a body that fails to
                                        // parse and leaves code empty, counts as failure and keeps
                                        // the screen open; success closes the activity.
                                        if (!code.equals("1000")) {
                                            ToastUtils.showShortToast(VoiceMessageActivity.this, "上传失败！");
                                            return;
                                        }
                                        ToastUtils.showShortToast(VoiceMessageActivity.this, "上传成功！");
                                        finish();
                                    }

                                    @Override
                                    public void onError(Call call, Response response, Exception e) {
                                        super.onError(call, response, e);
                                        WaitDialog.dismiss();
                                        ToastUtils.showShortToast(VoiceMessageActivity.this, "上传失败！");
                                    }

                                    @Override
                                    public void onBefore(BaseRequest request) {
                                        super.onBefore(request);
                                        // The wait dialog is shown only for the registration
                                        // request, and it is dismissed when that ends.
                                        WaitDialog.show(VoiceMessageActivity.this, "上传中...");
                                    }
                                });
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                // A failed storage upload only shows a toast; registration is
                                // never attempted.
                                ToastUtils.showShortToast(VoiceMessageActivity.this, "上传失败！");
                            }

                            @Override
                            public void onBefore(BaseRequest request) {
                                super.onBefore(request);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception error) {

                    }
                };
                // Conversion runs first; upload and registration happen only from its success
                // callback.
                AndroidAudioConverter.with(VoiceMessageActivity.this)
                        .setFile(file)
                        .setFormat(AudioFormat.MP3)
                        .setCallback(callback)
                        .convert();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_message;
    }

    @Override
    protected void initData() {
        setAnimations();
    }

    /**
     * Builds both animators once. The disc turns a full circle every 20 seconds, linearly and
     * without end, and the needle swings 25 degrees in 0.8 seconds.
     */
    private void setAnimations() {
        // 旋转的动画
        discAnimation = ObjectAnimator.ofFloat(disc, "rotation", 0f, 360.0f);
        // 设置动画的播放时间
        discAnimation.setDuration(20000);
        discAnimation.setInterpolator(new LinearInterpolator());
        // 设置动画重复执行的次数
        discAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        // 旋转的动画
        needleAnimation = ObjectAnimator.ofFloat(needle, "rotation", 0f, 25.0f);
        // A pivot at the view's own origin makes the needle swing around its top-left corner
        // instead of its center.
        needle.setPivotX(0);
        needle.setPivotY(0);
        // 设置动画的播放时间
        needleAnimation.setDuration(800);
        needleAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * The tick is posted before the recorder exists; on a prepare failure it is removed and the
     * screen reset, so the counter never runs without a recording.
     */
    private void startRecord() {
        voiceLineView.setVisibility(View.VISIBLE);
        tvRecordTag.setText("录音中...再次点击录音停止");
        spreadView.setVisibility(View.VISIBLE);
        tickHandler.postDelayed(runnable, 1000);
        // The old reference is dropped first, so the null check always passes and each recording
        // gets a new recorder.
        mMediaRecorder = null;
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
            //这是麦克风
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //音效格式
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            //编码
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // Every recording overwrites this one file in the external storage root.
            voicePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test_Audio.mp3";
            Log.e("voicePath", voicePath);
            mMediaRecorder.setOutputFile(voicePath);
            try {
                mMediaRecorder.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing to record into (for example no storage): no recording starts and the
                // screen goes back to where it was before the tap.
                tickHandler.removeCallbacks(runnable);
                mMediaRecorder.release();
                voiceLineView.setVisibility(View.GONE);
                spreadView.setVisibility(View.GONE);
                tvRecordTag.setText("语音录制，最多录制60秒，点击开始");
                ToastUtils.showShortToast(this, "录音失败");
                return;
            }
            // isRunning is set only after start succeeds, and stopRecord checks it before
            // stopping; each recording also starts another volume-polling thread.
            mMediaRecorder.start();
            isRunning = true;
            new Thread(this).start();
        }
    }

    /**
     * Reached from a tap on the control or submit image while recording, or from the tick at 60
     * seconds. It removes the tick, so playback later posts its own.
     */
    private void stopRecord() {
        if (isRunning) {
            //释放资源
            mMediaRecorder.stop();
            mMediaRecorder.release();
        }
        ivRecordAgain.setEnabled(true);
        ivSubmit.setEnabled(true);
        tvRecordTag.setText("播放，点击试听");
        tickHandler.removeCallbacks(runnable);
        ivControl.setImageResource(R.mipmap.ic_microphone_gray);
        spreadView.setVisibility(View.GONE);
        // From here the control tap is ignored and the tick counts down instead of up.
        isRecordOk = true;
        isRunning = false;
    }

    /**
     * Plays voicePath with a countdown starting at voiceTime. A 12-second recording shows 00:12,
     * then 00:11 and so on each second down to 00:00, and the tick after that calls stopPlaying.
     */
    private void startPlaying() {
        rl_cloud_video.setVisibility(View.VISIBLE);
        voiceLineView.setVisibility(View.GONE);
        ivRecordAgain.setEnabled(false);
        ivSubmit.setEnabled(false);
        playTime = voiceTime;
        // Same format as the tick: 60 shows as 01:00, 10 to 59 as 00:n, and 0 to 9 with a leading
        // zero.
        if (playTime == 60) {
            tvRecordTime.setText("01:00");
        } else if (playTime < 60 && playTime > 9) {
            tvRecordTime.setText("00:" + String.valueOf(playTime));
        } else {
            tvRecordTime.setText("00:0" + String.valueOf(playTime));
        }
        tvRecordTag.setText("播放中...再次点击停止播放");
        spreadView.setVisibility(View.GONE);
        ivControl.setImageResource(R.mipmap.ic_microphone_gray);
        ivSubmit.setImageResource(R.mipmap.ic_stop_video_red);
        // Drops any earlier player so each playback builds a new one; on completion the listener
        // shows 00:00 and stops through stopPlaying.
        mPlayer = null;
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        tvRecordTime.setText("00:00");
                        stopPlaying();
                    }
                });
                mPlayer.setDataSource(voicePath);
                mPlayer.prepare();
                mPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                mPlayer.release();
            }
            tickHandler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Called from the completion listener, from the countdown reaching zero, or from a tap while
     * playing. It removes the tick, restores the buttons and the play icon, and puts both
     * animations back.
     */
    private void stopPlaying() {
        ivRecordAgain.setEnabled(true);
        ivSubmit.setEnabled(true);
        ivControl.setImageResource(R.mipmap.ic_microphone_gray);
        ivSubmit.setImageResource(R.mipmap.ic_play_video_red);
        tickHandler.removeCallbacks(runnable);
        if (mPlayer == null) {
            Toast.makeText(this, "您还没播放任何音频", Toast.LENGTH_SHORT).show();
        } else {
            tvRecordTag.setText("播放试听");
            mPlayer.stop();
            Toast.makeText(this, "已终止播放", Toast.LENGTH_SHORT).show();
            if (needleAnimation != null) {
                // reverse followed by end leaves the needle at once at its start angle of 0
                // instead of animating it back.
                needleAnimation.reverse();
                needleAnimation.end();
            }
            if (discAnimation != null && discAnimation.isRunning()) {
                discAnimation.cancel();
                // Keeps the disc where it stopped: if it stopped at 90 degrees, the next start
                // turns it from 90 to 450, so the spin resumes instead of jumping back to 0.
                float angle = (float) discAnimation.getAnimatedValue();
                discAnimation.setFloatValues(angle, angle + 360.0f);
            }
            // The next submit tap that leaves the panel visible starts the animations again.
            isPlaying = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_control:
                // Each tap asks for RECORD_AUDIO first. Once it is granted, the tap starts a
                // recording or stops the running one, and does nothing while a finished recording
                // exists.
                PermissionsUtil.requestPermission(this, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permission) {
                        if (!isRecordOk) {
                            if (!isRunning) {
                                startRecord();
                            } else {
                                voiceLineView.setVisibility(View.GONE);
                                rl_cloud_video.setVisibility(View.VISIBLE);
                                stopRecord();
                            }
                        }
                    }
                    @Override
                    public void permissionDenied(@NonNull String[] permission) {
                        ToastUtils.showShortToast(VoiceMessageActivity.this, "请先开启语音权限");
                    }
                }, Manifest.permission.RECORD_AUDIO);
                break;
            case R.id.iv_record_again:
                // Confirming clears the path and resets isRecordOk and voiceTime. The next control
                // tap then records anew, and save does nothing until that recording is stopped.
                DialogHelper.showContextConnerDialog(VoiceMessageActivity.this, "删除", "确认删除上一段音频吗？",
                        "再想想", "确定", true, new DialogCallBack() {
                            @Override
                            public void Confirm() {
                                ivControl.setImageResource(R.mipmap.ic_microphone_red);
                                ivRecordAgain.setEnabled(false);
                                ivSubmit.setEnabled(false);
                                voicePath = null;
                                isRecordOk = false;
                                voiceTime = 0;
                                tvRecordTime.setText("00:00");
                                voiceLineView.setVisibility(View.GONE);
                                rl_cloud_video.setVisibility(View.GONE);
                                seekBar.setProgress(voiceTime);
                            }

                            @Override
                            public void Cancel() {
                            }
                        });
                break;

            case R.id.iv_submit:
                // Stops a running recording when none is finished yet; with a finished recording
                // it toggles playback.
                if (!isRecordOk) {
                    if (isRunning) {
                        voiceLineView.setVisibility(View.GONE);
                        rl_cloud_video.setVisibility(View.VISIBLE);
                        stopRecord();
                    }
                } else if (mPlayer != null && mPlayer.isPlaying()) {
                    stopPlaying();
                } else {
                    startPlaying();
                }
                // The animation toggle depends only on the panel being visible and on isPlaying,
                // not on which branch above ran. It starts needle and disc when isPlaying is true,
                // and otherwise rewinds them the way stopPlaying does.
                if (rl_cloud_video.getVisibility() == View.VISIBLE) {
                    if (isPlaying) {
                        needleAnimation.start();
                        discAnimation.start();
                        isPlaying = false;
                    } else {
                        if (needleAnimation != null) {
                            needleAnimation.reverse();
                            needleAnimation.end();
                        }
                        if (discAnimation != null && discAnimation.isRunning()) {
                            discAnimation.cancel();
                            float angle = (float) discAnimation.getAnimatedValue();
                            discAnimation.setFloatValues(angle, angle + 360.0f);
                        }
                        isPlaying = true;
                    }
                }
                break;
        }
    }

    /**
     * One-second tick shared by recording and playback; isRecordOk decides whether it counts up or
     * down.
     */
    private Handler tickHandler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reposting first keeps the tick going. Only removeCallbacks in stopRecord,
            // stopPlaying or onDestroy ends it.
            tickHandler.postDelayed(this, 1000);
            if (!isRecordOk) {
                // Counts up: at 7 seconds it shows 00:07, at 45 it shows 00:45.
                voiceTime++;
                if (voiceTime < 60 && voiceTime > 9) {
                    tvRecordTime.setText("00:" + String.valueOf(voiceTime));
                } else if (voiceTime == 60) {
                    tvRecordTime.setText("01:00");
                } else {
                    tvRecordTime.setText("00:0" + String.valueOf(voiceTime));
                }
                seekBar.setProgress(voiceTime);
                // stopRecord runs after the repost above, so its removeCallbacks cancels that
                // fresh post and the count stops at 01:00.
                if (voiceTime >= MAX_TIME) {
                    stopRecord();
                }
            } else {
                // The countdown is over: the tick ends playback one second after it has shown
                // 00:00.
                if (playTime <= 0) {
                    stopPlaying();
                    return;
                }
                playTime--;
                seekBar.setProgress(voiceTime);
                if (playTime > 9) {
                    tvRecordTime.setText("00:" + String.valueOf(playTime));
                } else {
                    tvRecordTime.setText("00:0" + String.valueOf(playTime));
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the volume-polling loop in run() and the one-second tick.
        isAlive = false;
        tickHandler.removeCallbacks(runnable);
        // Nulling the recorder after release makes the volume handler return early on any message
        // still queued.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    // 定时触发音量刷新
    @Override
    public void run() {
        // Sends a refresh to volumeHandler every 100 ms until onDestroy clears isAlive; the
        // handler returns early while no recorder has been created.
        while (isAlive) {
            volumeHandler.sendEmptyMessage(0);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
