/*
 * Robolectric tests for the Home tab of MainActivity against the shared test backend. They cover
 * the banner ads, the feature shortcuts, scan-result routing, the location permission dialog, the
 * publish menu of the middle bottom tab, and the bar and header appearance. Preferences are
 * cleared before each test, so every test starts logged out and logs in through TestSupport.login
 * where it needs a user. Most checks go through openedUri(), which takes the next started intent
 * and requires it to be a full-screen WebViewActivity.
 */
package cn.vellalix.ancient.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.luck.picture.lib.config.PictureMimeType;
import com.yanzhenjie.permission.PermissionActivity;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import cn.vellalix.ancient.MainActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.TestSupport;
import cn.vellalix.ancient.activity.CodeLoginFinishActivity;
import cn.vellalix.ancient.activity.ReleaseDynamicsActivity;
import cn.vellalix.ancient.activity.ReleaseGoodsActivity;
import cn.vellalix.ancient.activity.WebViewActivity;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.PopupMenuUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Home tab of MainActivity: banner, feature entries, scan, location dialog, "+" menu, bar. */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

    private MainActivity activity;
    private ShadowActivity shadow;

    @BeforeClass
    public static void backend() {
        TestSupport.server();
    }

    @Before
    public void logOut() {
        // commit() writes synchronously, so the cleared login is in place before the activity
        // reads it.
        TestSupport.preferences().edit().clear().commit();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = Shadows.shadowOf(activity);
        // Gives the network replies and layout time to arrive before the first assertion.
        TestSupport.settle(100);
    }

    private static ShadowApplication app() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String openedUri() {
        // Each call consumes one started intent, so calls must match the taps one for one.
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("true", intent.getStringExtra("full"));
        return intent.getStringExtra("uri");
    }

    @Test
    public void bannerShowsTheAdsAndOpensEachAdsPage() {
        start();
        Banner banner = (Banner) view(R.id.banner);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        TestSupport.settle(100);
        // The banner height follows its width at a fixed ratio, truncated by the int cast; for
        // example, a width of 1000 gives 604.
        assertEquals((int) (banner.getWidth() / 1.654867256637168), banner.getLayoutParams().height);
        String[] pages = {Contacts.good_ranking,
                Contacts.goods_details + "?data={\"id\":\"4\",\"no\":\"\",\"saleId\":\"10005\"}",
                Contacts.user_homepage + "10002", "https://web.app.example/home.html"};
        for (int i = 0; i < pages.length; i++) {
            // No smooth scroll, so the pager's scroll position lands on the page at once.
            pager.setCurrentItem(i, false);
            TestSupport.settle(50);
            for (int c = 0; c < pager.getChildCount(); c++) {
                // Only the child whose left edge equals the pager's scroll offset is on screen, so
                // exactly the shown ad gets the tap.
                if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                    pager.getChildAt(c).performClick();
                }
            }
            assertEquals(pages[i], openedUri());
        }
    }

    @Test
    public void featureEntriesOpenTheirPages() {
        start();
        // ll_05 is left out because it opens the scanner, which the scan tests cover.
        int[] ids = {R.id.ll_01, R.id.ll_02, R.id.ll_03, R.id.ll_04, R.id.ll_06, R.id.ll_search};
        String[] pages = {Contacts.classification, Contacts.saler_talent, Contacts.nabob_ranking,
                Contacts.good_ranking, Contacts.leave_msg_ranking, Contacts.search};
        for (int i = 0; i < ids.length; i++) {
            view(ids[i]).performClick();
            assertEquals(pages[i], openedUri());
        }
    }

    /** Taps "扫一扫" and hands back what the scanner read. */
    private void scan(String text) {
        view(R.id.ll_05).performClick();
        Intent capture = shadow.getNextStartedActivity();
        // The scanner is matched by class name string, and only its intent is used to return a
        // result.
        assertEquals("com.yzq.zxinglibrary.android.CaptureActivity", capture.getComponent().getClassName());
        // The scanner's reply is simulated as RESULT_OK carrying the read text in "codedContent".
        shadow.receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("codedContent", text));
        TestSupport.settle(50);
    }

    @Test
    public void scanOpensTheScannedGoodsPage() {
        // With both permissions granted, tapping the entry goes straight to the scanner, with no
        // permission screen.
        app().grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        start();
        // Text after the "goods:" prefix is opened as the page URL unchanged.
        scan("goods:https://web.app.example/goods_details.html?id=7");
        assertEquals("https://web.app.example/goods_details.html?id=7", openedUri());
    }

    @Test
    public void scanRoutesOfficialAndLoginCodesOnlyForAUserAndRefusesOthers() throws IOException {
        app().grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        start();
        String official = "https://web.app.example/official?from&code=K7Q2&id=31&t=gyh";
        scan(official);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Logged out, an official code shows a dialog asking the user to log in first.
        assertEquals("检测您还未登录系统，请先登录", dialog.getContentView().getText().toString());
        dialog.dismiss();
        scan("login:10001-abc123");
        Dialog again = ShadowDialog.getLatestDialog();
        // A login code also shows a new dialog while logged out, and nothing is started.
        assertTrue(again != dialog && again.isShowing());
        assertNull(shadow.getNextStartedActivity());

        TestSupport.login("token");
        scan(official);
        // Logged in, the id and code query values build the URL: id 31 and code K7Q2 give
        // url_official followed by "31.html?code=K7Q2".
        assertEquals(Contacts.url_official + "31.html?code=K7Q2", openedUri());
        scan("login:10001-abc123");
        Intent confirm = shadow.getNextStartedActivity();
        assertEquals(CodeLoginFinishActivity.class.getName(), confirm.getComponent().getClassName());
        // In "login:10001-abc123", the part after "-" is passed on as the "sign" extra.
        assertEquals("abc123", confirm.getStringExtra("sign"));
        scan("login:abc123");
        assertEquals("无法识别此图片，请重试", ShadowToast.getTextOfLatestToast());
        // Resetting toasts keeps the next check from passing on the previous toast.
        ShadowToast.reset();
        scan("shop:12");
        assertEquals("无法识别此图片，请重试", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        scan("hello");
        assertEquals("无法识别此图片，请重试", ShadowToast.getTextOfLatestToast());
        // None of the unrecognised texts starts a screen.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void scanWithTheCameraRefusedOpensTheAppSettings() {
        // No permission is granted, so tapping scan starts AndPermission's PermissionActivity,
        // which must be declared in the manifest to resolve.
        start();
        view(R.id.ll_05).performClick();
        Intent ask = shadow.getNextStartedActivity();
        assertNotNull(activity.getPackageManager().resolveActivity(ask, 0));
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(asking).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        // Both requested permissions are refused.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // AndPermission checks again 250 ms later
        TestSupport.later(300);
        Intent settings = shadow.getNextStartedActivity();
        // A repeated permission request may come before the settings intent; it is skipped so the
        // check lands on the settings page.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(settings.getAction())) {
            settings = shadow.getNextStartedActivity();
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opened is the one for this app's own package, and a toast explains why
        // scanning stopped.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals("没有权限无法扫描呦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedLocationShowsTheRequestDialogThatAsksAgain() {
        start();
        // Location permission was not granted, so the request dialog is already showing after
        // start.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_lon).getVisibility());
        TextView confirm = dialog.findViewById(R.id.tv_confirm);
        assertEquals("去开启", confirm.getText().toString());
        confirm.performClick();
        assertFalse(dialog.isShowing());
        // The grantor screen is started from the application rather than the activity, so it is
        // read from the application's shadow.
        Intent ask = app().getNextStartedActivity();
        assertEquals("com.github.dfqin.grantor.PermissionActivity", ask.getComponent().getClassName());
        assertNotNull(activity.getPackageManager().resolveActivity(ask, 0));
    }

    @Test
    public void grantedLocationShowsNoDialog() {
        // With both location permissions granted beforehand, start() must show no dialog at all.
        app().grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void publishMenuOpensImageVideoAndGoodsScreens() {
        start();
        BottomNavigationBar bar = (BottomNavigationBar) view(R.id.bottom_navigation_bar);
        // The fourth entry has no label to check; tapping it closes the menu without starting
        // anything.
        int[] items = {R.id.tv_sbs, R.id.tv_search, R.id.tv_course, R.id.pop_rl_click};
        String[] labels = {"图片", "视频", "商品", null};
        for (int i = 0; i < items.length; i++) {
            // The previous tap closed the menu, so the middle tab is selected again on each pass
            // to reopen it.
            bar.selectTab(2);
            TestSupport.settle(50);
            PopupWindow menu = app().getLatestPopupWindow();
            assertTrue(menu.isShowing());
            View item = menu.getContentView().findViewById(items[i]);
            if (labels[i] != null) {
                assertEquals(labels[i], ((TextView) item).getText().toString());
            }
            item.performClick();
            // Waits long enough for the menu to report it is closed before the started intent is
            // read.
            TestSupport.settle(400);
            assertFalse(PopupMenuUtil.getInstance()._isShowing());
            Intent opened = shadow.getNextStartedActivity();
            if (i < 2) {
                assertEquals(ReleaseDynamicsActivity.class.getName(), opened.getComponent().getClassName());
                // Image and video both open ReleaseDynamicsActivity; only "select_type" differs,
                // holding the PictureMimeType value as a string.
                assertEquals(String.valueOf(i == 0 ? PictureMimeType.ofImage() : PictureMimeType.ofVideo()),
                        opened.getStringExtra("select_type"));
            } else if (i == 2) {
                assertEquals(ReleaseGoodsActivity.class.getName(), opened.getComponent().getClassName());
            } else {
                assertNull(opened);
            }
        }
    }

    @Test
    public void bottomBarIsSizedAndTheHeaderTurnsWhiteOnceScrolledAway() {
        start();
        BottomNavigationBar bar = (BottomNavigationBar) view(R.id.bottom_navigation_bar);
        LinearLayout tabs = bar.findViewById(R.id.bottom_navigation_bar_item_container);
        assertEquals(5, tabs.getChildCount());
        // BottomNavigationUtil(8, 24, 12) in dip at the screen's density (1 here)
        FrameLayout item = tabs.getChildAt(0).findViewById(R.id.fixed_bottom_navigation_container);
        assertEquals(56, item.getLayoutParams().height);
        ImageView icon = tabs.getChildAt(0).findViewById(R.id.fixed_bottom_navigation_icon);
        assertEquals(24, icon.getLayoutParams().width);
        assertEquals("首页", ((TextView) tabs.getChildAt(0).findViewById(R.id.fixed_bottom_navigation_title)).getText().toString());

        View background = view(R.id.ll_blew_bg);
        CoordinatorLayout content = (CoordinatorLayout) view(R.id.coordinatorLayout);
        View decor = activity.getWindow().getDecorView();
        ((AppBarLayout) view(R.id.app_bar)).setExpanded(false, false);
        TestSupport.settle(100);
        assertEquals(activity.getResources().getColor(R.color.color_ffffff), ((ColorDrawable) background.getBackground()).getColor());
        assertTrue(((LinearLayout.LayoutParams) content.getLayoutParams()).topMargin > 0);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        ((AppBarLayout) view(R.id.app_bar)).setExpanded(true, false);
        // Expanding it again must undo all three: a black header, no margin and the light flag
        // cleared.
        TestSupport.settle(100);
        assertEquals(activity.getResources().getColor(R.color.color_000000), ((ColorDrawable) background.getBackground()).getColor());
        assertEquals(0, ((LinearLayout.LayoutParams) content.getLayoutParams()).topMargin);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
