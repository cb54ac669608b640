/*
 * Starts WeChat authorization through App.wxapi with a SendAuth request scoped to snsapi_userinfo.
 * otherLogin and ThirdOauth2 differ only in the state string, "wx_login" or "wx_auth2", which
 * comes back with the response so the two flows can be told apart. The context each one stores on
 * the shared instance is used for the toast.
 */
package cn.vellalix.ancient.login;

import android.content.Context;

import cn.vellalix.ancient.App;

import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class ThirdPartyLogin {
    public Context context;
    public static ThirdPartyLogin mInstance;

    public static ThirdPartyLogin getInstance() {
        if (mInstance == null) {
            mInstance = new ThirdPartyLogin();
        }
        return mInstance;
    }

    public void otherLogin(Context context) {
        this.context = context;
        initLogAuthWeChat("wx_login");
    }

    public void ThirdOauth2(Context context) {
        this.context = context;
        initLogAuthWeChat("wx_auth2");
    }

    /**
     * If the WeChat client is missing, a toast is shown and no request is sent.
     */
    private void initLogAuthWeChat(String state) {
        if (!App.wxapi.isWXAppInstalled())//判断是否安装微信客户端
        {
            ToastUtils.showShortToast(context, "您还未安装微信客户端");
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";//用于授权用户信息
        req.state = state;
        App.wxapi.sendReq(req);//发送授权请求
    }

}
