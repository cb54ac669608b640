/*
 * Runs the app's web screens under Robolectric against a local backend and calls the native bridge
 * the way a page does, with a request id on each call. Each test then checks the effects: stored
 * values, started screens, dialogs, toasts, and the answers sent back to the page through
 * hybrid.notify. PageScripts records every script any WebView evaluates, so notified can find one
 * request's answer even after later scripts have run. The server starts once for the whole class,
 * and the record is cleared before each test. Round trips through other screens are played by
 * hand: pause and stop the web screen, build the other screen, feed its result back, then start
 * the web screen again.
 */
package cn.vellalix.ancient.Interface;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import cn.vellalix.ancient.MainActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.TestSupport;
import cn.vellalix.ancient.activity.AddressListActivity;
import cn.vellalix.ancient.activity.DailimsgWebViewActivity;
import cn.vellalix.ancient.activity.EditInformationActivity;
import cn.vellalix.ancient.activity.GoToThreeActivity;
import cn.vellalix.ancient.activity.LoginActivity;
import cn.vellalix.ancient.activity.PlayPictureActivity;
import cn.vellalix.ancient.activity.PlayVideoActivity;
import cn.vellalix.ancient.activity.ReportArticlesActivity;
import cn.vellalix.ancient.activity.SetActivity;
import cn.vellalix.ancient.activity.VoiceMessageActivity;
import cn.vellalix.ancient.activity.WebViewActivity;
import cn.vellalix.ancient.util.Base64Utils;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.UIHelper;
import cn.vellalix.ancient.wxapi.WXEntryActivity;
import cn.vellalix.ancient.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's side of the "_jh" bridge, played on the WebView's JavaBridge thread, on the app's own pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeTest.PageScripts.class)
public class BridgeTest {

