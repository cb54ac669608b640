/*
 * Receives WeChat Pay results and forwards them as EventBus event 13, with "1" for success or "0"
 * for any other error code, then closes.
 */
package cn.vellalix.ancient.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.vellalix.ancient.App;
import cn.vellalix.ancient.event.EventBusUtil;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.wxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity can be reused for a later result, so the new intent is stored to keep
        // getIntent current and is passed to the SDK to parse again.
        setIntent(intent);
        App.wxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types are ignored, and the activity stays open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBusUtil.sendEvent(new EventBusUtil.MessageEvent<>(13,"1"));
            } else {
                EventBusUtil.sendEvent(new EventBusUtil.MessageEvent<>(13,"0"));
            }
            finish();
        }
    }
}
