/*
 * Exchanges a WeChat authorization code for an app login: otherLoginRequest posts the code with
 * the device id to the login endpoint and, on success, hands the response to SaveLoginData.
 */
package cn.vellalix.ancient.wxapi;

import android.app.Activity;

import cn.vellalix.ancient.login.SaveLoginData;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.ExampleUtil;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;

import java.util.HashMap;

public class WxLoginUtil {

    public static WxLoginUtil mInstance;

    /**
     * Created on the first call and reused after that.
     */
    public static WxLoginUtil getInstance() {
        if (mInstance == null) {
            mInstance = new WxLoginUtil();
        }
        return mInstance;
    }

    /**
     * 登录请求
     */
    public void otherLoginRequest(final Activity context, String wx_code) {
        HashMap<String, String> map = new HashMap<>();
        // The request body carries wx_code from the WeChat callback and device_id from
        // ExampleUtil.
        map.put("wx_code",wx_code);
        map.put("device_id", ExampleUtil.getDeviceId(context));
        OkgoRequest.OkgoPostWay(context, Contacts.auth_wechat_login, map, new OkgoCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                SaveLoginData.getInstance(context).LoginData(context,result);
            }
        }, 2);
    }
}
