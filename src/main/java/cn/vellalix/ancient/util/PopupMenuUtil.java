/*
 * Shows a full-screen popup menu at the bottom of a view, with a rotating button and three
 * entries, through one shared instance. `_show` inflates a fresh layout whenever the menu is not
 * already showing. It wires the click listeners, shows the window and plays the open animations.
 * Every click runs `_rlClickAction`, which plays the close animations and calls `_close` 300 ms
 * later. `_close` dismisses the window and nulls every view field. Those nulls make
 * `_rlClickAction` return early, and `_isShowing` report false, before `_show` or after closing.
 */
package cn.vellalix.ancient.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.vellalix.ancient.R;

import com.luck.picture.lib.config.PictureMimeType;

public class PopupMenuUtil {
    private static final String TAG = "PopupMenuUtil";
    private PopupWindow popupWindow;
    private View rootView;
    private RelativeLayout rlClick;
    private ImageView ivBtn;
    private TextView tv_sbs,tv_search,tv_course;

    /**
     * Y-axis keyframes for the open animation, built once on the first `_createView`. Their pixel
     * values therefore follow the density of the first context and are reused by later menus.
     */
    float[] animatorProperty = null;
    /**
     * Pixel offsets from `dip2px`: `top` is how far items slide down when closing, and `bottom` is
     * where the open animation starts them.
     */
    int top =0,bottom = 0;
    Toast toast = null;

    public static PopupMenuUtil getInstance() {
        return MenuUtilHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created when `getInstance` first touches this class, and JVM
     * class initialization runs that only once.
     */
    private static class MenuUtilHolder {
        public static PopupMenuUtil INSTANCE = new PopupMenuUtil();
    }


    private void _createView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.popup_menu,null);
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup neither takes focus nor handles outside touches. Clipping is off so the
        // full-screen window may extend past the screen bounds.
        popupWindow.setFocusable(false);
        popupWindow.setClippingEnabled(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);

        if(animatorProperty == null) {
            //y轴动画属性
            top = dip2px(context, 310);
            bottom = dip2px(context, 210);
            // Items start `bottom` px below their rest position, rise through 60 to -30 px (above
            // rest), pause there, then settle at 0. At density 2.0, `bottom` = 210 × 2 + 0.5 =
            // 420.5, truncated to 420.
            animatorProperty = new float[]{bottom, 60.0f, -30.0f, -30f, 0.0f};
        }
        initLayout(context);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast truncates. For example, 310 dp
     * at density 2.75 gives 852.5 + 0.5 = 853.0, so 853.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void initLayout(Context context) {
        rlClick = rootView.findViewById(R.id.pop_rl_click);
        ivBtn = rootView.findViewById(R.id.pop_iv_img);

        tv_sbs = rootView.findViewById(R.id.tv_sbs);
        tv_search = rootView.findViewById(R.id.tv_search);
        tv_course = rootView.findViewById(R.id.tv_course);

        // Each listener keeps the context passed to `_show`. The index picks the action in
        // `onClick`: 0 is the centre button, 1 to 3 are the menu entries.
        rlClick.setOnClickListener(new MViewClick(0,context));
        tv_sbs.setOnClickListener(new MViewClick(1,context));
        tv_search.setOnClickListener(new MViewClick(2,context));
        tv_course.setOnClickListener(new MViewClick(3,context));
    }

    private class MViewClick implements View.OnClickListener {
        public Context context;
        public int index = 0;

        public MViewClick(int index, Context context) {
            this.index = index;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // Cases 1 to 3 open their screen first and then close the menu; case 0 only closes it,
            // and any other index does nothing.
            switch (index) {
                case 0:/**按钮*/
                    _rlClickAction();
                    break;
                case 1:
                    UIHelper.showReleaseDynamicsActivity(context, PictureMimeType.ofImage());
                    _rlClickAction();
                    break;
                case 2:
                    UIHelper.showReleaseDynamicsActivity(context, PictureMimeType.ofVideo());
                    _rlClickAction();
                    break;
                case 3:
                    UIHelper.showReleaseGoodsActivity(context);
                    _rlClickAction();
                    break;
                default:
                    break;
            }
        }
    }



    /***
     * 消息提示
     * @param context
     * @param msg 提示消息
     */
    private void showToast(Context context,String msg){
        // One Toast is reused: it is created with the first context and message, and later calls
        // only change its text. Repeated messages therefore replace each other instead of
        // queueing.
        if (toast == null){
            toast = Toast.makeText(context,msg,Toast.LENGTH_SHORT);
        }else {
            toast.setText(msg);
        }
        toast.show();
    }


    /**
     * 按钮打开动画
     */
    private void _openPopupWindowAction() {
        // The button turns 0 to 135 degrees in 200 ms, and `_rlClickAction` turns it back. The
        // first entry animates over 500 ms and the other two over 430 ms, all on the same
        // keyframes.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivBtn, "rotation", 0f, 135f);
        objectAnimator.setDuration(200);
        objectAnimator.start();
        _startAnimation(tv_sbs, 500, animatorProperty);
        _startAnimation(tv_search, 430, animatorProperty);
        _startAnimation(tv_course, 430, animatorProperty);
    }

    /**
     * 关闭菜单项
     */
    public void _rlClickAction() {
        // Returns when the views were never built or were already cleared by `_close`.
        if(ivBtn == null || rlClick == null)
            return;

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivBtn, "rotation", 135f, 0f);
        objectAnimator.setDuration(300);
        objectAnimator.start();
        _closeAnimation(tv_sbs, 300, top);
        _closeAnimation(tv_search, 200, top);
        _closeAnimation(tv_course, 200, top);
        // Dismissal waits 300 ms, the length of the longest close animation, so items finish
        // sliding out before the window goes. `_close` does nothing if the window is already gone.
        rlClick.postDelayed(new Runnable() {
            @Override
            public void run() {
                _close();
            }
        }, 300);
    }

    /**
     * 展示按钮菜单
     */
    public void _show(Context context, View view) {
        // A showing menu is kept; otherwise the window is rebuilt and shown.
        if(popupWindow == null || !popupWindow.isShowing()) {
            _createView(context);
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            _openPopupWindowAction();
        }
    }

    /**
     * 关闭按钮
     */
    public void _close() {
        if(popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            // Cleared so _isShowing reports false after dismissal, and the views let go of the
            // activity.
            popupWindow = null;
            rootView = null;
            rlClick = null;
            ivBtn = null;
            tv_sbs = tv_search = tv_course = null;
        }
    }

    /**
     * 菜单项是否显示
     */
    public boolean _isShowing() {
        // False before the first `_show` and after `_close`, because `_close` nulls the window.
        if(popupWindow == null)
            return false;

        return popupWindow.isShowing();
    }


    private void _closeAnimation(View view, int time, int translationY) {
        // Slides the view from rest (0) down by `translationY` px, which callers pass as `top`,
        // i.e. `dip2px(310)`.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0.0f,  translationY);
        objectAnimator.setDuration(time);
        objectAnimator.start();
    }

    private void _startAnimation(View view, int time, float[] translationY) {
        // With several values, the animator passes through each in turn over the whole duration.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", translationY);
        objectAnimator.setDuration(time);
        objectAnimator.start();
    }

}
