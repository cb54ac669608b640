/*
 * Hosts four tab fragments in one container and turns bottom-bar selections into hide/show
 * transactions. The fragments array and the current index are the state the methods share: showTab
 * hides the fragment at current, adds or shows the new one, and records its position. Position 2
 * never becomes current; it opens the publish popup and moves the bar back. Tab changes from
 * outside, the one-shot "indexView" preference and EventBus code 16, go through selectTab, which
 * is the same path as a tap.
 */
package cn.vellalix.ancient;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cn.vellalix.ancient.event.EventBusUtil;
import cn.vellalix.ancient.fragment.FindFragment;
import cn.vellalix.ancient.fragment.HomePageFragment;
import cn.vellalix.ancient.fragment.IMFragment;
import cn.vellalix.ancient.fragment.PersonalFragment;
import cn.vellalix.ancient.updateApp.UpdateAppUtil;
import cn.vellalix.ancient.util.BottomNavigationUtil;
import cn.vellalix.ancient.util.PopupMenuUtil;

/**
 * 主页面: bottom bar with Home, IM, the centre "+" publish menu, Find and Personal.
 * Tabs are switched by show/hide so the web pages are not rebuilt.
 */
public class MainActivity extends AppCompatActivity implements BottomNavigationBar.OnTabSelectedListener {

    /**
     * fragments[2] stays null, so this position must never reach showTab.
     */
    private static final int TAB_ADD = 2;
    private static final int TAB_PERSONAL = 4;
    private BottomNavigationBar bottomNavigationBar;
    private final Fragment[] fragments = new Fragment[5];
    /**
     * -1 means nothing is shown yet, so the first showTab has nothing to hide.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab fragments are built here every time, never restored from saved state.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        EventBusUtil.register(this);
        fragments[0] = HomePageFragment.newInstance("首页");
        fragments[1] = IMFragment.newInstance("消息");
        fragments[3] = FindFragment.newInstance("发现");
        fragments[TAB_PERSONAL] = PersonalFragment.newInstance("我的", "4");
        bottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        bottomNavigationBar.setActiveColor(R.color.color_EB3349).setInActiveColor(R.color.color_999999)
                .addItem(new BottomNavigationItem(R.mipmap.ic_tab_home, R.string.tab_home))
                .addItem(new BottomNavigationItem(R.mipmap.ic_tab_im, R.string.tab_im))
                .addItem(new BottomNavigationItem(R.mipmap.ic_tab_add, ""))
                .addItem(new BottomNavigationItem(R.mipmap.ic_tab_find, R.string.tab_find))
                .addItem(new BottomNavigationItem(R.mipmap.ic_tab_mine, R.string.tab_mine))
                .setFirstSelectedPosition(0)
                .initialise();
        BottomNavigationUtil.setBottomNavigationItem(bottomNavigationBar, 8, 24, 12);
        bottomNavigationBar.setTabSelectedListener(this);
        // The listener was attached after initialise, so the first fragment is shown here
        // directly.
        showTab(0);
        // Stores the newest version for the settings badge; the offer itself is made in settings.
        UpdateAppUtil.getInstance().isUpdate(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Written as 1 by the web bridge before an IM chat opens; read once.
        SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
        int index = setting.getInt("indexView", -1);
        if (index >= 0) {
            setting.edit().remove("indexView").apply();
            // Goes through onTabSelected, so a stored 2 would open the publish popup instead of a
            // tab.
            bottomNavigationBar.selectTab(index);
        }
    }

    @Override
    public void onTabSelected(int position) {
        if (position == TAB_ADD) {
            // The guard stops a second popup when + is tapped while one is already open.
            if (!PopupMenuUtil.getInstance()._isShowing()) {
                PopupMenuUtil.getInstance()._show(this, bottomNavigationBar);
            }
            // Selects the previous tab again without a callback, so + never looks active; current
            // still holds that tab here.
            bottomNavigationBar.selectTab(current, false);
            return;
        }
        showTab(position);
    }

    @Override
    public void onTabUnselected(int position) {
    }

    @Override
    public void onTabReselected(int position) {
        // Reselecting a real tab does nothing; only + is forwarded, so a further tap can reopen
        // the popup.
        if (position == TAB_ADD) {
            onTabSelected(position);
        }
    }

    private void showTab(int position) {
        // The early return avoids an empty transaction and a repeated event 19 when the current
        // tab is tapped again.
        if (position == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        Fragment fragment = fragments[position];
        // The first visit adds the fragment and later visits only show it; no fragment is removed
        // here.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_content, fragment);
        }
        // commitNow applies the change at once, so isAdded is already true at the next switch.
        transaction.commitNow();
        current = position;
        if (position == TAB_PERSONAL) {
            EventBusUtil.sendEvent(new EventBusUtil.MessageEvent(19));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(EventBusUtil.MessageEvent event) {
        // Code 16 is goHomePage from the web bridge.
        if (event.getCode() == 16) {
            // Takes the same path as a tap on Home.
            bottomNavigationBar.selectTab(0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the publish popup; leaving the screen takes another back.
        if (PopupMenuUtil.getInstance()._isShowing()) {
            PopupMenuUtil.getInstance()._rlClickAction();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
