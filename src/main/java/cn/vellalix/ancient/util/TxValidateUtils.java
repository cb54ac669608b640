/*
 * Holds captcha state in a lazily created, unsynchronized singleton: the ticket and point values,
 * plus a dialog and its error view. `showErrMsg` writes an error into that view when both it and
 * the dialog exist, and falls back to a toast otherwise. `onDismiss` closes the dialog.
 * `onDestory` clears everything and drops the instance, so the next `getInstance` starts fresh.
 */
package cn.vellalix.ancient.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kongzue.dialog.v2.CustomDialog;
import com.lljjcoder.style.citylist.Toast.ToastUtils;

public class TxValidateUtils {

    //腾讯验证码
    private static TxValidateUtils txutils = null;
    public String Captcha_token; //用户校验票据
    public String captcha_value; //用户点选的坐标集合，无需解析多服务端用于校验
    private String imgeUrl; //验证码图片
    private CustomDialog customDialog;
    private TextView mErrmsg;

    public static TxValidateUtils getInstance() {
        if (txutils == null) {
            txutils = new TxValidateUtils();
        }
        return txutils;
    }

    public void showErrMsg(final Context context, String msg){
        // Null or empty messages are ignored, so no empty toast or blank error line appears.
        if(TextUtils.isEmpty(msg)){
            return;
        }

        if(customDialog == null || mErrmsg == null){
            ToastUtils.showShortToast(context, msg);
            return;
        }
        mErrmsg.setText(msg);
        mErrmsg.setVisibility(View.VISIBLE);
    }

    public void onDismiss(){
        if(customDialog != null){
            customDialog.doDismiss();
        }
    }

    public void onDestory(){
        Captcha_token = null;
        captcha_value = null;
        if(customDialog != null){
            // The dialog is dismissed only if it is showing, but the reference is dropped either
            // way.
            if(customDialog.isDialogShown){
                customDialog.doDismiss();
            }
            customDialog = null;
        }

        if(txutils != null){
            txutils = null;
        }
    }
}
