/*
 * Builds the discovery screen: a header pushed below the status bar, and four tabbed pages in a
 * ViewPager driven by a sliding tab strip. initView does all setup in one pass. It creates one
 * child page per title, binds the adapter and the strip to the pager, and opens on the second tab.
 * A page-change listener keeps one selection counter per tab. On each selection it bumps that
 * tab's counter and posts the new value through EventBusUtil with a code specific to that tab.
 */
package cn.vellalix.ancient.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.adapter.TabPagerAdapter;
import cn.vellalix.ancient.event.EventBusUtil;
import cn.vellalix.ancient.fragment.basefragment.FindItemFragment;

import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

/**
 * 首页-发现页面的fragment 引入 {@link FindItemFragment}
 */

public class FindFragment extends  BaseFragment {

    /**
     * Page fragments in tab order. Index i must line up with mTitles[i], since both are handed to
     * the same adapter.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    private TabPagerAdapter mAdapter;//viewpager的adapter

    //tablayout的数据
    private final String[] mTitles = {
            "关注",  "推荐", "最新", "公告",
    };

    //界面布局控件
    private SlidingTabLayout tablayout;

    /**
     * Per-tab selection counters sent with each page event. The recommend counter starts at 1
     * because tab 1 is shown before the listener is attached, so that first display is never
     * reported. Leaving to tab 0 sends 1 for follow, and coming back to tab 1 sends 2.
     */
    private int num_follow = 0;
    private int num_recommend = 1;
    private int num_newest = 0;
    private int num_notice = 0;

    private RelativeLayout rl_im_header;

    @Override
    protected void initView(View view) {
        rl_im_header = view.findViewById(R.id.rl_im_header);
        // The cast requires the header's parent to be a LinearLayout. A top margin equal to the
        // status bar height keeps the header clear of the immersive bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_im_header.getLayoutParams();
        layoutParams.topMargin = ImmersionBar.getStatusBarHeight(getActivity());
        rl_im_header.setLayoutParams(layoutParams);
        //为tablayout加载标题及对应fragment
        mFragments.add(FindItemFragment.newInstance("首页","5"));
        mFragments.add(FindItemFragment.newInstance("首页","6"));
        mFragments.add(FindItemFragment.newInstance("首页","7"));
        mFragments.add(FindItemFragment.newInstance("首页","8"));

        tablayout = view.findViewById(R.id.tablayout);
        ViewPager pager = view.findViewById(R.id.vp);
        mAdapter = new TabPagerAdapter(getChildFragmentManager(), mTitles, mFragments);
        pager.setAdapter(mAdapter);
        // The strip takes its titles from mTitles directly, so they stay in step with the
        // adapter's titles.
        tablayout.setViewPager(pager, mTitles);
        //不允许懒加载
        pager.setOffscreenPageLimit(4);

        pager.setCurrentItem(1);
        //页面切换时发送对应事件
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each position maps to its own counter and event code. A position outside 0–3
                // sends nothing, so adding a tab needs a new case here.
                switch (position){
                    case 0:
                        num_follow++;
                        EventBusUtil.sendEvent(new EventBusUtil.MessageEvent<Integer>(25,num_follow));
                        break;
                    case 1:
                        num_recommend++;
                        EventBusUtil.sendEvent(new EventBusUtil.MessageEvent<Integer>(26,num_recommend));
                        break;
                    case 2:
                        num_newest++;
                        EventBusUtil.sendEvent(new EventBusUtil.MessageEvent<Integer>(27,num_newest));
                        break;
                    case 3:
                        num_notice++;
                        EventBusUtil.sendEvent(new EventBusUtil.MessageEvent<Integer>(28,num_notice));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    //创建实例
    public  static Fragment newInstance(String data){
        Bundle bundle = new Bundle();
        // The string is stored under "ARGS" in the arguments bundle, which the framework keeps
        // when it recreates the fragment.
        bundle.putString("ARGS", data);
        FindFragment fragment = new FindFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    protected void initData() {

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("onActivity","FindFragment");
    }

}
