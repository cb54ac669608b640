/*
 * Measures microphone loudness. getNoiseLevel opens a shared static AudioRecord at 8000 Hz with
 * 16-bit PCM and starts a worker thread. About ten times a second, the thread reads one buffer and
 * logs its mean square in decibels, until the volatile flag turns false. setStop stops the
 * recorder and clears the flag, and the thread then stops and releases the recorder and nulls the
 * field. setStop needs a prior successful getNoiseLevel, because it dereferences the static
 * recorder.
 */
package com.netease.nim.uikit.business.session.actions;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class AudioRecod {

    private static final String TAG = "AudioRecord";
    static final int SAMPLE_RATE_IN_HZ = 8000;
    static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
            AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
    static AudioRecord mAudioRecord;
    Object mLock = new Object();
    /**
     * Volatile so the worker thread sees the false written by setStop and leaves its loop.
     */
    volatile boolean isGetVoiceRun;

    /**
     * 停止录音
     */
    public void setStop() {
        mAudioRecord.stop();
        isGetVoiceRun = false;
    }

    /**
     * 获取分贝值的方法
     */
    public void getNoiseLevel(final boolean isGetVoiceRun) {
        this.isGetVoiceRun = isGetVoiceRun;
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e("sound", "mAudioRecord初始化失败");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                mAudioRecord.startRecording(); //开始录制
                short[] buffer = new short[BUFFER_SIZE];
                while (AudioRecod.this.isGetVoiceRun) {
                    int r = mAudioRecord.read(buffer, 0, BUFFER_SIZE);
                    long v = 0;
                    // 将 buffer 内容取出，进行平方和运算
                    for (int i = 0; i < buffer.length; i++) {
                        v += buffer[i] * buffer[i];
                    }
                    // 平方和除以数据总长度，得到音量大小。
                    double mean = v / (double) r;
                    double volume = 10 * Math.log10(mean);
                    Log.i(TAG, "分贝值:" + volume);
                    // 大概一秒十次
                    synchronized (mLock) {
                        try {
                            // The timed wait spaces readings about 100 ms apart.
                            mLock.wait(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            }
        }).start();
    }
}
