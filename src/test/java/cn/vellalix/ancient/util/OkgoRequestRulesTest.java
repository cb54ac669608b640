/*
 * Robolectric tests of how OkgoRequest handles replies that are not a success. A POST made with no
 * session shows a login reminder. A POST that gets any other code passes code and message to the
 * callback, closes its loading dialog and ends the session. A GET ends the session on any failing
 * code. answering starts a tiny HTTP server that returns one fixed JSON body, loggedInAs stores a
 * token and im_id and logs the IM in, and assertLoggedOutToLogin checks that all three are cleared
 * and that LoginActivity was started.
 */
package cn.vellalix.ancient.util;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.netease.nimlib.sdk.LocalNim;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.TestSupport;
import cn.vellalix.ancient.activity.CodeLoginFinishActivity;
import cn.vellalix.ancient.activity.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OkgoRequestRulesTest {

    private static BackendServer server;

    @BeforeClass
    public static void backend() {
        server = TestSupport.server();
    }

    /** A server that answers every call with the given envelope, as a real API does for codes the stand-in never sends. */
    private static String answering(String json) throws Exception {
        // Port 0 makes the server bind a free port on the loopback address; the real port is read
        // back when the URL is built.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The "/" context matches every path, so any request gets the same 200 reply with the
        // given JSON as its body.
        http.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // The path is arbitrary because every path gets the same reply.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/any";
    }

    private static void loggedInAs(android.content.Context context, String account) {
        LocalNim.reset();
        // commit() writes synchronously, so the token and im_id are in place before any request
        // reads them.
        context.getSharedPreferences("preferences", 0).edit().putString("token", "stale").putString("im_id", account).commit();
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, "t"));
        TestSupport.settle(50);
        // Confirms the IM login finished, so a later null account shows that the logout happened.
        assertEquals(account, LocalNim.account());
    }

    private static void assertLoggedOutToLogin(android.app.Activity activity) {
        // Reads the token through PreferencesUtil, as the request code does, rather than through
        // the raw preferences.
        assertEquals("", PreferencesUtil.getToken(activity));
        assertEquals("", activity.getSharedPreferences("preferences", 0).getString("im_id", ""));
        assertNull(LocalNim.account());
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postWithoutASessionAsksToLogIn() {
        // The confirm screen is given a sign but no session, so its login button makes a POST with
        // no token.
        CodeLoginFinishActivity activity = Robolectric.buildActivity(CodeLoginFinishActivity.class,
                new android.content.Intent().putExtra("sign", "s" + System.nanoTime())).setup().get();
        activity.findViewById(R.id.tv_login).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录提醒", dialog.getTitleView().getText().toString());
        // The screen stays open behind the reminder; only the positive button leads to
        // LoginActivity.
        assertFalse(activity.isFinishing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postWithAnotherCodeClearsTheSessionBehindTheLoadingDialog() throws Exception {
        // The reply carries code 1005 with null data.
        String url = answering("{\"code\":\"1005\",\"msg\":\"账号已在别处登录\",\"data\":null}");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        loggedInAs(activity, "im-post");
        List<String> failed = new ArrayList<>();
        OkgoCallback callback = new OkgoCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                failed.add("success");
            }

            @Override
            public void onFaildCode(String code, String msg) {
                failed.add(code + " " + msg);
            }
        };
        OkgoRequest.OkgoPostWay(activity, url, null, callback, 2);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The loading dialog's ImageView background is a frame animation that runs while the
        // request is pending.
        AnimationDrawable frames = (AnimationDrawable) ((ImageView) loading.findViewById(R.id.loadingImageView)).getBackground();
        assertTrue(frames.isRunning());
        // a second request while the first loads: each closes its own dialog
        OkgoRequest.OkgoPostWay(activity, url, null, callback, 2);
        Dialog second = ShadowDialog.getLatestDialog();
        // Waits until both callbacks have fired, so both dialogs have had their chance to close.
        TestSupport.waitFor(() -> failed.size() == 2);
        assertFalse(loading.isShowing());
        assertFalse(second.isShowing());
        assertFalse(frames.isRunning());
        // Each request reports the code and message once, which gives two identical entries in the
        // order they were sent.
        assertEquals("[1005 账号已在别处登录, 1005 账号已在别处登录]", failed.toString());
        // One failing reply is enough to clear the token, the im_id and the IM account and to open
        // the login screen.
        assertLoggedOutToLogin(activity);
    }

    @Test
    public void getLogsOutOnAnyCodeButSuccess() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        loggedInAs(activity, "im-get");
        List<String> failed = new ArrayList<>();
        // a stale token: the stand-in answers "1002", which a POST would only ask about
        OkgoRequest.OkgoGetWay(activity, Contacts.user_info, null, new OkgoCallback() {
            @Override
            public void onSuccess(String response, String msg) {
            }

            @Override
            public void onFaildCode(String code, String msg) {
                failed.add(code);
            }
        }, 0);
        TestSupport.waitFor(() -> !failed.isEmpty());
        assertEquals("[1002]", failed.toString());
        // Unlike a POST, the GET clears the session and opens the login screen without first
        // showing a reminder.
        assertLoggedOutToLogin(activity);
    }
}
