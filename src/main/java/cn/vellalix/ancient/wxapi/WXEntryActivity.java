/*
 * Receives WeChat SDK responses: onCreate hands the launching intent to App.wxapi, which calls
 * back onResp. Successful auth responses become EventBus events carrying the returned code, chosen
 * by the request's state string. Share results show a toast. The activity finishes after each
 * handled case.
 */
package cn.vellalix.ancient.wxapi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import cn.vellalix.ancient.App;
import cn.vellalix.ancient.event.EventBusUtil;

import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    /**
     * Last authorization code received; because it is static, it outlives this activity instance.
     */
    private static String code;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.wxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:// 用户同意
                // Auth results are told apart by state: "wx_login" posts event 12 and "wx_auth2"
                // posts event 14, both with the code; any other state leaves the activity open.
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    code = authResp.code;
                    if (authResp.state.equals("wx_login")) {
                        EventBusUtil.sendEvent(new EventBusUtil.MessageEvent<>(12, code));
                        finish();
                    } else if (authResp.state.equals("wx_auth2")) {
                        EventBusUtil.sendEvent(new EventBusUtil.MessageEvent<>(14, code));
                        finish();
                    }
                } else if (resp.getType() == RETURN_MSG_TYPE_SHARE) { // 第三方分享成功
                    ToastUtils.showShortToast(this, "分享成功");
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: // 取消
                // On cancel, a login just closes, while a share also shows a toast; other types
                // stay open.
                switch (resp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        // 用户取消
                        finish();
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        ToastUtils.showShortToast(this, "分享取消");
                        finish();
                        break;
                }
                break;
            // A denied authorization sends no event and closes, as a cancel does.
            case BaseResp.ErrCode.ERR_AUTH_DENIED: // 拒绝授权
                finish();
                break;
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }
}
