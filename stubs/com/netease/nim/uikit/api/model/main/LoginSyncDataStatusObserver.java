// Stand-in for the NetEase IM UIKit's login-sync tracker: plain, as nothing here reads the sync
// state it would follow (screens observe the SDK's sync status themselves).
package com.netease.nim.uikit.api.model.main;

public class LoginSyncDataStatusObserver {
    private static final LoginSyncDataStatusObserver INSTANCE = new LoginSyncDataStatusObserver();

    public static LoginSyncDataStatusObserver getInstance() {
        return INSTANCE;
    }

    public void registerLoginSyncDataStatus(boolean register) {
    }
}