    /** Keeps every script the app runs in a page (ShadowWebView keeps only the last). */
    @Implements(WebView.class)
    public static class PageScripts extends ShadowWebView {
        /**
         * Static, so one list collects the scripts of every WebView a test creates, in the order
         * they ran.
         */
        static final List<String> run = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            run.add(script);
            // Calling super keeps ShadowWebView's own record of the last script as well.
            super.evaluateJavascript(script, callback);
        }
    }

    private static BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity web;
    private WebView page;

    @BeforeClass
    public static void backend() {
        server = TestSupport.server();
    }

    @Before
    public void clear() {
        // Without this, a test could match a hybrid.notify left by an earlier test under the same
        // request id, such as "r-selectPicture".
        PageScripts.run.clear();
    }

    private void open(String name) {
        // "true" is the full flag. The controller is kept so that tests can pause, stop and
        // restart the screen around other activities.
        controller = TestSupport.openWeb(Contacts.url_official + name, "true");
        web = controller.get();
        page = web.mAgentWeb.getWebCreator().getWebView();
    }

    /** Calls api() as the page does: Base64 JSON, on the WebView's JavaBridge thread. */
    private String api(String method, String params) throws Exception {
        // Request ids take the form "r-" + method, for example "r-getLocalValue", which is what
        // the tests pass to notified.
        return TestSupport.apiFromPage(page, "r-" + method, method, params);
    }

    /** The last hybrid.notify the page got for the request id, decoded, or null. */
    private static String notified(String requestId) {
        // Answers look like hybrid.notify('id','payload'). The payload is what lies between this
        // head and the closing "')", which is two characters, and it is Base64-decoded. The search
        // runs from the newest script back, so the latest answer wins.
        String head = "hybrid.notify('" + requestId + "','";
        for (int i = PageScripts.run.size() - 1; i >= 0; i--) {
            String s = PageScripts.run.get(i);
            if (s.startsWith(head)) return Base64Utils.decodeToString(s.substring(head.length(), s.length() - 2));
        }
        return null;
    }

    /** A new user, logged in as SaveLoginData stores it. */
    private static JsonObject login() {
        return TestSupport.login("token", "no", "nick_name", "thumb", "im_id", "im_token", "mobile", "money");
    }

    private Intent started(Class<?> screen) {
        // getNextStartedActivity consumes the intent, so successive calls check screens in launch
        // order. A screen that was not started leaves null, and getComponent on it throws.
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Puts the pictures in the gallery, picks them all in the picker the page's request opened, and comes back. */
    private void pickPictures(String... names) throws Exception {
        pickPictures(controller, names);
    }

    /** As pickPictures, for the page of this screen. */
    private static void pickPictures(ActivityController<? extends Activity> controller, String... names) throws Exception {
        Activity web = controller.get();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Emptying the folder first keeps the picker's list to exactly the named files, in the
        // given order.
        for (File old : dir.listFiles()) old.delete();
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // Each file holds "bytes of " + its name, so a test can predict the Base64 the
                // page receives.
                out.write(("bytes of " + name).getBytes(StandardCharsets.UTF_8));
            }
        }
        Intent request = shadowOf(web).getNextStartedActivityForResult().intent;
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, request).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The indices follow the picker's view tree: the media list is child 1, and child 0 is
        // clicked to confirm a multiple pick.
        ListView list = (ListView) root.getChildAt(1);
        // A single name is picked with one item click; several names are checked one by one and
        // confirmed together.
        if (names.length == 1) {
            list.performItemClick(null, 0, 0);
        } else {
            for (int i = 0; i < names.length; i++) list.setItemChecked(i, true);
            root.getChildAt(0).performClick();
        }
        TestSupport.settle(300);
        // The web screen is paused and stopped before receiveResult and started after it, in the
        // order a real return from the picker runs.
        controller.pause().stop();
        shadowOf(web).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        controller.start();
    }

    private static void clickRow(RecyclerView rows, int position) {
        // A RecyclerView creates holders only after measure and layout; without them
        // findViewHolderForAdapterPosition returns null.
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void localValuesLiveInThePreferencesFile() throws Exception {
        open("index.html");
        // Answers come Base64-encoded. The stored value lands in the "preferences" file under the
        // given key. After rmLocalValue, a missing key reads back as "".
        assertEquals("true", Base64Utils.decodeToString(api("putLocalValue", "{\"key\":\"cart\",\"value\":\"3\"}")));
        assertEquals("3", app.getSharedPreferences("preferences", 0).getString("cart", null));
        assertEquals("3", Base64Utils.decodeToString(api("getLocalValue", "{\"key\":\"cart\"}")));
        assertEquals("true", Base64Utils.decodeToString(api("rmLocalValue", "{\"key\":\"cart\"}")));
        assertEquals("", Base64Utils.decodeToString(api("getLocalValue", "{\"key\":\"cart\"}")));
    }

    @Test
    public void userProfileOnlyForALoggedInUser() throws Exception {
        open("user_center.html");
        // Before login the bridge returns null, not an encoded empty answer.
        assertNull(api("getUserProfile", "{}"));
        JsonObject user = login();
        JSONObject profile = new JSONObject(Base64Utils.decodeToString(api("getUserProfile", "{}")));
        // Only these four fields are compared with what login stored.
        for (String k : new String[]{"no", "token", "im_id", "mobile"}) assertEquals(user.get(k).getAsString(), profile.getString(k));
    }

    @Test
    public void deviceInfoDescribesAppAndScreen() throws Exception {
        open("index.html");
        JSONObject info = new JSONObject(Base64Utils.decodeToString(api("getDeviceInfo", "{}")));
        assertEquals("Android", info.getString("platform"));
        // The version name is the one TDeviceUtil reads from the package. The screen width must
        // equal the display metrics of this screen.
        assertEquals("1.0.0", info.getString("version_name"));
        assertEquals(String.valueOf(web.getResources().getDisplayMetrics().widthPixels), info.getJSONObject("screen").getString("width"));
        // The unique id is only checked for being non-empty, because its value depends on the
        // build fields of the test device.
        assertFalse(info.getJSONObject("device").getString("unique_id").isEmpty());
    }

    @Test
    public void finishActivityClosesThePage() throws Exception {
        open("index.html");
        api("finishActivity", "{}");
        assertTrue(web.isFinishing());
    }

    @Test
    public void goHomePageFromThePersonalTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);
        WebView personal = TestSupport.personalPage(main);
        open("order.html");
        // The call comes from the personal tab's page, not from the order screen. The asserts
        // require the bridge to switch MainActivity to tab 0 and close the order screen while
        // MainActivity stays open.
        page = personal;
        api("goHomePage", "{}");
        assertEquals(0, bar.getCurrentSelectedPosition());
        assertTrue(web.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void selectUserAddressSendsThePickedAddressBack() throws Exception {
        login();
        // Saves one address for the new user so that the list has a row 0 to click.
        TestSupport.post("addr/save", "addr_name", "林小雨", "addr_mobile", "13900001111", "address", "东四十条1号", "province", "110000", "city", "110100", "county", "110101");
        open("order.html");
        api("selectUserAddress", "{}");
        Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
        // Type "1" is the pick mode. The request goes out through startActivityForResult, so its
        // result comes back to the web screen.
        assertEquals("1", pick.getStringExtra("type"));
        controller.pause().stop();
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, pick).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The rows get an adapter only after the address list has loaded.
        TestSupport.waitFor(() -> rows.getAdapter() != null);
        clickRow(rows, 0);
        shadowOf(web).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        controller.start();
        // The answer is a JSON object carrying the picked address's name, street address and
        // county code.
        JSONObject address = new JSONObject(notified("r-selectUserAddress"));
        assertEquals("林小雨", address.getString("name"));
        assertEquals("东四十条1号", address.getString("address"));
        assertEquals("110101", address.getString("county_code"));
    }

    @Test
    public void mustLoginDialogLeadsToLogin() throws Exception {
        open("goods_details.html");
        api("mustLoginDlg", "{\"title\":\"登录提醒\",\"message\":\"请先登录\"}");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("请先登录", dialog.getContentView().getText().toString());
        // showCustomDialog opens the login screen only for the login label. So this checks that
        // the bridge supplies that confirm label when the page sends only a title and a message.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        started(LoginActivity.class);
        // notified decodes the Base64 "confirm" that showCustomDialog sends.
        assertEquals("confirm", notified("r-mustLoginDlg"));
    }

    @Test
    public void appPay() throws Exception {
        open("order.html");
        // WeChat is not installed here: the served SDK reports no support
        api("appPay", "{\"channel\":\"wechat\",\"signData\":{\"appid\":\"wx1\",\"prepayid\":\"p1\"}}");
        assertEquals("您未安装最新版本微信，不支持微信支付，请安装或升级微信版本", ShadowToast.getTextOfLatestToast());
        api("appPay", "{\"channel\":\"alipay\",\"signData\":\"app_id=1&sign=x\"}");
        // The Alipay answer arrives asynchronously, so the test waits for its notify before
        // asserting on it.
        TestSupport.waitFor(() -> notified("r-appPay") != null);
        assertEquals("{\"status\":\"error\",\"message\":\"支付失败\"}", notified("r-appPay"));
        // the page calls again while Alipay answers: the result still goes to the payment's request
        TestSupport.api(page, "r-pay2", "appPay", "{\"channel\":\"alipay\",\"signData\":\"app_id=1&sign=x\"}");
        TestSupport.api(page, "r-other", "getLocalValue", "{\"key\":\"cart\"}");
        // Only arrival is checked here: the answer must reach r-pay2 even though r-other was sent
        // after it.
        TestSupport.waitFor(() -> notified("r-pay2") != null);
    }

    @Test
    public void weChatPayResultReachesThePage() throws Exception {
        open("order.html");
        // Even with an empty signData the request must stay pending, so that the later WeChat
        // result has a request id to go to.
        api("appPay", "{\"channel\":\"wechat\",\"signData\":{}}");
        PayResp paid = new PayResp();
        // errCode 0 is the success code, and it must become the success JSON below.
        paid.errCode = 0;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, TestSupport.fromWeChat(WXPayEntryActivity.class, paid)).setup().get();
        TestSupport.settle(50);
        // The entry screen finishes itself after passing the result on.
        assertTrue(entry.isFinishing());
        assertEquals("{\"status\":\"success\",\"message\":\"支付成功\"}", notified("r-appPay"));
    }

    @Test
    public void selectPictureDefaultSendsDataUris() throws Exception {
        open("publish.html");
        // getMimeType turns a.png into "png" and b.jpg into "jpeg"; each pass checks only the data
        // URI of its own file.
        for (String name : new String[]{"a.png", "b.jpg"}) {
            api("selectPicture", "{\"min\":\"1\",\"scene\":\"default\"}");
            pickPictures(name);
            // only the current pick goes back to the page
            assertEquals("[\"data:image/" + (name.endsWith("png") ? "png" : "jpeg") + ";base64," + Base64Utils.encodeToString("bytes of " + name) + "\"]",
                    notified("r-selectPicture"));
        }
    }

    @Test
    public void selectPictureHomepageUploadsAndSendsKeys() throws Exception {
        open("user_homepage.html");
        api("selectPicture", "{\"min\":\"1\",\"scene\":\"homepage\",\"meta\":{\"max\":\"2\"}}");
        pickPictures("c.png", "d.jpg");
        TestSupport.waitFor(() -> notified("r-selectPicture") != null);
        JSONArray keys = new JSONArray(notified("r-selectPicture"));
        assertEquals(2, keys.length());
        for (int i = 0; i < 2; i++) {
            // Each key must match the key pattern and also exist among the test server's uploads.
            assertTrue(keys.getString(i), keys.getString(i).matches("app/\\d{8}/\\w{32,33}\\.(png|jpg)"));
            assertTrue(server.uploads().containsKey(keys.getString(i)));
        }
        // The page is also told the screen restarted, and that notice is the last script run.
        assertEquals("hybrid.notify('onRestart')", PageScripts.run.get(PageScripts.run.size() - 1));
    }

    @Test
    public void selectPictureHomepageAnswersABatchWhoseUploadsFail() throws Exception {
        open("user_homepage.html");
        // Opening the screen from the application context makes start add FLAG_ACTIVITY_NEW_TASK,
        // so the intent is read from the application's shadow.
        UIHelper.showdailiWebViewActivity(app, Contacts.shop_dailimsg + "data={}", "true", false, "3", "", "", "");
        ActivityController<DailimsgWebViewActivity> agent = Robolectric.buildActivity(DailimsgWebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        String host = Contacts.aliyuncs;
        String homepage = "{\"min\":\"1\",\"scene\":\"homepage\",\"meta\":{\"max\":\"2\"}}";
        // The same two batches run on the plain web screen and on the agent screen, each through
        // its own WebView.
        for (ActivityController<? extends Activity> screen : Arrays.asList(controller, agent)) {
            WebView on = TestSupport.webView(screen.get().findViewById(android.R.id.content));
            // the upload host can't be reached: the page still hears of the batch
            Contacts.aliyuncs = "http://127.0.0.1:1/";
            try {
                TestSupport.apiFromPage(on, "r-failed", "selectPicture", homepage);
                pickPictures(screen, "e.png", "f.png");
                // A batch whose uploads all fail still gets an answer, and it is an empty array.
                TestSupport.waitFor(() -> "[]".equals(notified("r-failed")));
            } finally {
                Contacts.aliyuncs = host;
            }
            // the next batch answers with its own keys; a dot inside a name is not its extension
            TestSupport.apiFromPage(on, "r-next", "selectPicture", homepage);
            // The key pattern allows only png or jpg, so this name must end up with a .png key.
            pickPictures(screen, "g.2024.png", "h.jpg");
            TestSupport.waitFor(() -> notified("r-next") != null);
            JSONArray keys = new JSONArray(notified("r-next"));
            assertEquals(2, keys.length());
            for (int i = 0; i < 2; i++) {
                assertTrue(keys.getString(i), keys.getString(i).matches("app/\\d{8}/\\w{32,33}\\.(png|jpg)"));
            }
            // Clearing between screens stops the second screen from matching the first screen's
            // answers.
            PageScripts.run.clear();
        }
    }

    @Test
    public void oauth2() throws Exception {
        open("bind.html");
        TestSupport.api(page, "r-oauth2", "oauth2", "{\"app\":\"alipay\",\"auth\":\"apiname=com.alipay.account.auth\"}");
        // another call while Alipay answers does not take the answer
        TestSupport.api(page, "r-other", "getLocalValue", "{\"key\":\"cart\"}");
        TestSupport.waitFor(() -> notified("r-oauth2") != null);
        // The Alipay auth answer must reach r-oauth2 even though a getLocalValue call came in
        // later.
        assertEquals("{\"key\":\"400\"}", notified("r-oauth2"));
        PageScripts.run.clear();
        api("oauth2", "{\"app\":\"wechat\",\"auth\":\"\"}");
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wxcode-7";
        resp.state = "wx_auth2";
        // The WeChat entry screen gets the auth response and passes its code to the pending oauth2
        // request, even after the not-installed toast.
        Robolectric.buildActivity(WXEntryActivity.class, TestSupport.fromWeChat(WXEntryActivity.class, resp)).setup();
        TestSupport.settle(50);
        assertEquals("{\"code\":\"wxcode-7\"}", notified("r-oauth2"));
    }

    @Test
    public void popFindAlterSendsTheChosenItem() throws Exception {
        open("discover.html");
        api("popFindAlter", "{\"title\":\"操作\",\"list\":[\"举报\",\"屏蔽\"]}");
        // Clicking row 1 sends back the text of the second list entry.
        clickRow(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView(), 1);
        assertEquals("屏蔽", notified("r-popFindAlter"));
    }

    @Test
    public void scanQRCodeOnlyEchoesTheType() throws Exception {
        open("index.html");
        // scanQRCode returns the type as it is, not Base64-encoded, and opens no screen.
        assertEquals("qr", api("scanQRCode", "{\"type\":\"qr\"}"));
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void goToThreeAppOpensTheLauncher() throws Exception {
        open("index.html");
        api("goToThreeApp", "{\"appId\":\"com.example.shop\"}");
        assertEquals("com.example.shop", started(GoToThreeActivity.class).getStringExtra("appId"));
    }

    private String route(String uri, String meta) throws Exception {
        // Every route is a push with full "true". meta is inserted into the text as it is, so it
        // must be a JSON object.
        return api("nativeActivity", "{\"mode\":\"push\",\"uri\":\"" + uri + "\",\"full\":\"true\",\"meta\":" + meta + "}");
    }

    @Test
    public void nativeRoutesOpenTheirScreens() throws Exception {
        open("user_center.html");
        route("native://user/login", "{}");
        started(LoginActivity.class);
        String back = route("native://user/address?from=center", "{}");
        assertEquals("0", started(AddressListActivity.class).getStringExtra("type"));
        // The push for the address screen answers at once, with finish mode, select "false" and
        // the uri without its query.
        assertEquals("{\"mode\":\"finish\",\"uri\":\"native://user/address\",\"meta\":{\"select\":\"false\"}}", Base64Utils.decodeToString(back));
        route("native://app/setting", "{}");
        started(SetActivity.class);
        route("native://user/profile/edit", "{}");
        started(EditInformationActivity.class);
        route("native://user/infom", "{\"relation\":\"2\",\"user_no\":\"20001\",\"fid\":\"77\"}");
        Intent report = started(ReportArticlesActivity.class);
        assertEquals("2/20001/77", report.getStringExtra("relation") + "/" + report.getStringExtra("user_no") + "/" + report.getStringExtra("fid"));
        route("native://media/Message", "{}");
        started(VoiceMessageActivity.class);
        // A uri that is not a native route, such as Contacts.vip_level, opens WebViewActivity with
        // the uri unchanged.
        route(Contacts.vip_level, "{}");
        assertEquals(Contacts.vip_level, started(WebViewActivity.class).getStringExtra("uri"));
        // a relative uri has no scheme: a web page too
        route("goods.html", "{}");
        assertEquals("goods.html", started(WebViewActivity.class).getStringExtra("uri"));
    }

    @Test
    public void mediaRoutesShowPictureAndVideo() throws Exception {
        open("user_homepage.html");
        route("native://media/image", "{\"scene\":\"homepage\",\"index\":1,\"data\":[{\"id\":\"a\",\"url\":\"http://x/a.jpg\"},{\"id\":\"b\",\"url\":\"http://x/b.jpg\"}]}");
        Intent pictures = started(PlayPictureActivity.class);
        // The ids come from each item's id and the index passes through unchanged, which gives
        // "[a, b] 1".
        assertEquals("[a, b] 1", pictures.getStringArrayListExtra("ids") + " " + pictures.getIntExtra("index", -1));
        // In the "default" scene the data is plain URLs with no ids.
        route("native://media/image", "{\"scene\":\"default\",\"index\":0,\"data\":[\"http://x/c.jpg\"]}");
        assertEquals("default", started(PlayPictureActivity.class).getStringExtra("scene"));
        route("native://media/video", "{\"url\":\"http://x/v.mp4\",\"auto\":\"true\"}");
        Intent video = started(PlayVideoActivity.class);
        assertEquals("http://x/v.mp4 true", video.getStringExtra("url") + " " + video.getStringExtra("auto"));
    }

    @Test
    public void imTalkRouteOpensTheChat() throws Exception {
        open("goods_details.html");
        route("native://user/im/talk", "{\"scene\":\"default\",\"im_id\":\"im_20001\",\"nick_name\":\"阿青\"}");
        Intent chat = started(P2PMessageActivity.class);
        assertEquals("im_20001 阿青", chat.getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT) + " " + chat.getStringExtra(P2PMessageActivity.EXTRA_NICK));
        // MainActivity shows the IM tab when the user comes back
        assertEquals(1, app.getSharedPreferences("setting", 0).getInt("indexView", -1));
        // extra is a JSON string nested inside the JSON, hence the double escaping.
        route("native://user/im/talk", "{\"scene\":\"shopDetail\",\"im_id\":\"im_20002\",\"nick_name\":\"店主\",\"extra\":"
                + "\"{\\\"goods_name\\\":\\\"青瓷碗\\\",\\\"goods_id\\\":\\\"9\\\",\\\"price\\\":\\\"88\\\",\\\"sale_id\\\":\\\"20002\\\"}\"}");
        assertEquals("im_20002", started(P2PMessageActivity.class).getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT));
        // no nick name: the chat opens all the same
        route("native://user/im/talk", "{\"scene\":\"default\",\"im_id\":\"im_20003\"}");
        assertEquals("im_20003", started(P2PMessageActivity.class).getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT));
    }

    @Test
    public void shareRouteReportsNoShareClient() throws Exception {
        open("goods_details.html");
        route("native://app/share", "{\"link\":\"https://web.app.example/g.html\",\"title\":\"青瓷\",\"logo\":\"https://web.app.example/l.png\",\"description\":\"好物\"}");
        // No share app is installed in the test environment, so the share SDK's error text appears
        // as a toast.
        assertEquals("错误码：2008 错误信息：没有安装应用", ShadowToast.getTextOfLatestToast());
    }
}
