package cn.vellalix.ancient.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.LocalNim;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;
import cn.vellalix.ancient.MainActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.TestSupport;
import cn.vellalix.ancient.activity.CodeLoginFinishActivity;
import cn.vellalix.ancient.activity.LoadWebViewActivity;
import cn.vellalix.ancient.activity.LoginActivity;
import cn.vellalix.ancient.fragment.FindFragment;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.ExampleUtil;
import cn.vellalix.ancient.wxapi.WXEntryActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private static BackendServer server;

    @BeforeClass
    public static void backend() {
        server = TestSupport.server();
    }

    private static String freshMobile() {
        return "13" + String.format("%09d", Math.floorMod(System.nanoTime(), 1_000_000_000L));
    }

    /** Types the text one character at a time, as the keyboard does. */
    private static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    private static int resId(ImageView view) {
        return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static SharedPreferences preferences(LoginActivity activity) {
        return activity.getSharedPreferences("preferences", 0);
    }

    @Test
    public void loginScreenFormatsThePhoneGatesTheButtonAndKeepsTheAgreement() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.et_phonenumber);
        TextView login = activity.findViewById(R.id.tv_login);
        ImageView tick = activity.findViewById(R.id.iv_select_reading);
        assertEquals(R.mipmap.ic_login_oppose, resId(tick));

        type(phone, "13812345678");
        assertEquals("138 1234 5678", phone.getText().toString());
        assertEquals(0xff999999, login.getCurrentTextColor());
        type(activity.findViewById(R.id.et_verification_code), "1234");
        assertEquals("138 1234 5678", phone.getText().toString());
        assertEquals(0xffffffff, login.getCurrentTextColor());
        login.performClick();
        assertEquals("请先阅读并勾选底部已阅读并同意相关协议再登录哦", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rl_select_reading).performClick();
        assertEquals(R.mipmap.ic_login_agree, resId(tick));
        assertFalse(activity.getSharedPreferences("AGREE_APP_TAG", 0).getBoolean("FIRSTAgree", true));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(R.mipmap.ic_login_agree, resId((ImageView) again.findViewById(R.id.iv_select_reading)));

        again.findViewById(R.id.tv_reading_agreement).performClick();
        Intent use = Shadows.shadowOf(again).getNextStartedActivity();
        assertEquals(LoadWebViewActivity.class.getName(), use.getComponent().getClassName());
        assertEquals("用户使用协议", use.getStringExtra("title"));
        assertEquals(Contacts.user_use_protocol, use.getStringExtra("uri"));
        again.findViewById(R.id.tv_privacy_agreement).performClick();
        Intent privacy = Shadows.shadowOf(again).getNextStartedActivity();
        assertEquals("用户隐私协议", privacy.getStringExtra("title"));
        assertEquals(Contacts.user_privacy_protocol, privacy.getStringExtra("uri"));
    }

    @Test
    public void sendingTheCodeCountsDownOnTheButton() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.et_phonenumber);
        TextView send = activity.findViewById(R.id.tv_send_vercode);
        type(phone, "1381234");
        send.performClick();
        assertEquals("请输入正确格式的手机号", ShadowToast.getTextOfLatestToast());

        String mobile = freshMobile();
        phone.setText("");
        type(phone, mobile);
        send.performClick();
        TestSupport.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(server.smsCode(mobile));
        assertFalse(send.isEnabled());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(send.getText().toString(), send.getText().toString().startsWith("重新获取（ 5"));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重发验证码", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void smsLoginFromTheFindTabLogsInEverywhere() {
        LocalNim.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        TestSupport.settle(200);
        View bar = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FindFragment) {
                for (Fragment item : fragment.getChildFragmentManager().getFragments()) {
                    if ("5".equals(item.getArguments().getString("param2"))) {
                        bar = item.getView().findViewById(R.id.ll_login);
                    }
                }
            }
        }
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.tv_login).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        activity.findViewById(R.id.rl_select_reading).performClick();
        String mobile = freshMobile();
        type(activity.findViewById(R.id.et_phonenumber), mobile);
        activity.findViewById(R.id.tv_send_vercode).performClick();
        TestSupport.waitFor(() -> server.smsCode(mobile) != null);
        EditText code = activity.findViewById(R.id.et_verification_code);

        // a wrong code: the stand-in's refusal, still logged out
        type(code, "000000".equals(server.smsCode(mobile)) ? "111111" : "000000");
        activity.findViewById(R.id.tv_login).performClick();
        TestSupport.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", preferences(activity).getString("token", ""));
        assertFalse(activity.isFinishing());

        code.setText("");
        type(code, server.smsCode(mobile));
        activity.findViewById(R.id.tv_login).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = preferences(activity);
        assertEquals(server.token(mobile), prefs.getString("token", ""));
        assertEquals(mobile, prefs.getString("mobile", ""));
        String imId = server.user(mobile).get("im_id").getAsString();
        assertEquals(imId, prefs.getString("im_id", ""));
        assertEquals(server.user(mobile).get("no").getAsString(), prefs.getString("no", ""));
        assertEquals(server.user(mobile).get("device_id").getAsString(),
                ExampleUtil.getDeviceId(activity));
        TestSupport.waitFor(() -> imId.equals(LocalNim.account()));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void wechatLoginNeedsTheClientAndLogsInWithItsCode() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.iv_login_wechat).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // WeChat answers the auth request: it starts WXEntryActivity with the response
        String wxCode = "wx" + System.nanoTime();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = wxCode;
        resp.state = "wx_login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + activity.getString(R.string.wx_app_id);
        Intent answer = new Intent(activity, WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x27000d00)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000d00, "com.tencent.mm"));
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        assertTrue(entry.get().isFinishing());
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(server.token(wxCode), preferences(activity).getString("token", ""));
        assertEquals(server.user(wxCode).get("nick_name").getAsString(), preferences(activity).getString("nick_name", ""));
    }

    @Test
    public void scanLoginIsConfirmedOnceFromTheHomeScan() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String mobile = freshMobile();
        logIn(main, mobile);
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.ll_05).performClick();
        TestSupport.settle(100);
        Intent scan = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        String sign = "s" + System.nanoTime();
        Shadows.shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("codedContent", "login:" + server.user(mobile).get("no").getAsString() + "-" + sign));
        Intent confirm = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CodeLoginFinishActivity.class.getName(), confirm.getComponent().getClassName());

        CodeLoginFinishActivity first = Robolectric.buildActivity(CodeLoginFinishActivity.class, confirm).setup().get();
        first.findViewById(R.id.tv_login).performClick();
        TestSupport.waitFor(first::isFinishing);
        assertEquals("登录确认成功", ShadowToast.getTextOfLatestToast());
        assertEquals(sign, server.received("scan").get(server.received("scan").size() - 1).get("sign").getAsString());
        assertEquals(R.anim.activity_bottom_out, Shadows.shadowOf(first).getPendingTransitionExitAnimationResourceId());

        // the same code again: refused, the screen stays; cancel and back close it
        CodeLoginFinishActivity again = Robolectric.buildActivity(CodeLoginFinishActivity.class, confirm).setup().get();
        again.findViewById(R.id.tv_login).performClick();
        TestSupport.waitFor(() -> "二维码已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        again.findViewById(R.id.tv_cancel_login).performClick();
        assertTrue(again.isFinishing());
        CodeLoginFinishActivity back = Robolectric.buildActivity(CodeLoginFinishActivity.class, confirm).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(R.anim.activity_bottom_out, Shadows.shadowOf(back).getPendingTransitionExitAnimationResourceId());
    }

    /** Logs the mobile in on the stand-in and stores the token as SaveLoginData does. */
    private static void logIn(Context context, String mobile) throws Exception {
        OkHttpClient http = new OkHttpClient();
        http.newCall(new Request.Builder().url(server.url() + "api/auth/sms")
                .post(new FormBody.Builder().add("mobile", mobile).build()).build()).execute().close();
        try (Response reply = http.newCall(new Request.Builder().url(server.url() + "api/auth/login")
                .post(new FormBody.Builder().add("mobile", mobile).add("code", server.smsCode(mobile)).build()).build()).execute()) {
            String token = JsonParser.parseString(reply.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").get("token").getAsString();
            context.getSharedPreferences("preferences", 0).edit().putString("token", token).commit();
        }
    }
}
