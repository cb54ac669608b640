// Stand-in for the NetEase IM UIKit's login-sync tracker: while registered it follows the SDK's data sync after login.
package com.netease.nim.uikit.api.model.main;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;

public class LoginSyncDataStatusObserver {
    private static final LoginSyncDataStatusObserver INSTANCE = new LoginSyncDataStatusObserver();
    private LoginSyncStatus status = LoginSyncStatus.NO_BEGIN;
    private final Observer<LoginSyncStatus> observer = s -> status = s;

    public static LoginSyncDataStatusObserver getInstance() {
        return INSTANCE;
    }

    public void registerLoginSyncDataStatus(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(observer, register);
    }

    public boolean isSyncCompleted() {
        return status == LoginSyncStatus.SYNC_COMPLETED;
    }
}
