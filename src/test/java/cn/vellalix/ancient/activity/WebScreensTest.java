/*
 * Robolectric tests that open each screen hosting H5 pages the way the app does, then check the
 * URL put into its WebView, whether the "_jh" JavaScript interface is attached, and which
 * hybrid.notify scripts reach the page. The shared test backend is started once per class, and
 * screens are built through TestSupport.openWeb, UIHelper launch methods or
 * Robolectric.buildActivity. Robolectric does not really load pages, so the tests call the
 * WebViewClient callbacks by hand. They then read what ShadowWebView recorded: the last loaded
 * URL, the last evaluated script and the registered interfaces.
 */
package cn.vellalix.ancient.activity;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mob.moblink.Scene;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import cn.vellalix.ancient.MainActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.TestSupport;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.UIHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that host the H5 pages, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * Context that UIHelper starts screens from; the started intent is then read back with
     * shadowOf(app).getNextStartedActivity() and used to build the screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        // Runs once before any test in the class, so every screen opened below talks to the same
        // backend.
        TestSupport.server();
    }

    /** The WebView AgentWeb put into the page's ll_webview. */
    private static WebView pageIn(View screen) {
        // Relies on the WebView sitting at index 0 inside the first child of ll_webview; any other
        // nesting makes one of the casts throw ClassCastException.
        return (WebView) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.ll_webview)).getChildAt(0)).getChildAt(0);
    }

    private static String lastScript(WebView page) {
        // Gives the most recent script passed to evaluateJavascript. Tests evaluate "" first to
        // reset it, so a later check shows whether a new notify was sent.
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    @Test
    public void webViewActivityShowsThePage() {
        // The second argument "false" is the full-screen flag; the "true" case at the end of the
        // test gets no top margin.
        ActivityController<WebViewActivity> controller = TestSupport.openWeb(Contacts.vip_level, "false");
        WebViewActivity web = controller.get();
        WebView page = web.mAgentWeb.getWebCreator().getWebView();
        assertEquals(Contacts.vip_level, shadowOf(page).getLastLoadedUrl());
        // "false" keeps the page below the status bar
        int statusBar = web.getResources().getDimensionPixelSize(web.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusBar > 0);
        assertEquals(statusBar, ((LinearLayout.LayoutParams) web.findViewById(R.id.ll_webview).getLayoutParams()).topMargin);
        View loading = web.findViewById(R.id.rl_loading_gif);
        // Calling onPageStarted directly stands in for a real load and must show the loading gif;
        // onPageFinished must hide it again.
        shadowOf(page).getWebViewClient().onPageStarted(page, Contacts.vip_level, null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(page).getWebViewClient().onPageFinished(page, Contacts.vip_level);
        assertEquals(View.GONE, loading.getVisibility());
        // the page hears every start and stop
        assertEquals("hybrid.notify('onRestart')", lastScript(page));
        // Before this, the last script was onRestart, sent while the screen was set up; pausing
        // and stopping must replace it with onStop.
        controller.pause().stop();
        assertEquals("hybrid.notify('onStop')", lastScript(page));
        // a closed page hears no more events
        controller.destroy();
        // Destroying the screen has to unregister it from the default EventBus, or a dead screen
        // would keep receiving events.
        assertFalse(EventBus.getDefault().isRegistered(web));

        // A second screen opened with "true" keeps a top margin of 0, so its page runs under the
        // status bar.
        WebViewActivity full = TestSupport.openWeb(Contacts.vip_level, "true").get();
        assertEquals(0, ((LinearLayout.LayoutParams) full.findViewById(R.id.ll_webview).getLayoutParams()).topMargin);
    }

    @Test
    public void sceneLinkOpensItsGoodsPage() {
        // MobLink starts the screen without extras, then hands over the link's scene
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent()).setup().get();
        // The scene's startPage and goodsId together must produce Contacts.shopmsg followed by
        // "88", and the page loaded from a scene also gets the bridge.
        Scene scene = new Scene();
        scene.params.put("startPage", "goods_details.html?data=");
        scene.params.put("goodsId", "88");
        web.onReturnSceneData(scene);
        WebView page = web.mAgentWeb.getWebCreator().getWebView();
        assertEquals(Contacts.shopmsg + "88", shadowOf(page).getLastLoadedUrl());
        assertNotNull(shadowOf(page).getJavascriptInterface("_jh"));
    }

    @Test
    public void bridgeOnlyOnTheAppsOwnHosts() {
        // A page on the app's own pages gets the bridge from the start.
        WebView own = TestSupport.openWeb(Contacts.testUrl + "home.html", "true").get().mAgentWeb.getWebCreator().getWebView();
        ShadowWebView shadow = shadowOf(own);
        assertNotNull(shadow.getJavascriptInterface("_jh"));
        // a link to another site loads without the bridge; back on the app's pages it returns
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(own, "https://other.example/x.html"));
        assertEquals("https://other.example/x.html", shadow.getLastLoadedUrl());
        assertNull(shadow.getJavascriptInterface("_jh"));
        // Navigating back to an app page, even with a query, puts the bridge back.
        shadow.getWebViewClient().shouldOverrideUrlLoading(own, Contacts.search + "?q=瓷");
        assertNotNull(shadow.getJavascriptInterface("_jh"));
        // This host only begins with web.app.example and belongs to another domain, so a matching
        // prefix alone must not earn the bridge.
        WebView other = TestSupport.openWeb("https://web.app.example.evil.example/", "true").get().mAgentWeb.getWebCreator().getWebView();
        assertNull(shadowOf(other).getJavascriptInterface("_jh"));
    }

    @Test
    public void loadWebViewShowsTitleAndPageWithoutBridge() {
        // The title given to UIHelper must appear in tv_title of the screen built from the intent
        // it started.
        UIHelper.showLoadWebViewActivity(app, Contacts.user_use_protocol, "用户使用协议");
        LoadWebViewActivity screen = Robolectric.buildActivity(LoadWebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("用户使用协议", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        WebView page = screen.mAgentWeb.getWebCreator().getWebView();
        assertEquals(Contacts.user_use_protocol, shadowOf(page).getLastLoadedUrl());
        // This screen never attaches the bridge, even for an app page.
        assertNull(shadowOf(page).getJavascriptInterface("_jh"));
    }

    @Test
    public void agentGoodsPageHostsTheBridge() {
        // The goods data is appended as a JSON query value to Contacts.shop_dailimsg, and the
        // WebView must load this string unchanged.
        String uri = Contacts.shop_dailimsg + "data={\"id\":\"3\",\"no\":\"\",\"saleId\":\"\"}";
        UIHelper.showdailiWebViewActivity(app, uri, "true", false, "3", "青瓷碗", "http://x/g.jpg", "88");
        ActivityController<DailimsgWebViewActivity> controller = Robolectric.buildActivity(DailimsgWebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        DailimsgWebViewActivity screen = controller.get();
        // With these launch arguments, tvdaili is shown and lldaili is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvdaili).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lldaili).getVisibility());
        WebView page = screen.mAgentWeb.getWebCreator().getWebView();
        assertEquals(uri, shadowOf(page).getLastLoadedUrl());
        assertNotNull(shadowOf(page).getJavascriptInterface("_jh"));
        // Like WebViewActivity, this screen sends onRestart during setup and unregisters from
        // EventBus on destroy.
        assertEquals("hybrid.notify('onRestart')", lastScript(page));
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(screen));
    }

    @Test
    public void findTabShowsTheFourDiscoverPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 3 of the bottom bar is the find tab; showTab returns its fragment.
        Fragment find = TestSupport.showTab(main, 3);
        // The first child of the tab layout holds one view per tab, so index 3 is the fourth tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) find.getView().findViewById(R.id.tablayout)).getChildAt(0);
        assertEquals("公告", ((TextView) tabs.getChildAt(3)).getText().toString());
        // The pager opens on its second page, not the first.
        assertEquals(1, ((ViewPager) find.getView().findViewById(R.id.vp)).getCurrentItem());
        String[] urls = {Contacts.discover_follow, Contacts.discover_recommend, Contacts.discover_newest, Contacts.discover_notice};
        WebView[] pages = new WebView[4];
        for (Fragment item : find.getChildFragmentManager().getFragments()) {
            // Each child page carries "param2" from "5" to "8", and subtracting 5 gives its slot.
            // For example, "6" gives 1, which is discover_recommend. The loop fills all four slots
            // only if the child fragment manager already holds all four pages.
            int i = Integer.parseInt(item.getArguments().getString("param2")) - 5;
            pages[i] = pageIn(item.getView());
            assertEquals(urls[i], shadowOf(pages[i]).getLastLoadedUrl());
            assertNotNull(shadowOf(pages[i]).getJavascriptInterface("_jh"));
        }
        // 关注 asks a logged-out user to log in; the page's "notify" hides or shows the bar
        View follow = (View) pages[0].getParent().getParent().getParent();
        View bar = follow.findViewById(R.id.ll_login);
        assertEquals(View.VISIBLE, bar.getVisibility());
        follow.findViewById(R.id.tv_login).performClick();
        // Tapping tv_login on the bar must start LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The page calling "notify" with code 1000 hides the login bar, and code 1002 shows it
        // again.
        TestSupport.apiFromPage(pages[0], "r1", "notify", "{\"code\":\"1000\"}");
        assertEquals(View.GONE, bar.getVisibility());
        TestSupport.apiFromPage(pages[0], "r1", "notify", "{\"code\":\"1002\"}");
        assertEquals(View.VISIBLE, bar.getVisibility());
        // coming back to a tab tells its page; a first visit does not
        for (WebView page : pages) page.evaluateJavascript("", null);
        tabs.getChildAt(0).performClick();
        TestSupport.settle(50);
        // Tab 0 had not been shown before, so its page still holds the empty script.
        assertEquals("", lastScript(pages[0]));
        tabs.getChildAt(1).performClick();
        TestSupport.settle(50);
        // Tab 1 was the starting page, so coming back to it sends onRestart.
        assertEquals("hybrid.notify('onRestart')", lastScript(pages[1]));
        // a link to another site loads without the bridge
        shadowOf(pages[1]).getWebViewClient().shouldOverrideUrlLoading(pages[1], "https://other.example/x.html");
        assertNull(shadowOf(pages[1]).getJavascriptInterface("_jh"));
    }

    @Test
    public void personalTabShowsUserCenter() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Index 4 of the bottom bar is the personal tab, and its page loads Contacts.PersonalWeb
        // with the bridge.
        WebView page = pageIn(TestSupport.showTab(controller.get(), 4).getView());
        assertEquals(Contacts.PersonalWeb, shadowOf(page).getLastLoadedUrl());
        assertNotNull(shadowOf(page).getJavascriptInterface("_jh"));
        TestSupport.showTab(controller.get(), 0);
        // Clears the last script while another tab is shown, so the onRestart checked next must
        // come from re-showing tab 4.
        page.evaluateJavascript("", null);
        // showing the tab again (event 19) tells the page
        TestSupport.showTab(controller.get(), 4);
        assertEquals("hybrid.notify('onRestart')", lastScript(page));
        // Stopping the whole activity also reaches this tab's page as onStop.
        controller.pause().stop();
        assertEquals("hybrid.notify('onStop')", lastScript(page));
        // a link to another site loads without the bridge; back on the app's pages it returns
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/x.html");
        assertNull(shadowOf(page).getJavascriptInterface("_jh"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Contacts.PersonalWeb);
        assertNotNull(shadowOf(page).getJavascriptInterface("_jh"));
    }
}
