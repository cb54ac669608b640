/*
 * Robolectric tests of the login flows against a BackendServer started once per class, comparing
 * what the app stores and shows with the codes, tokens and user records that the server issued.
 * They cover the phone and code form with its agreement tick, the code-sending countdown, SMS
 * login opened from the Find tab, WeChat login through WXEntryActivity responses, and scan login
 * confirmed from the home screen. Tests read the server's smsCode, token and user lookups only
 * after the app has made the matching call, so most steps wait on a toast or on a finishing
 * activity before checking.
 */
package cn.vellalix.ancient.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.netease.nimlib.sdk.LocalNim;
import com.tencent.mm.opensdk.modelbase.BaseResp;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Kept static so that tests can read back the SMS codes, tokens and user records the server
     * handed out.
     */
    private static BackendServer server;

    @BeforeClass
    public static void backend() {
        server = TestSupport.server();
    }

    @Test
    public void loginScreenFormatsThePhoneGatesTheButtonAndKeepsTheAgreement() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.et_phonenumber);
        TextView login = activity.findViewById(R.id.tv_login);
        ImageView tick = activity.findViewById(R.id.iv_select_reading);
        // A fresh install starts with the agreement unticked, shown by the oppose drawable.
        assertEquals(R.mipmap.ic_login_oppose, TestSupport.drawableRes(tick));

        TestSupport.type(phone, "13812345678");
        // Eleven typed digits are grouped 3-4-4 with spaces.
        assertEquals("138 1234 5678", phone.getText().toString());
        // The login label stays grey until a code is typed as well, then turns white.
        assertEquals(0xff999999, login.getCurrentTextColor());
        TestSupport.type(activity.findViewById(R.id.et_verification_code), "1234");
        assertEquals("138 1234 5678", phone.getText().toString());
        assertEquals(0xffffffff, login.getCurrentTextColor());
        // Even with both fields filled, login is refused by a toast while the agreement is
        // unticked.
        login.performClick();
        assertEquals("请先阅读并勾选底部已阅读并同意相关协议再登录哦", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rl_select_reading).performClick();
        assertEquals(R.mipmap.ic_login_agree, TestSupport.drawableRes(tick));
        // Ticking writes FIRSTAgree = false to the AGREE_APP_TAG preferences, so a new
        // LoginActivity opens already ticked.
        assertFalse(activity.getSharedPreferences("AGREE_APP_TAG", 0).getBoolean("FIRSTAgree", true));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(R.mipmap.ic_login_agree, TestSupport.drawableRes((ImageView) again.findViewById(R.id.iv_select_reading)));

        // Both agreement links open LoadWebViewActivity, passing the page title and the Contacts
        // URL as the "title" and "uri" extras.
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
        // Seven digits fail the format check, so a toast is shown and no code is requested.
        TestSupport.type(phone, "1381234");
        send.performClick();
        assertEquals("请输入正确格式的手机号", ShadowToast.getTextOfLatestToast());

        String mobile = TestSupport.freshMobile();
        // pasted: the number keeps no spaces
        phone.setText(mobile);
        send.performClick();
        // The server replies asynchronously; the success toast marks the point where it has stored
        // a code for this number.
        TestSupport.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(server.smsCode(mobile));
        // The send button is disabled while the countdown runs.
        assertFalse(send.isEnabled());
        TestSupport.later(2000);
        // Two seconds in, the label shows the countdown still in the fifties; the text goes into
        // the failure message.
        assertTrue(send.getText().toString(), send.getText().toString().startsWith("重新获取（ 5"));
        // Once the countdown has run out the label changes to the resend text and the button is
        // enabled again.
        TestSupport.later(60_000);
        assertEquals("重发验证码", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void smsLoginFromTheFindTabLogsInEverywhere() {
        // Resets the IM so that LocalNim.account() is null until this login completes.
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
        // The login bar shows while logged out; bar stays null, and this line fails, if no such
        // child fragment exists.
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.tv_login).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        // The intent started by the bar's login button is replayed to build the LoginActivity that
        // the user would see.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        activity.findViewById(R.id.rl_select_reading).performClick();
        String mobile = TestSupport.freshMobile();
        TestSupport.type(activity.findViewById(R.id.et_phonenumber), mobile);
        activity.findViewById(R.id.tv_send_vercode).performClick();
        TestSupport.waitFor(() -> server.smsCode(mobile) != null);
        EditText code = activity.findViewById(R.id.et_verification_code);

        // a wrong code: the stand-in's refusal, still logged out
        TestSupport.type(code, "000000".equals(server.smsCode(mobile)) ? "111111" : "000000");
        activity.findViewById(R.id.tv_login).performClick();
        TestSupport.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // The rejection leaves no token in preferences and keeps the login screen open.
        assertEquals("", TestSupport.preferences().getString("token", ""));
        assertFalse(activity.isFinishing());

        // Empties the field so that it holds only the issued code after typing.
        code.setText("");
        TestSupport.type(code, server.smsCode(mobile));
        activity.findViewById(R.id.tv_login).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = TestSupport.preferences();
        // A successful login stores the server's token, the mobile number, the im_id and the user
        // number in preferences.
        assertEquals(server.token(mobile), prefs.getString("token", ""));
        assertEquals(mobile, prefs.getString("mobile", ""));
        String imId = server.user(mobile).get("im_id").getAsString();
        assertEquals(imId, prefs.getString("im_id", ""));
        assertEquals(server.user(mobile).get("no").getAsString(), prefs.getString("no", ""));
        // The device id the app reports matches the one the server recorded for this user at
        // login.
        assertEquals(server.user(mobile).get("device_id").getAsString(),
                ExampleUtil.getDeviceId(activity));
        // The IM logs in with the stored im_id, and once it has, the Find tab's login bar hides.
        TestSupport.waitFor(() -> imId.equals(LocalNim.account()));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void wechatLoginNeedsTheClientAndLogsInWithItsCode() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The test has no WeChat client installed, so the WeChat icon only shows a toast.
        activity.findViewById(R.id.iv_login_wechat).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // the user declines in WeChat: its entry closes and the login screen stays
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // The state "wx_login" is the same value that the successful response below carries.
        denied.state = "wx_login";
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, TestSupport.fromWeChat(WXEntryActivity.class, denied)).create().get().isFinishing());
        assertFalse(activity.isFinishing());

        // WeChat answers the auth request: it starts WXEntryActivity with the response
        String wxCode = "wx" + System.nanoTime();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = wxCode;
        resp.state = "wx_login";
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class,
                TestSupport.fromWeChat(WXEntryActivity.class, resp)).create();
        // WXEntryActivity finishes right after handling a response, whatever the result.
        assertTrue(entry.get().isFinishing());
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        // The server issues the token and profile keyed by the WeChat code, and the nickname is
        // stored along with the token.
        assertEquals(server.token(wxCode), TestSupport.preferences().getString("token", ""));
        assertEquals(server.user(wxCode).get("nick_name").getAsString(), TestSupport.preferences().getString("nick_name", ""));
    }

    @Test
    public void scanLoginIsConfirmedOnceFromTheHomeScan() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String mobile = TestSupport.freshMobile();
        // Stores a logged-in session for a fresh user, which the confirm request below sends.
        TestSupport.loginAs(mobile, "token");
        // Camera and storage permissions are granted first so that the scan entry opens
        // CaptureActivity without asking.
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.ll_05).performClick();
        TestSupport.settle(100);
        Intent scan = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        String sign = "s" + System.nanoTime();
        // The scanned text is "login:", the user number, "-", and the sign; MainActivity parses it
        // and opens the confirm screen.
        Shadows.shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("codedContent", "login:" + server.user(mobile).get("no").getAsString() + "-" + sign));
        Intent confirm = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CodeLoginFinishActivity.class.getName(), confirm.getComponent().getClassName());

        CodeLoginFinishActivity first = Robolectric.buildActivity(CodeLoginFinishActivity.class, confirm).setup().get();
        first.findViewById(R.id.tv_login).performClick();
        TestSupport.waitFor(first::isFinishing);
        assertEquals("登录确认成功", ShadowToast.getTextOfLatestToast());
        // The backend's last "scan" request carries the sign taken from the scanned text.
        assertEquals(sign, TestSupport.lastReceived("scan").get("sign").getAsString());
        // Closing after the confirmation uses the bottom-out exit animation.
        assertEquals(R.anim.activity_bottom_out, Shadows.shadowOf(first).getPendingTransitionExitAnimationResourceId());

        // the same code again: refused, the screen stays; cancel and back close it
        CodeLoginFinishActivity again = Robolectric.buildActivity(CodeLoginFinishActivity.class, confirm).setup().get();
        again.findViewById(R.id.tv_login).performClick();
        TestSupport.waitFor(() -> "二维码已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        again.findViewById(R.id.tv_cancel_login).performClick();
        assertTrue(again.isFinishing());
        CodeLoginFinishActivity back = Robolectric.buildActivity(CodeLoginFinishActivity.class, confirm).setup().get();
        // The back press closes the screen with the same bottom-out animation as a successful
        // confirmation.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(R.anim.activity_bottom_out, Shadows.shadowOf(back).getPendingTransitionExitAnimationResourceId());
    }
}
