/*
 * Robolectric tests for the settings screen, opened the way the personal page opens it through its
 * bridge route. Each test logs in a fresh user as needed (by SMS, or by WeChat with no phone
 * bound), builds a new main screen and settings screen, and checks labels, dialogs and started
 * activities. Shared helpers build the screens, wait for a dialog with a given message, and tap
 * rows only after their one-second tap guard has passed. Some tests change the stored preferences
 * or static Contacts values to reach logged-out, test-build and unbound-phone states, and restore
 * the statics in finally blocks.
 */
package cn.vellalix.ancient.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.LocalNim;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.BackendServer;
import cn.vellalix.ancient.MainActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.TestSupport;
import cn.vellalix.ancient.util.Contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, opened as the "我的" page opens it: the bridge route native://app/setting. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void backend() {
        server = TestSupport.server();
    }

    /** A fresh user logged in by SMS (or WeChat), stored as SaveLoginData stores it. */
    private static JsonObject login(boolean wechat) {
        String mobile = TestSupport.freshMobile();
        return wechat ? TestSupport.store(TestSupport.data(TestSupport.post("auth/wechat", "wx_code", "wx-settings-" + mobile)), TestSupport.SAVED)
                : TestSupport.loginAs(mobile, TestSupport.SAVED);
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The "我的" tab's page calls nativeActivity native://app/setting on its _jh bridge. */
    private static SetActivity open(MainActivity main) {
        // The route JSON is quoted into a string literal because the page passes it as a string
        // argument to its bridge call.
        Intent intent = TestSupport.startedByPersonalPage(main, "settings",
                JSONObject.quote("{\"mode\":\"push\",\"uri\":\"native://app/setting\",\"meta\":\"{}\",\"full\":\"true\"}"));
        // Checked before building so a wrong route fails here, not as an unrelated error in the
        // settings screen.
        assertEquals(SetActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SetActivity.class, intent).setup().get();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The rows drop taps within a second of the last one, so this waits that out first. */
    private static void tap(Activity activity, int id) {
        // 1050 ms clears the one-second guard by 50 ms, so consecutive taps within a test are all
        // accepted; the settle after the click gives its follow-up 50 ms.
        TestSupport.settle(1050);
        activity.findViewById(id).performClick();
        TestSupport.settle(50);
    }

    private static MaterialDialog dialog(String content) {
        // The instanceof test comes first in the chain, so the cast is made only on a
        // MaterialDialog. Matching the content text makes sure the wait does not pick up an
        // earlier dialog that is still the latest.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && content.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void assertStarted(Activity from, Class<?> type, String uri, String key, String value) {
        // Takes the next started Intent off the queue and checks its class, its uri extra and one
        // further extra.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(uri, intent.getStringExtra("uri"));
        assertEquals(value, intent.getStringExtra(key));
    }

    private static File cache(String name, int bytes) throws IOException {
        // Writes the given number of zero bytes under the app's cache directory; mkdirs lets names
        // with a subfolder, such as img/1.jpg, be used.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void showsVersionCacheAndTheUserInfoOfTheServer() throws Exception {
        // 2048 bytes are shown as 2.00KB, that is size divided by 1024 with two decimals, as the
        // 5120 to 5.00KB case below also shows.
        cache("page.bin", 2048);
        login(true); // no phone bound, not verified
        SetActivity set = open(main());
        TestSupport.waitFor(() -> "未绑定".equals(TestSupport.text(set, R.id.tv_phone_number)));
        // texts joins the four labels with a bar: title, version, cache size and role.
        assertEquals("设置|v1.0.0|2.00KB|未认证", TestSupport.texts(set, R.id.tv_title, R.id.tv_ver_number, R.id.tv_clean_cache, R.id.tv_role));
        assertEquals(View.VISIBLE, visibility(set, R.id.iv_phone_number));
        assertEquals(View.VISIBLE, visibility(set, R.id.iv_more_role));
        assertEquals(View.VISIBLE, visibility(set, R.id.tv_login_out));

        // logged out, on a test build
        TestSupport.preferences().edit().clear().commit();
        Contacts.status = false;
        try {
            SetActivity out = open(main());
            TestSupport.settle(300);
            assertEquals("v1.0.0（测试版本）", TestSupport.text(out, R.id.tv_ver_number));
            assertEquals(View.GONE, visibility(out, R.id.tv_login_out));
            // Logged out, the role label is empty and the logout button is hidden.
            assertEquals("", TestSupport.text(out, R.id.tv_role));
        } finally {
            Contacts.status = true;
        }
    }

    @Test
    public void aboutUsAndTheProtocolsOpenTheirPages() {
        SetActivity set = open(main());
        tap(set, R.id.rl_about_us);
        // About us opens the web screen in full mode, while the two protocol rows open the loading
        // web screen with their own titles.
        assertStarted(set, WebViewActivity.class, Contacts.about_us, "full", "true");
        tap(set, R.id.rl_user_usage_protocol);
        assertStarted(set, LoadWebViewActivity.class, Contacts.user_use_protocol, "title", "用户使用协议");
        tap(set, R.id.rl_user_privacy_protocol);
        assertStarted(set, LoadWebViewActivity.class, Contacts.user_privacy_protocol, "title", "用户隐私协议");
    }

    @Test
    public void feedbackOpensWhenLoggedInAndOffersLoginOtherwise() throws Exception {
        // No login has happened in this test yet, so feedback offers the login dialog instead of
        // opening.
        SetActivity out = open(main());
        tap(out, R.id.rl_advice_feedback);
        dialog("检测您还未登录系统，请先登录").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        login(false);
        SetActivity in = open(main());
        tap(in, R.id.rl_advice_feedback);
        assertEquals(AdviceFeedbackActivity.class.getName(), shadowOf(in).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearCacheAsksThenEmptiesTheCache() throws Exception {
        File cached = cache("img/1.jpg", 5120);
        SetActivity set = open(main());
        assertEquals("5.00KB", TestSupport.text(set, R.id.tv_clean_cache));
        tap(set, R.id.rl_clean_cache);
        // The negative button leaves the cached file; only the positive one deletes it and resets
        // the label to 0.00KB.
        dialog("你确定要清理内存么？").getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(cached.exists());
        tap(set, R.id.rl_clean_cache);
        dialog("你确定要清理内存么？").getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(cached.exists());
        assertEquals("0.00KB", TestSupport.text(set, R.id.tv_clean_cache));
    }

    @Test
    public void bindPhoneAndRealNameFollowThePhoneBoundOnTheServer() throws Exception {
        login(true); // no phone bound on the server
        // Role is cleared locally, so the label and the stored role can only come from the
        // screen's own request to the server.
        TestSupport.preferences().edit().putString("role", "").commit();
        SetActivity unbound = open(main());
        TestSupport.waitFor(() -> "未认证".equals(TestSupport.text(unbound, R.id.tv_role)));
        // Real-name verification is refused with a toast while no phone is bound.
        tap(unbound, R.id.rl_real_name_auth);
        assertEquals("请先绑定手机号，再进行实名认证", ShadowToast.getTextOfLatestToast());
        tap(unbound, R.id.rl_phone_number);
        ShadowActivity.IntentForResult bind = shadowOf(unbound).getNextStartedActivityForResult();
        assertEquals(Contacts.binding_phone, bind.intent.getStringExtra("uri"));
        assertEquals(1, bind.requestCode);
        // Even a cancelled result from the binding page makes the screen reload the user, which
        // stores role 1 while the phone stays unbound.
        shadowOf(unbound).receiveResult(bind.intent, Activity.RESULT_CANCELED, null);
        TestSupport.waitFor(() -> "1".equals(TestSupport.preferences().getString("role", "")));
        assertEquals("未绑定", TestSupport.text(unbound, R.id.tv_phone_number));

        String mobile = login(false).get("mobile").getAsString();
        // bound on the server, not yet stored here (as after a WeChat login and binding on the page)
        TestSupport.preferences().edit().putString("mobile", "").commit();
        SetActivity set = open(main());
        TestSupport.waitFor(() -> mobile.equals(TestSupport.preferences().getString("mobile", "")));
        assertEquals(mobile, TestSupport.text(set, R.id.tv_phone_number));
        assertEquals(View.GONE, visibility(set, R.id.iv_phone_number));
        // Queued starts are cleared first, so the null below shows that tapping a bound phone
        // starts nothing.
        shadowOf(set).clearNextStartedActivities();
        tap(set, R.id.rl_phone_number);
        assertNull(shadowOf(set).getNextStartedActivityForResult());

        tap(set, R.id.rl_real_name_auth);
        ShadowActivity.IntentForResult real = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(Contacts.real_name_auth, real.intent.getStringExtra("uri"));
        assertEquals(1, real.requestCode);
    }

    @Test
    public void checkUpdateOffersTheNewerVersionFoundAtStartAndElseSaysLatest() {
        MainActivity main = main();
        // The main screen checks for a newer version at start and stores it in this preference
        // file; the test waits for that before opening settings.
        SharedPreferences versions = main.getSharedPreferences("SharedPreUtil", 0);
        TestSupport.waitFor(() -> "1.1.0".equals(versions.getString("gyhclent_new_version", "")));
        SetActivity set = open(main);
        assertEquals(View.VISIBLE, visibility(set, R.id.tv_vername));
        set.findViewById(R.id.rl_vername).performClick();
        dialog("新版本 v1.1.0 已发布，是否立即更新？").getActionButton(DialogAction.POSITIVE).performClick();
        Intent download = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // Accepting the update opens a view Intent for the release APK on the test server.
        assertEquals(server.url() + "upload/release/ancient-1.1.0.apk", download.getDataString());

        // with 1.1.0 installed: no badge, and the tap says this is the newest version
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.1.0";
        SetActivity latest = open(main);
        assertEquals(View.GONE, visibility(latest, R.id.tv_vername));
        latest.findViewById(R.id.rl_vername).performClick();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutEndsTheSessionHereOnTheServerAndInIm() throws Exception {
        LocalNim.reset();
        JsonObject user = login(false);
        String mobile = user.get("mobile").getAsString();
        NIMClient.getService(AuthService.class).login(new LoginInfo(user.get("im_id").getAsString(), user.get("im_token").getAsString()));
        // A message from a stranger gives the chat tab a conversation, so the empty-chat view is
        // hidden before logout.
        LocalNim.receive("im-stranger-" + user.get("no").getAsString(), "你好");
        MainActivity main = main();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        TestSupport.later(300); // the IM tab reads its chats after 250 ms
        assertEquals(View.GONE, main.findViewById(R.id.rlyt_no_news).getVisibility());

        SetActivity set = open(main);
        tap(set, R.id.tv_login_out);
        dialog("你确定要退出登录吗？").getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(set::isFinishing);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        // Logout clears the stored token, removes the token for that mobile on the server, logs
        // out of IM, and brings back the main screen's empty-chat view.
        assertEquals("", TestSupport.preferences().getString("token", ""));
        assertNull(server.token(mobile));
        assertNull(LocalNim.account());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlyt_no_news).getVisibility());
    }
}
