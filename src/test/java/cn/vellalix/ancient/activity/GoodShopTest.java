/*
 * Robolectric tests cover the goods agent list: category tabs over a ViewPager, each page a paged
 * list inside a SmartRefreshLayout, a sort popup and a per-row agent button. They also follow a
 * row into the agent detail web page, whose bar toggles the agent and leads to publishing the
 * goods. Helpers find the visible page's list, wait for a row count and fake vertical drags that
 * trigger load-more or refresh. Tests check the rows and their order, and the agent list the
 * backend stored for the logged-in user.
 */
package cn.vellalix.ancient.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.TestSupport;
import okhttp3.FormBody;
import okhttp3.Response;

import static cn.vellalix.ancient.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoodShopTest {

    /**
     * Shared by all tests; read to check each user's stored agent list.
     */
    private static BackendServer server;

    @BeforeClass
    public static void backend() {
        server = TestSupport.server();
    }

    /** The goods list of the page the user sees. */
    private static RecyclerView rows(GoodShopActivity activity) {
        ViewPager vp = activity.findViewById(R.id.vp);
        // Returns the list of the page at the pager's current item, so a tab switch changes which
        // list callers get.
        Fragment page = ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem());
        return page.getView().findViewById(R.id.recycle);
    }

    private static RecyclerView loaded(GoodShopActivity activity, int count) {
        // The pager adapter appears only once categories arrive; the count check then applies to
        // the current page, followed by a further 500 ms step before rows are read.
        TestSupport.waitFor(() -> ((ViewPager) activity.findViewById(R.id.vp)).getAdapter() != null
                && rows(activity).getAdapter().getItemCount() == count);
        TestSupport.later(500);
        return rows(activity);
    }

    private static GoodShopActivity open() {
        return Robolectric.buildActivity(GoodShopActivity.class).setup().get();
    }

    /**
     * Sends down at the centre, a first move of 30 px in dy's direction, then the full distance
     * and up, 10 ms apart; with dy -400 the points are y, y-30, y-400.
     */
    private static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + Math.signum(dy) * 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void bridgeRouteOpensCategoryTabsWithPagedRows() {
        // An empty meta is enough to reach the goods screen.
        Intent started = TestSupport.route("native://goods/agent", "{}");
        assertEquals(GoodShopActivity.class.getName(), started.getComponent().getClassName());

        GoodShopActivity activity = Robolectric.buildActivity(GoodShopActivity.class, started).setup().get();
        // The first page holds 10 of the 12 goods.
        RecyclerView list = loaded(activity, 10);
        assertTrue(texts(activity.findViewById(android.R.id.content)).contains("好物中心"));
        assertEquals(Arrays.asList("全部", "茶叶", "玉石", "字画", "文玩"), texts(activity.findViewById(R.id.tablayout)));
        // price ascending first: the cheapest of all 12 goods
        assertEquals(Arrays.asList("岫玉 貔貅把件", "￥168.00", "佣金 ", "￥16.80", "代理"), texts(list.getChildAt(0)));

        SmartRefreshLayout refresh = (SmartRefreshLayout) list.getParent();
        // At the bottom, an upward drag loads page 2 (12 rows); back at the top, a downward drag
        // refreshes and replaces them with page 1 (10 rows).
        list.scrollBy(0, 100000);
        TestSupport.later(500);
        drag(refresh, -400);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 12);
        TestSupport.later(500);
        list.scrollBy(0, -100000);
        TestSupport.later(500);
        drag(refresh, 400);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void aLoadMoreReplyArrivingAfterARefreshIsDropped() throws Exception {
        RecyclerView list = loaded(open(), 10);
        SmartRefreshLayout refresh = (SmartRefreshLayout) list.getParent();
        // the network holds the page-2 reply until the refreshed page 1 is shown
        CountDownLatch shown = new CountDownLatch(1);
        // Each reply is fetched first; only a form request with page=2 then blocks, for at most 5
        // s, until the latch opens. Non-form bodies count as empty forms.
        TestSupport.throughNetwork(chain -> {
            Response reply = chain.proceed(chain.request());
            FormBody form = chain.request().body() instanceof FormBody ? (FormBody) chain.request().body() : new FormBody.Builder().build();
            try {
                for (int i = 0; i < form.size(); i++) {
                    if (form.name(i).equals("page") && form.value(i).equals("2")) shown.await(5, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // Interceptors may only throw IOException, so the interruption is wrapped.
                throw new IOException(e);
            }
            return reply;
        }, () -> {
            // Starts load-more whose reply is held, refreshes, lets page 1 show, then releases
            // page 2; the list must stay at 10 rows.
            list.scrollBy(0, 100000);
            TestSupport.later(500);
            drag(refresh, -400);
            list.scrollBy(0, -100000);
            TestSupport.later(500);
            drag(refresh, 400);
            TestSupport.settle(500);
            shown.countDown();
            TestSupport.settle(500);
            assertEquals(10, list.getAdapter().getItemCount());
        });
    }

    @Test
    public void filterReloadsTheTabWithTheChosenOrderAndMarksIt() {
        GoodShopActivity activity;
        // The pick made here runs before the tabs exist, so the test afterwards only waits for the
        // normal 10-row load.
        synchronized (server) { // the backend answers nothing meanwhile: an order picked before the category tabs exist
            activity = open();
            activity.findViewById(R.id.saixuan).performClick();
            PopupWindow early = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            TestSupport.laidOut(early.getContentView().findViewById(R.id.recycleview)).getChildAt(0).findViewById(R.id.rl_jgsx).performClick();
        }
        loaded(activity, 10);
        activity.findViewById(R.id.saixuan).performClick();
        TestSupport.later(500);
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView options = pop.getContentView().findViewById(R.id.recycleview);
        assertEquals(Arrays.asList("价格升序", "价格降序", "佣金升序", "佣金降序", "已代理", "未代理"), texts(options));
        // Choosing 价格降序 closes the popup and reloads the tab with the dearest goods first.
        options.getChildAt(1).findViewById(R.id.rl_jgsx).performClick();
        assertTrue(!pop.isShowing());
        TestSupport.waitFor(() -> rows(activity).getChildCount() > 0
                && texts(rows(activity).getChildAt(0)).contains("和田玉 籽料平安扣"));

        // another tab keeps the chosen order: 玉石 by price, highest first
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tablayout)).getChildAt(0)).getChildAt(2).performClick();
        RecyclerView jade = loaded(activity, 3);
        // All three jade goods, dearest first.
        assertEquals(Arrays.asList("和田玉 籽料平安扣", "南阳独山玉 手镯", "岫玉 貔貅把件"),
                Arrays.asList(texts(jade.getChildAt(0)).get(0), texts(jade.getChildAt(1)).get(0), texts(jade.getChildAt(2)).get(0)));

        activity.findViewById(R.id.saixuan).performClick();
        TestSupport.later(500);
        // The same popup is reused, and only the chosen option's mark is visible.
        RecyclerView again = pop.getContentView().findViewById(R.id.recycleview);
        assertEquals(View.GONE, again.getChildAt(0).findViewById(R.id.iv_jgsx).getVisibility());
        assertEquals(View.VISIBLE, again.getChildAt(1).findViewById(R.id.iv_jgsx).getVisibility());
        // Tapping this area closes the popup without a choice.
        pop.getContentView().findViewById(R.id.views).performClick();
        assertTrue(!pop.isShowing());
    }

    @Test
    public void rowButtonTogglesTheAgent() throws Exception {
        String no = TestSupport.login("token", "no").get("no").getAsString();
        GoodShopActivity activity = open();
        RecyclerView list = loaded(activity, 10);
        TextView button = list.getChildAt(0).findViewById(R.id.daili);
        button.performClick();
        TestSupport.waitFor(() -> "代理成功".equals(ShadowToast.getTextOfLatestToast()));
        // The success toast uses the long duration.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        TestSupport.later(500);
        assertEquals("取消代理", ((TextView) list.getChildAt(0).findViewById(R.id.daili)).getText().toString());
        // The backend stores the user's agent list as goods ids; the first row is goods 6.
        assertEquals("[6]", server.user(no).get("agent").toString());

        list.getChildAt(0).findViewById(R.id.daili).performClick();
        TestSupport.waitFor(() -> "已取消代理".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.later(500);
        assertEquals("代理", ((TextView) list.getChildAt(0).findViewById(R.id.daili)).getText().toString());
        assertEquals("[]", server.user(no).get("agent").toString());
    }

    @Test
    public void rowOpensTheAgentDetailWhoseBarTogglesAndRecommends() throws Exception {
        String no = TestSupport.login("token", "no").get("no").getAsString();
        GoodShopActivity activity = open();
        loaded(activity, 10).getChildAt(0).findViewById(R.id.linear).performClick();
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        // The detail uri carries the goods id, an empty no and the user's number as saleId.
        assertTrue(detail.getStringExtra("uri").endsWith("goods_details_agent.html?data={\"id\":\"6\",\"no\":\"\",\"saleId\":\"" + no + "\"}"));

        DailimsgWebViewActivity page = Robolectric.buildActivity(DailimsgWebViewActivity.class, detail).setup().get();
        // Before the agent toggle only tvdaili shows; after it, lldaili with cancel and recommend
        // replaces it.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvdaili).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.lldaili).getVisibility());
        page.findViewById(R.id.tvdaili).performClick();
        TestSupport.waitFor(() -> page.findViewById(R.id.lldaili).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.tvdaili).getVisibility());
        assertEquals("[6]", server.user(no).get("agent").toString());
        page.findViewById(R.id.tvqxdaili).performClick();
        TestSupport.waitFor(() -> page.findViewById(R.id.tvdaili).getVisibility() == View.VISIBLE);
        assertEquals("[]", server.user(no).get("agent").toString());

        // 推荐 (shown again after 代理) publishes this goods
        page.findViewById(R.id.tvdaili).performClick();
        TestSupport.waitFor(() -> page.findViewById(R.id.lldaili).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.tuijian).performClick();
        Intent publish = Shadows.shadowOf(page).getNextStartedActivity();
        ReleaseGoodsActivity release = Robolectric.buildActivity(ReleaseGoodsActivity.class, publish).setup().get();
        // Publishing from a goods shows its info panel and offers no picture adding.
        assertEquals(View.VISIBLE, release.findViewById(R.id.ll_goods_info).getVisibility());
        assertEquals(View.GONE, release.findViewById(R.id.iv_add).getVisibility());
        ((TextView) release.findViewById(R.id.et_note)).setText("好茶推荐");
        release.findViewById(R.id.tv_right_button_background).performClick();
        TestSupport.waitFor(release::isFinishing);
        assertEquals("商品发布成功！", ShadowToast.getTextOfLatestToast());
        // The published article links the user, the goods id and the note.
        JsonObject article = TestSupport.lastReceived("article");
        assertEquals(no, article.get("user_no").getAsString());
        assertEquals("6", article.get("goods_id").getAsString());
        assertEquals("好茶推荐", article.get("note").getAsString());
    }
}
