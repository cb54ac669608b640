package cn.vellalix.ancient;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelectorActivity;
import com.lzy.okgo.OkGo;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.BackendServer;
import cn.vellalix.ancient.Interface.AndroidInterfaceWeb;
import cn.vellalix.ancient.activity.WebViewActivity;
import cn.vellalix.ancient.login.SaveLoginData;
import cn.vellalix.ancient.util.Base64Utils;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.UIHelper;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;

/** Shared by the tests: the backend stand-in and its users, the web bridge, the screens' views and the main looper. */
public final class TestSupport {

    /** The keys SaveLoginData stores in "preferences" from a login reply's data. */
    public static final String[] SAVED = {"token", "no", "vip", "role", "nick_name", "money", "thumb", "im_id", "im_token", "mobile"};

    private static final AtomicLong MOBILES = new AtomicLong(Math.floorMod(System.nanoTime(), 1_000_000_000L));
    private static final OkHttpClient HTTP = new OkHttpClient();

    private TestSupport() {
    }

    // ---------------------------------------------------------------- backend and users

    /** The backend stand-in, started once per class loader; Contacts points at it. */
    public static BackendServer server() {
        return BackendServer.start();
    }

    /** The app's "preferences" file, where the session lives. */
    public static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0);
    }

    /** A mobile no user of this run has. */
    public static String freshMobile() {
        return "13" + String.format("%09d", MOBILES.getAndIncrement() % 1_000_000_000L);
    }

    /** Posts the form (name, value, ...) to the stand-in's api/path as the stored user (Bearer token); returns the reply's body. */
    public static String post(String path, String... form) {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request.Builder request = new Request.Builder().url(server().url() + "api/" + path).post(body.build());
        String token = preferences().getString("token", "");
        if (!token.isEmpty()) request.header("Authorization", "Bearer " + token);
        try {
            return HTTP.newCall(request.build()).execute().body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The data object of a reply's body, or null when it has none. */
    public static JsonObject data(String reply) {
        JsonElement data = JsonParser.parseString(reply).getAsJsonObject().get("data");
        return data != null && data.isJsonObject() ? data.getAsJsonObject() : null;
    }

    /** The last of what the app sent to the stand-in of this kind ("feedback", "report", "article" or "scan"). */
    public static JsonObject lastReceived(String kind) {
        List<JsonObject> received = server().received(kind);
        return received.get(received.size() - 1);
    }

    /** Stores these keys of a login reply's data in "preferences" (as SaveLoginData stores them); returns data. */
    public static JsonObject store(JsonObject data, String... keys) {
        SharedPreferences.Editor editor = preferences().edit();
        for (String key : keys) editor.putString(key, data.get(key).getAsString());
        editor.commit();
        return data;
    }

    /** Logs the mobile in by SMS (auth/sms, auth/login) and stores these keys of the reply's data; returns the data. */
    public static JsonObject loginAs(String mobile, String... keys) {
        post("auth/sms", "mobile", mobile);
        return store(data(post("auth/login", "mobile", mobile, "code", server().smsCode(mobile))), keys);
    }

    /** A fresh user logged in by SMS, these keys of the reply's data stored; returns the data. */
    public static JsonObject login(String... keys) {
        return loginAs(freshMobile(), keys);
    }

    /** A fresh user logged in as the login screen does: the stand-in's reply handed to SaveLoginData; returns its data. */
    public static JsonObject loginThroughApp() {
        String mobile = freshMobile();
        post("auth/sms", "mobile", mobile);
        String reply = post("auth/login", "mobile", mobile, "code", server().smsCode(mobile));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SaveLoginData.getInstance(screen).LoginData(screen, reply);
        return data(reply);
    }

    // ---------------------------------------------------------------- the web bridge

    /** Calls the page's "_jh" bridge as a page does, api(Base64 JSON {"RequestId","MethodName","Params"}), on this thread; returns its answer. */
    public static String api(WebView page, String requestId, String method, String params) {
        return bridge(page).api(request(requestId, method, params));
    }

    /** As api, but from a thread named JavaBridge as a WebView calls it; then runs the main looper 50 ms. */
    public static String apiFromPage(WebView page, String requestId, String method, String params) throws InterruptedException {
        AndroidInterfaceWeb bridge = bridge(page);
        String request = request(requestId, method, params);
        Object[] out = new Object[2];
        Thread thread = new Thread(() -> {
            try {
                out[0] = bridge.api(request);
            } catch (Throwable t) {
                out[1] = t;
            }
        }, "JavaBridge");
        thread.start();
        thread.join();
        if (out[1] != null) throw new AssertionError(out[1]);
        settle(50);
        return (String) out[0];
    }

    private static AndroidInterfaceWeb bridge(WebView page) {
        return (AndroidInterfaceWeb) Shadows.shadowOf(page).getJavascriptInterface("_jh");
    }

    private static String request(String requestId, String method, String params) {
        return Base64Utils.encodeToString("{\"RequestId\":\"" + requestId + "\",\"MethodName\":\"" + method + "\",\"Params\":" + params + "}");
    }

    /** What a web page (WebViewActivity on Contacts.HomeWeb) starts when it calls nativeActivity with these Params. */
    public static Intent startedByWebPage(String params) {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("uri", Contacts.HomeWeb).putExtra("full", "true")).setup().get();
        api(web.mAgentWeb.getWebCreator().getWebView(), "1", "nativeActivity", params);
        return Shadows.shadowOf(web).getNextStartedActivity();
    }

    /** What the "我的" tab's page of main starts when it calls nativeActivity with these Params. */
    public static Intent startedByPersonalPage(MainActivity main, String requestId, String params) {
        api(personalPage(main), requestId, "nativeActivity", params);
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    /** What the "我的" page's nativeActivity call for uri, with this meta, opens. */
    public static Intent route(String uri, String meta) {
        return startedByPersonalPage(Robolectric.buildActivity(MainActivity.class).setup().get(), "1",
                "{\"mode\":\"\",\"uri\":\"" + uri + "\",\"meta\":" + meta + ",\"full\":\"true\"}");
    }

    /** Shows the "我的" tab of main and returns its page. */
    public static WebView personalPage(MainActivity main) {
        showTab(main, 4);
        return webView(main.findViewById(R.id.fl_content));
    }

    /** Opens the uri in a WebViewActivity as UIHelper.showWebViewActivity does; full "true" puts the page under the status bar. */
    public static ActivityController<WebViewActivity> openWeb(String uri, String full) {
        Application app = RuntimeEnvironment.getApplication();
        UIHelper.showWebViewActivity(app, uri, full);
        return Robolectric.buildActivity(WebViewActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup();
    }

    /** The intent WeChat answers with to the app's entry activity (resp's bundle and command type), as the served SDK checks it. */
    public static Intent fromWeChat(Class<? extends Activity> entry, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + app.getString(R.string.wx_app_id);
        return new Intent(app, entry).putExtras(bundle).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 0x27000D00)
                .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_wxapi_command_type", resp.getType())
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"));
    }

    // ---------------------------------------------------------------- screens and views

    /** Selects the bottom bar's tab, runs the main looper 100 ms and returns the fragment shown. */
    public static Fragment showTab(MainActivity main, int tab) {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(tab);
        settle(100);
        return shownFragment(main);
    }

    /** The first fragment of main that is shown, or null. */
    public static Fragment shownFragment(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden() && fragment.getView() != null) return fragment;
        }
        return null;
    }

    /** Builds the activity from started next, which must be of the type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The first view under root (root first, then depth first) that matches, or null. */
    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** The first TextView under root that shows exactly text, or null. */
    public static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The first shown WebView under root, or null. */
    public static WebView webView(View root) {
        return (WebView) find(root, v -> v instanceof WebView && v.isShown());
    }

    /** The texts of the TextViews under root, in order; with visibleOnly, only those of VISIBLE views down from root. */
    public static List<String> texts(View root, boolean visibleOnly) {
        List<String> out = new ArrayList<>();
        if (visibleOnly && root.getVisibility() != View.VISIBLE) return out;
        if (root instanceof TextView) out.add(((TextView) root).getText().toString());
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) root).getChildAt(i), visibleOnly));
        }
        return out;
    }

    /** The visible texts under root, in order. */
    public static List<String> texts(View root) {
        return texts(root, true);
    }

    /** The text of the TextView id of the activity. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the TextView id under view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts of these TextViews of the activity, joined by "|". */
    public static String texts(Activity activity, int... ids) {
        StringBuilder all = new StringBuilder();
        for (int id : ids) all.append(all.length() == 0 ? "" : "|").append(text(activity, id));
        return all.toString();
    }

    /** The resource the image view's drawable was made from. */
    public static int drawableRes(ImageView view) {
        return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Types the text one character at a time, as the keyboard does. */
    public static void type(EditText field, String text) {
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
    }

    /** Measures and lays out the list at 1080x1920, so that its rows exist; returns it. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    // ---------------------------------------------------------------- the gallery and uploads

    /** Pictures in the device gallery (each file holds its name), newest first in the picker. */
    public static void galleryPictures(String... names) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i] + ".png");
            Files.write(f.toPath(), names[i].getBytes(StandardCharsets.UTF_8));
            f.setLastModified(1_600_000_000_000L - i * 1000L);
        }
    }

    /** Taps the screen's grid add tile, then 相册, then picks these gallery rows and returns them to the screen. */
    public static void pickFromGallery(Activity screen, int... rows) {
        RecyclerView grid = screen.findViewById(R.id.recyclerview_goods);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.rl_album).performClick();
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        PictureSelectorActivity gallery = Robolectric.buildActivity(PictureSelectorActivity.class, picker.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        for (int row : rows) list.performItemClick(null, row, row);
        root.getChildAt(0).performClick();
        Shadows.shadowOf(screen).receiveResult(picker.intent, Shadows.shadowOf(gallery).getResultCode(), Shadows.shadowOf(gallery).getResultIntent());
    }

    /** The content of each uploaded key (or {"key"} entry), in order. */
    public static List<String> uploaded(Iterable<JsonElement> keys) {
        List<String> out = new ArrayList<>();
        for (JsonElement k : keys) {
            String key = k.isJsonObject() ? k.getAsJsonObject().get("key").getAsString() : k.getAsString();
            out.add(new String(server().uploads().get(key), StandardCharsets.UTF_8));
        }
        return out;
    }

    // ---------------------------------------------------------------- the main looper

    /** Runs the main looper until the condition holds; fails after five seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    /** Runs the main looper for the given time, so that pending replies arrive. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    /** Moves the main looper's clock on by millis (not real time), running what falls due. */
    public static void later(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Steps that a test runs while the network is changed. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Runs steps with every OkGo request passing through interceptor, then puts the plain client back. */
    public static void throughNetwork(Interceptor interceptor, Steps steps) throws Exception {
        Field client = OkGo.class.getDeclaredField("client");
        client.setAccessible(true);
        OkHttpClient plain = OkGo.getOkHttpClient();
        client.set(null, plain.newBuilder().addInterceptor(interceptor).build());
        try {
            steps.run();
        } finally {
            client.set(null, plain);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
