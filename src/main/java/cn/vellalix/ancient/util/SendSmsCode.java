/*
 * Posts the given mobile number to the send-code endpoint through `OkgoRequest`. On success it
 * shows the server message and dismisses the captcha dialog held by `TxValidateUtils`. It then
 * starts the countdown on the passed `TextView`.
 */
package cn.vellalix.ancient.util;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.lljjcoder.style.citylist.Toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class SendSmsCode {

    //发送验证码
    public static void getSmsCode(final Context context, String mobile, final TextView textView){
        Map<String,String> map = new HashMap<>();
        map.put("mobile",mobile);
        Log.e("map", map.toString());

        OkgoRequest.OkgoPostWay(context, Contacts.send_code, map, new OkgoCallback() {
            @Override
            public void onSuccess(String result,String msg) {
                // 发送验证码 回调
                ToastUtils.showShortToast(context, msg);
                // `onDismiss` does nothing when no captcha dialog exists, so this works even if
                // none was shown.
                TxValidateUtils.getInstance().onDismiss();
                CountDownTimers.getInstance().showTimer(context, textView);
            }
        },2);

    }
}
