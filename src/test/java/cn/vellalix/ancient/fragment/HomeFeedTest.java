/*
 * Robolectric tests for the four feed pages of the Home tab, run against the shared test backend.
 * start() builds MainActivity, waits until every page's list has items and lets layout settle.
 * card() scrolls one position into view and returns its view, and pull() sends a fake drag to the
 * SmartRefreshLayout around a list to trigger refresh or load-more. Assertions read card texts,
 * the resource ids behind backgrounds and the intents started. One test sets the "amap.location"
 * system property as the device location; it is cleared after each test so the others use the
 * default coordinates.
 */
package cn.vellalix.ancient.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.SegmentTabLayout;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;
import java.util.Collections;

import cn.vellalix.ancient.MainActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.TestSupport;
import cn.vellalix.ancient.activity.WebViewActivity;
import cn.vellalix.ancient.adapter.HomeRecommendItemAdapter1;
import cn.vellalix.ancient.bean.RecomBean;
import cn.vellalix.ancient.util.Contacts;

import static cn.vellalix.ancient.TestSupport.text;
import static org.junit.Assert.assertEquals;

/** The four feeds of the Home tab (推荐/附近/女神/男神), their cards, pull-down and pull-up. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /**
     * Both fields are set by start(), so every test that reads them must call start() first.
     */
    private MainActivity activity;
    private ViewPager pages;

    @BeforeClass
    public static void backend() {
        TestSupport.server();
    }

    @After
    public void deviceLocation() {
        // System properties outlive a single test in the same JVM, so a location left set would
        // change the nearby order in later tests.
        System.clearProperty("amap.location");
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pages = activity.findViewById(R.id.vp);
        // Waits on all four pages, not just the shown one, because later assertions read lists
        // that are off screen.
        for (int i = 0; i < 4; i++) {
            RecyclerView list = list(i);
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        }
        TestSupport.settle(100);
    }

    private RecyclerView list(int page) {
        // The fragment returned by getItem must already have its view, or findViewById throws
        // NullPointerException.
        return ((FragmentPagerAdapter) pages.getAdapter()).getItem(page).getView().findViewById(R.id.recyclerView);
    }

    /** The card at position i of the shown page, scrolled into view. */
    private View card(int page, int i) {
        RecyclerView list = list(page);
        // findViewByPosition only finds laid-out children, so the list is scrolled and settled
        // first; otherwise the result may be null.
        list.scrollToPosition(i);
        TestSupport.settle(50);
        return list.getLayoutManager().findViewByPosition(i);
    }

    private static int resource(View view) {
        // The shadow drawable remembers the resource it was inflated from, so backgrounds are
        // compared by R.drawable id rather than by pixels.
        return Shadows.shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Scrolls the page's list to its top (dy > 0) or end (dy < 0), drags it on by dy and lets go. */
    private void pull(int page, int dy) {
        RecyclerView list = list(page);
        // A positive dy is a pull-down and starts from the first item; a negative dy is a pull-up
        // and starts from the last.
        list.scrollToPosition(dy > 0 ? 0 : list.getAdapter().getItemCount() - 1);
        TestSupport.settle(50);
        // Scrolling by -dy × 1000 pushes hard against that edge. For dy = -400, the list scrolls
        // 400000 px down, far past its end, so the drag goes to the refresh layout instead of the
        // list.
        list.scrollBy(0, -dy * 1000);
        TestSupport.settle(50);
        SmartRefreshLayout layout = (SmartRefreshLayout) list.getParent();
        long t = SystemClock.uptimeMillis();
        float y = layout.getHeight() / 2f;
        // The finger starts mid-height, moves 40 px to get past the touch slop, then travels dy in
        // total. With a height of 1000 and dy = -400, the positions are 500, 460 and 100.
        float[] ys = {y, y + Math.signum(dy) * 40, y + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Events are 20 ms apart at x = 100. Math.min(i, 2) makes the final UP reuse the last
            // MOVE position, so the release happens where the drag ended.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[Math.min(i, 2)], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void recommendCardsShowTheUsersAndOpenTheirHomepage() {
        start();
        View top = card(0, 0);
        // 老茶客: the highest vip, verified, male, 10.31 km from the code's default coordinates
        assertEquals("老茶客", text(top, R.id.tv_nick_name));
        assertEquals("Lv.9", text(top, R.id.tv_vip));
        // The age is computed from the birth date on each run, so the check does not go stale.
        assertEquals(Period.between(LocalDate.parse("1979-02-20"), LocalDate.now()).getYears() + "岁", text(top, R.id.tv_age));
        assertEquals("双鱼座", text(top, R.id.tv_zodiac));
        assertEquals("3小时前活跃", text(top, R.id.tv_active));
        assertEquals("10.31Km", text(top, R.id.tv_distance));
        assertEquals("代言:茶叶", text(top, R.id.content));
        assertEquals(R.drawable.new_2_fda14c_null, resource(top.findViewById(R.id.ll_user_real)));
        // Verified users get white text on the orange badge.
        assertEquals(0xFFFFFFFF, ((TextView) top.findViewById(R.id.tv_user_real)).getCurrentTextColor());
        assertEquals(R.drawable.new_2_1296db_null, resource(top.findViewById(R.id.ll_gender)));
        // 墨韵 (vip 7): a woman
        View woman = card(0, 2);
        assertEquals("墨韵", text(woman, R.id.tv_nick_name));
        assertEquals(R.drawable.new_2_f19ec2_null, resource(woman.findViewById(R.id.ll_gender)));
        assertEquals(R.mipmap.ic_women_white, TestSupport.drawableRes(woman.findViewById(R.id.iv_gender)));
        // a user the reply sends without user_info: a grey card all the same
        ((HomeRecommendItemAdapter1) list(0).getAdapter()).add(Collections.singletonList(new Gson().fromJson(
                "{\"no\":\"10099\",\"nick_name\":\"新客\",\"user_category\":[]}", RecomBean.DataBean.class)));
        View bare = card(0, 10);
        assertEquals("新客", text(bare, R.id.tv_nick_name));
        assertEquals(R.drawable.new_2_d9d9d9_null, resource(bare.findViewById(R.id.ll_user_real)));

        // Tapping a card opens WebViewActivity on Contacts.user_homepage followed by that user's
        // no, here 10004.
        card(0, 0).performClick();
        Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Contacts.user_homepage + "10004", page.getStringExtra("uri"));
    }

    @Test
    public void tabsShowNearbyGoddessAndGodFeeds() {
        start();
        SegmentTabLayout tabs = activity.findViewById(R.id.tablayout);
        // Tapping the second segment must switch the pager to page 1.
        tabs.getChildAt(1).performClick();
        TestSupport.settle(50);
        assertEquals(1, pages.getCurrentItem());
        // nearest to the default coordinates first
        View near = card(1, 0);
        assertEquals("青瓷居士", text(near, R.id.tv_nick_name));
        assertEquals("0.23Km", text(near, R.id.tv_distance));
        assertEquals("代言:茶叶", text(near, R.id.content));
        assertEquals(R.drawable.new_2_fda14c_null, resource(near.findViewById(R.id.ll_user_real)));
        // 女神 only women, 男神 only men
        assertEquals(7, list(2).getAdapter().getItemCount());
        assertEquals(R.drawable.new_2_f19ec2_null, resource(card(2, 6).findViewById(R.id.ll_gender)));
        assertEquals(7, list(3).getAdapter().getItemCount());
        assertEquals(R.drawable.new_2_1296db_null, resource(card(3, 6).findViewById(R.id.ll_gender)));
        // swiping the pages moves the tab
        pages.setCurrentItem(3);
        assertEquals(3, tabs.getCurrentTab());
    }

    @Test
    public void nearbyUsesTheDevicesLocationWhenGranted() {
        // With this location and both location permissions granted, the nearby feed is sorted from
        // that point, so 月白 comes first at 0.00Km.
        System.setProperty("amap.location", "116.4074,39.9042");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        start();
        View near = card(1, 0);
        assertEquals("月白", text(near, R.id.tv_nick_name));
        assertEquals("0.00Km", text(near, R.id.tv_distance));
    }

    @Test
    public void pullUpAppendsTheNextPageAndPullDownReloadsTheFirst() throws Exception {
        start();
        // offline, the pull-up fails; the next one asks for the same page again
        TestSupport.throughNetwork(chain -> {
            throw new IOException("offline");
        }, () -> {
            pull(0, -400);
            TestSupport.settle(300);
        });
        // The retry must ask for the same second page: 4 more users on top of 10 gives 14.
        pull(0, -400);
        TestSupport.waitFor(() -> list(0).getAdapter().getItemCount() == 14);
        pull(0, -400);
        // A third pull-up finds nothing more; it shows the toast and leaves the count at 14.
        TestSupport.waitFor(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(14, list(0).getAdapter().getItemCount());
        // Pulling down reloads page one, which replaces the list with its 10 users and puts 老茶客
        // back on top.
        pull(0, 400);
        TestSupport.waitFor(() -> list(0).getAdapter().getItemCount() == 10);
        assertEquals("老茶客", text(card(0, 0), R.id.tv_nick_name));
    }

    @Test
    public void aHomeTheSystemRecreatesKeepsEachTabsFeed() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // Hosts HomePageFragment alone in a plain activity; recreate() then destroys it and
        // restores it from saved state, as a configuration change does.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, HomePageFragment.newInstance("首页")).commitNow();
        TestSupport.settle(100);
        host.recreate();
        Fragment home = host.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so this finds the restored nearby page, position 1.
        RecyclerView nearby = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":1").getView().findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> nearby.getAdapter().getItemCount() > 0);
        nearby.scrollToPosition(0);
        TestSupport.settle(50);
        // The restored nearby page must load again and show 青瓷居士 first, the nearest user to the
        // default coordinates.
        assertEquals("青瓷居士", text(nearby.getLayoutManager().findViewByPosition(0), R.id.tv_nick_name));
    }

    @Test
    public void pullDownOnNearbyKeepsTheDefaultCoordinatesWhenLocationIsRefused() {
        start();
        pages.setCurrentItem(1);
        TestSupport.settle(50);
        boolean[] reloaded = {false};
        // The reload is expected to call notifyDataSetChanged, which fires onChanged; the flag
        // lets the test wait for the refreshed data rather than the list already shown.
        list(1).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        pull(1, 400);
        TestSupport.waitFor(() -> reloaded[0]);
        View near = card(1, 0);
        // No location permission is granted in this test, so after the refresh the order and
        // distance still come from the default coordinates.
        assertEquals("青瓷居士", text(near, R.id.tv_nick_name));
        assertEquals("0.23Km", text(near, R.id.tv_distance));
    }
}
