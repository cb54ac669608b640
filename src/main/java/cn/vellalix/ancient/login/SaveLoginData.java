/*
 * Finishes a login from the server's JSON response. It parses a LoginBean, starts an asynchronous
 * NIM login with the im_id and im_token, and registers JPush tags for role "2". It then writes the
 * session fields to the "preferences" store, shows a toast, posts an event and closes the
 * activity. None of these later steps waits for the IM login. Only the IM success callback saves
 * the IM credentials, sets the DemoCache account, fetches the unread count and applies
 * notification settings. The instance and the application context are held in static fields.
 */
package cn.vellalix.ancient.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.vellalix.ancient.YunXin.DemoCache;
import cn.vellalix.ancient.YunXin.Preferences;
import cn.vellalix.ancient.YunXin.UserPreferences;
import cn.vellalix.ancient.YunXin.helper.UnreadMessageManager;
import cn.vellalix.ancient.bean.LoginBean;
import cn.vellalix.ancient.event.EventBusUtil;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashSet;
import java.util.Set;

public class SaveLoginData {

    /**
     * Shared instance, created on first use by getInstance.
     */
    public static SaveLoginData mInstance;

    /**
     * Each call replaces the static context (the application's, so no finished activity is kept),
     * even when an existing instance is returned.
     */
    public static SaveLoginData getInstance(Activity activity) {
        context = activity.getApplicationContext();
        if (mInstance == null) {
            mInstance = new SaveLoginData();
        }
        return mInstance;
    }

    private static Context context;
    /**
     * Future for the IM login started by the most recent LoginData call.
     */
    AbortableFuture<LoginInfo> loginRequest;
    /**
     * Response parsed by the latest LoginData call; the IM success callback reads this field when
     * it runs.
     */
    private LoginBean loginBean;

    /**
     * msg must be the raw login JSON with a non-null data object, since every step dereferences
     * getData().
     */
    public void LoginData(Activity activity, String msg) {
        loginBean = new Gson().fromJson(msg, LoginBean.class);
        loginRequest = NimUIKit.login(new LoginInfo(loginBean.getData().getIm_id(), loginBean.getData().getIm_token()), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                saveLoginInfo(loginBean.getData().getIm_id(), loginBean.getData().getIm_token());
                DemoCache.setAccount(loginBean.getData().getIm_id());
                UnreadMessageManager.getMessageUnredCount();
                initNotificationConfig();
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
        // Only role "2" registers with JPush: the registration ID is used as the alias and
        // "user_2" is the only tag.
        if (loginBean.getData().getRole().equals("2")) {
            String registrationid = JPushInterface.getRegistrationID(activity);
            Log.e("registPUsh", registrationid);
            Set<String> set = new HashSet<>();
            set.add("user_2");
            JPushInterface.setAliasAndTags(activity, registrationid, set, new TagAliasCallback() {
                public void gotResult(int responseCode, String alias, Set<String> tags) {
                    // Code 0 means success and 6002 a timeout; each outcome is only logged, with
                    // no retry here.
                    switch (responseCode) {
                        case 0:
                            Log.e("JPushResult", "Set tag and alias success" + "极光推送别名设置成功,alias:" + alias);
                            break;
                        case 6002:
                            Log.e("JPushResult", "Failed to set alias and tags due to timeout. Try again after 60s." + "极光推送别名设置失败，60秒后重试");
                            break;
                        default:
                            Log.e("JPushResult", "极光推送设置失败，Failed with errorCode = " + responseCode);
                            break;
                    }
                }
            });
        }
        // commit writes synchronously, so the values are stored before the event below is posted.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putString("token", loginBean.getData().getToken());
        editor.putString("no", loginBean.getData().getNo());
        editor.putString("vip", loginBean.getData().getVip());
        editor.putString("role", loginBean.getData().getRole());
        editor.putString("nick_name", loginBean.getData().getNick_name());
        editor.putString("money", loginBean.getData().getMoney());
        editor.putString("thumb", loginBean.getData().getThumb());

        editor.putString("im_id", loginBean.getData().getIm_id());
        editor.putString("im_token", loginBean.getData().getIm_token());
        editor.putString("mobile", loginBean.getData().getMobile());
        editor.commit();
        ToastUtils.showShortToast(activity, "登录成功！");
        // Posts event code 1 carrying the role string to subscribers.
        EventBusUtil.sendEvent(new EventBusUtil.MessageEvent<>(1, loginBean.getData().getRole()));

        // The activity closes right away, whether or not the IM login later succeeds.
        activity.finish();
    }

    private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    /**
     * Applies the saved notification toggle. If no status bar config is saved yet, it stores the
     * DemoCache default so later logins reuse it.
     */
    private void initNotificationConfig() {
        // 初始化消息提醒
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
        // 加载状态栏配置
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = DemoCache.getNotificationConfig();
            UserPreferences.setStatusConfig(statusBarNotificationConfig);
        }
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }
}
