/*
 * Throttles clicks through a callback: Callback(true) when more than 1000 ms have passed since the
 * last accepted call, Callback(false) otherwise.
 */
package cn.vellalix.ancient.util;

/**
 * 防止快速点击事件,防重复点击 事件
 */
public class NoMultiClickUtil{
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Static, so one window is shared by every caller in the process; a click on one button can
     * block another.
     */
    private static long lastClickTime;
    private CallbackClick callbackClick;

    public interface CallbackClick{
        void Callback(Boolean isOk);
    }

    /**
     * 解决重复点击
     */
    public static void RepeatClickBan(CallbackClick callbackClick) {
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            callbackClick.Callback(true);
        }else{
            callbackClick.Callback(false);
        }
    }

}
