/*
 * Click listener base that passes a click on to onNoMultiClick only when more than 1000 ms have
 * gone by since the last click it passed on.
 */
package cn.vellalix.ancient.util;

import android.view.View;

/**
 * 防止快速点击事件,防重复点击 事件
 */
public abstract class NoMultiClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();

        // lastClickTime starts at 0, so the first click always passes; dropped clicks leave the
        // timer unchanged.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoMultiClick(v);
        }
    }

    public abstract void onNoMultiClick(View v);
}
