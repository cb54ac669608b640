/*
 * Runs the 60-second resend countdown for a verification-code button on one lazily created shared
 * instance. showTimer disables the TextView and counts down once a second in grey. When the count
 * ends, it re-enables the TextView with resend text in red.
 */
package cn.vellalix.ancient.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.widget.TextView;

import cn.vellalix.ancient.R;

public class CountDownTimers {
    private CountDownTimer timer;
    private static CountDownTimers mInstance;

    public static CountDownTimers getInstance() {
        if (mInstance == null) {
            mInstance = new CountDownTimers();
        }
        return mInstance;
    }

    public CountDownTimers showTimer(final Context context, @NonNull final TextView textView) {
        textView.setEnabled(false);
        // Total 60000 ms with a tick every 1000 ms; the new timer replaces the one held in the
        // timer field.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining seconds are truncated: for example, 59400 ms shows 59.
                textView.setText("重新获取（ " + millisUntilFinished / 1000 + "s ）");
                textView.setTextColor(context.getResources().getColor(R.color.color_999999));
            }

            @Override
            public void onFinish() {
                textView.setEnabled(true);
                textView.setText("重发验证码");
                textView.setTextColor(context.getResources().getColor(R.color.color_EB3349));
            }
        };
        timer.start();
        return mInstance;
    }
}
