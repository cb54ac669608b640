package cn.vellalix.ancient.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.LocalNim;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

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
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import backend.BackendServer;
import cn.vellalix.ancient.Interface.AndroidInterfaceWeb;
import cn.vellalix.ancient.MainActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.TestSupport;
import cn.vellalix.ancient.util.Contacts;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, opened as the "我的" page opens it: the bridge route native://app/setting. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    private static BackendServer server;
    private static int users = 0;

    @BeforeClass
    public static void backend() {
        server = TestSupport.server();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0);
    }

    private static JsonObject post(String path, String... kv) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request request = new Request.Builder().url(server.url() + "api/" + path).post(form.build()).build();
        JsonObject reply = JsonParser.parseString(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
        return reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : null;
    }

    /** A fresh user logged in by SMS (or WeChat), stored as SaveLoginData stores it. */
    private static JsonObject login(boolean wechat) throws IOException {
        String mobile = String.format("136%08d", (System.currentTimeMillis() % 10000000) * 10 + users++ % 10);
        JsonObject data;
        if (wechat) {
            data = post("auth/wechat", "wx_code", "wx-settings-" + mobile);
        } else {
            post("auth/sms", "mobile", mobile);
            data = post("auth/login", "mobile", mobile, "code", server.smsCode(mobile));
        }
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : new String[]{"token", "no", "vip", "role", "nick_name", "money", "thumb", "im_id", "im_token", "mobile"})
            editor.putString(key, data.get(key).getAsString());
        editor.commit();
        return data;
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The "我的" tab's page calls nativeActivity native://app/setting on its _jh bridge. */
    private static SetActivity open(MainActivity main) {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(4);
        TestSupport.settle(100);
        JsonObject request = new JsonObject();
        request.addProperty("RequestId", "settings");
        request.addProperty("MethodName", "nativeActivity");
        request.addProperty("Params", "{\"mode\":\"push\",\"uri\":\"native://app/setting\",\"meta\":\"{}\",\"full\":\"true\"}");
        ((AndroidInterfaceWeb) shadowOf(webView(main.findViewById(R.id.fl_content))).getJavascriptInterface("_jh"))
                .api(Base64.getEncoder().encodeToString(request.toString().getBytes(StandardCharsets.UTF_8)));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SetActivity.class, intent).setup().get();
    }

    private static WebView webView(View view) {
        if (view instanceof WebView && view.isShown()) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String texts(Activity activity, int... ids) {
        StringBuilder all = new StringBuilder();
        for (int id : ids) all.append(all.length() == 0 ? "" : "|").append(text(activity, id));
        return all.toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The rows drop taps within a second of the last one, so this waits that out first. */
    private static void tap(Activity activity, int id) {
        TestSupport.settle(1050);
        activity.findViewById(id).performClick();
        TestSupport.settle(50);
    }

    private static MaterialDialog dialog(String content) {
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && content.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void assertStarted(Activity from, Class<?> type, String uri, String key, String value) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(uri, intent.getStringExtra("uri"));
        assertEquals(value, intent.getStringExtra(key));
    }

    private static File cache(String name, int bytes) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void showsVersionCacheAndTheUserInfoOfTheServer() throws Exception {
        cache("page.bin", 2048);
        login(true); // no phone bound, not verified
        SetActivity set = open(main());
        TestSupport.waitFor(() -> "未绑定".equals(text(set, R.id.tv_phone_number)));
        assertEquals("设置|v1.0.0|2.00KB|未认证", texts(set, R.id.tv_title, R.id.tv_ver_number, R.id.tv_clean_cache, R.id.tv_role));
        assertEquals(View.VISIBLE, visibility(set, R.id.iv_phone_number));
        assertEquals(View.VISIBLE, visibility(set, R.id.iv_more_role));
        assertEquals(View.VISIBLE, visibility(set, R.id.tv_login_out));

        // logged out, on a test build
        prefs().edit().clear().commit();
        Contacts.status = false;
        try {
            SetActivity out = open(main());
            TestSupport.settle(300);
            assertEquals("v1.0.0（测试版本）", text(out, R.id.tv_ver_number));
            assertEquals(View.GONE, visibility(out, R.id.tv_login_out));
            assertEquals("", text(out, R.id.tv_role));
        } finally {
            Contacts.status = true;
        }
    }

    @Test
    public void aboutUsAndTheProtocolsOpenTheirPages() {
        SetActivity set = open(main());
        tap(set, R.id.rl_about_us);
        assertStarted(set, WebViewActivity.class, Contacts.about_us, "full", "true");
        tap(set, R.id.rl_user_usage_protocol);
        assertStarted(set, LoadWebViewActivity.class, Contacts.user_use_protocol, "title", "用户使用协议");
        tap(set, R.id.rl_user_privacy_protocol);
        assertStarted(set, LoadWebViewActivity.class, Contacts.user_privacy_protocol, "title", "用户隐私协议");
    }

    @Test
    public void feedbackOpensWhenLoggedInAndOffersLoginOtherwise() throws Exception {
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
        assertEquals("5.00KB", text(set, R.id.tv_clean_cache));
        tap(set, R.id.rl_clean_cache);
        dialog("你确定要清理内存么？").getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(cached.exists());
        tap(set, R.id.rl_clean_cache);
        dialog("你确定要清理内存么？").getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(cached.exists());
        assertEquals("0.00KB", text(set, R.id.tv_clean_cache));
    }

    @Test
    public void bindPhoneAndRealNameOpenTheirPagesAndTheReturnStoresTheMobile() throws Exception {
        String mobile = login(false).get("mobile").getAsString();
        // bound on the server, not yet stored here (as after a WeChat login and binding on the page)
        prefs().edit().putString("mobile", "").putString("role", "").commit();
        SetActivity set = open(main());
        TestSupport.waitFor(() -> "未认证".equals(text(set, R.id.tv_role)));
        tap(set, R.id.rl_real_name_auth);
        assertEquals("请先绑定手机号，再进行实名认证", ShadowToast.getTextOfLatestToast());

        tap(set, R.id.rl_phone_number);
        ShadowActivity.IntentForResult bind = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(Contacts.binding_phone, bind.intent.getStringExtra("uri"));
        assertEquals(1, bind.requestCode);
        shadowOf(set).receiveResult(bind.intent, Activity.RESULT_CANCELED, null);
        TestSupport.waitFor(() -> mobile.equals(prefs().getString("mobile", "")));
        assertEquals("1", prefs().getString("role", ""));
        assertEquals(mobile, text(set, R.id.tv_phone_number));
        assertEquals(View.GONE, visibility(set, R.id.iv_phone_number));

        tap(set, R.id.rl_real_name_auth);
        ShadowActivity.IntentForResult real = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(Contacts.real_name_auth, real.intent.getStringExtra("uri"));
        assertEquals(1, real.requestCode);
    }

    @Test
    public void checkUpdateOffersTheNewerVersionFoundAtStartAndElseSaysLatest() {
        MainActivity main = main();
        SharedPreferences versions = main.getSharedPreferences("SharedPreUtil", 0);
        TestSupport.waitFor(() -> "1.1.0".equals(versions.getString("gyhclent_new_version", "")));
        SetActivity set = open(main);
        assertEquals(View.VISIBLE, visibility(set, R.id.tv_vername));
        set.findViewById(R.id.rl_vername).performClick();
        dialog("新版本 v1.1.0 已发布，是否立即更新？").getActionButton(DialogAction.POSITIVE).performClick();
        Intent download = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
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
        LocalNim.receive("im-stranger-" + users, "你好");
        MainActivity main = main();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the IM tab reads its chats after 250 ms
        assertEquals(View.GONE, main.findViewById(R.id.rlyt_no_news).getVisibility());

        SetActivity set = open(main);
        tap(set, R.id.tv_login_out);
        dialog("你确定要退出登录吗？").getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(set::isFinishing);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("token", ""));
        assertNull(server.token(mobile));
        assertNull(LocalNim.account());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlyt_no_news).getVisibility());
    }
}
