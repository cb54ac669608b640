// Stand-in for the Alipay SDK's authorisation: no Alipay app is reachable here, so it ends not authorised (resultStatus "6001").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        return PayTask.cancelled();
    }
}
