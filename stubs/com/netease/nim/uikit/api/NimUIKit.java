// Stand-in for the NetEase IM UIKit's entry point: login/logout over the NIM SDK stand-in, user profiles kept on this
// device, the P2P session screen and the registries it uses (message holders, location provider, session actions).
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nim.uikit.api.model.location.LocationProvider;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * User profiles exist only in this in-memory map, filled by setUserInfo. Nothing fetches them from
 * the NIM server, unlike the UIKit's default user info provider.
 */
public class NimUIKit {
    private static final UserInfoProvider userInfoProvider = new UserInfoProvider();
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> holders = new HashMap<>();
    private static LocationProvider locationProvider;
    private static SessionCustomization commonP2PSessionCustomization = new SessionCustomization();

    public static void init(Context context) {
        NIMClient.init(context);
    }

    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(loginInfo);
        future.setCallback(callback);
        return future;
    }

    public static void logout() {
        NIMClient.getService(AuthService.class).logout();
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static void startP2PSession(Context context, String account) {
        startP2PSession(context, account, null, null);
    }

    public static void startP2PSession(Context context, String account, String nick) {
        startP2PSession(context, account, nick, null);
    }

    /** A null customization uses the common one (see setCommonP2PSessionCustomization). */
    public static void startP2PSession(Context context, String account, String nick, SessionCustomization customization) {
        P2PMessageActivity.start(context, account, nick, customization != null ? customization : commonP2PSessionCustomization);
    }

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        commonP2PSessionCustomization = customization;
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        holders.put(attach, viewHolder);
    }

    public static Class<? extends MsgViewHolderBase> getMsgItemViewHolder(Class<? extends MsgAttachment> attach) {
        return holders.get(attach);
    }

    public static void setLocationProvider(LocationProvider provider) {
        locationProvider = provider;
    }

    public static LocationProvider getLocationProvider() {
        return locationProvider;
    }

    /** Profiles of IM accounts; an account nobody described is named by its account, without avatar. */
    public static class UserInfoProvider {
        private final Map<String, UserInfo> infos = new HashMap<>();

        public UserInfo getUserInfo(String account) {
            UserInfo info = infos.get(account);
            return info != null ? info : new UserInfo(account, account, null);
        }

        public void setUserInfo(String account, String name, String avatar) {
            infos.put(account, new UserInfo(account, name, avatar));
        }
    }
}
