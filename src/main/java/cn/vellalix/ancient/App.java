package cn.vellalix.ancient;

import android.app.Application;

import cn.vellalix.ancient.YunXin.SessionHelper;

import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sets up what the screens need before the first one opens: the WeChat API and the IM.
 */
public class App extends Application {

    public static IWXAPI wxapi;

    @Override
    public void onCreate() {
        super.onCreate();
        String wxAppId = getString(R.string.wx_app_id);
        wxapi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        wxapi.registerApp(wxAppId);
        // IM, its custom message views and parser, and the map location picker.
        SessionHelper.init(this);
        // Picasso's context: its manifest provider gives it on a device, but Robolectric starts no
        // provider.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier start of this process
        }
    }
}
