/*
 * Builds a tabbed goods browser. initData requests the category list, puts a synthetic "全部"
 * category with id 0 in front of it, and creates one GoodshopFragment per category, passing the
 * category id as the "types" argument. These fragments go into a ViewPager bound to a
 * SlidingTabLayout. A drop-down popup offers six sort and filter options whose ids 1 to 6 become
 * the shared type field. Picking an option or switching pages calls showDialogs, which forwards
 * the current type to the fragment at the page index held in suoyin.
 */
package cn.vellalix.ancient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.vellalix.ancient.BaseUtilsActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.adapter.SaixuanPopAdapter;
import cn.vellalix.ancient.adapter.TabPagerAdapter;
import cn.vellalix.ancient.bean.FenleiBean;
import cn.vellalix.ancient.bean.SaixuanPopBean;
import cn.vellalix.ancient.fragment.GoodshopFragment;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好物中心
 */
public class GoodShopActivity extends BaseUtilsActivity implements View.OnClickListener {

    /**
     * Category beans in tab order, with index 0 the synthetic entry; filled only by the category
     * request, and kept parallel to mTitles.
     */
    private List<FenleiBean.DataBean> list;
    TabPagerAdapter fragmentAdapter;
    TextView saixuan;
    SlidingTabLayout tablayout;
    ViewPager vp;
    private String[] mTitles;
    private ArrayList<Fragment> mFragments;
    private LinearLayout linear;
    private PopupWindow window;
    private View views;
    private SaixuanPopAdapter saixuanPopAdapter;
    private RecyclerView recycleview;
    /**
     * Id of the selected popup option; it starts at 1 to match the first option, which is
     * pre-selected.
     */
    private int type = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goodshop;
    }

    @Override
    protected void initView() {
        setTitle("好物中心");
        tablayout = findViewById(R.id.tablayout);
        saixuan = findViewById(R.id.saixuan);
        vp = findViewById(R.id.vp);
        linear = findViewById(R.id.linear);
        initPop();

        // Each page change reapplies the current type to the newly shown fragment, so the chosen
        // option carries across tabs.
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                suoyin = position;
                showDialogs(type);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    @Override
    protected void initData() {
        list = new ArrayList<>();
        mFragments = new ArrayList<>();
        getJson();
        saixuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup drops down below the linear container.
                window.showAsDropDown(linear);
            }
        });

    }

    /**
     * Ends up holding the last fragment built in setmFragments; showDialogs uses its own local
     * instead.
     */
    private GoodshopFragment fragment;
    /**
     * Current page index, updated in onPageSelected; it starts at 0 to match setCurrentTab(0).
     */
    private int suoyin = 0;

    /**
     * Looks up the fragment at suoyin and hands it the option id.
     */
    public void showDialogs(int type) {
        // No page exists until the categories have arrived, nor when their request failed.
        GoodshopFragment fragment = mFragments.isEmpty() ? null : (GoodshopFragment) mFragments.get(suoyin);
        if (fragment != null) {
            fragment.showdialog(type);
        }
    }

    private void getJson() {
        Map<String, String> map = new HashMap<>();

        OkgoRequest.OkgoGetWay(this, Contacts.fen_list, map, new OkgoCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                FenleiBean fenleiBean = new Gson().fromJson(result, FenleiBean.class);
                // The titles array is one longer than the response so that slot 0 holds "全部"; for
                // example, 5 categories give 6 titles and, later, 6 fragments.
                mTitles = new String[fenleiBean.getData().size() + 1];
                mTitles[0] = "全部";
                FenleiBean.DataBean dataBean = new FenleiBean.DataBean();
                dataBean.setId(0);
                dataBean.setName("全部");
                dataBean.setParent_id(0);
                dataBean.setList_img("");
                list.add(dataBean);

                for (int i = 0; i < fenleiBean.getData().size(); i++) {
                    list.add(fenleiBean.getData().get(i));
                    mTitles[i + 1] = fenleiBean.getData().get(i).getName();
                }

                setmFragments();
            }
        },0);
    }

    /**
     * Fragments are created in list order, the same order as mTitles, so tab i shows title i. Each
     * fragment gets its category id as a string, "0" for the synthetic entry.
     */
    private void setmFragments() {
        for (FenleiBean.DataBean dataBean : list) {
            fragment = new GoodshopFragment();
            Bundle bundle = new Bundle();
            bundle.putString("types", dataBean.getId() + "");
            fragment.setArguments(bundle);
            mFragments.add(fragment);

        }


        fragmentAdapter = new TabPagerAdapter(getSupportFragmentManager(), mTitles, mFragments);
        vp.setAdapter(fragmentAdapter);
        tablayout.setViewPager(vp);
        tablayout.setIndicatorColor(ContextCompat.getColor(this, R.color.color_EB3349));
        tablayout.setIndicatorWidth(50);
        tablayout.setCurrentTab(0);

    }


    /**
     * 初始化 popupwindow
     * 筛选条件
     */
    private void initPop() {
        // Inflated without a parent; the PopupWindow parameters give it full width and content
        // height.
        View inflate = LayoutInflater.from(this).inflate(R.layout.pop_saixuan, null);

        window = new PopupWindow(inflate,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable with a background drawable, so a touch outside the
        // popup or the back key dismisses it.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.color_touming));

        // Tapping this view inside the popup dismisses it through onClick.
        views = inflate.findViewById(R.id.views);
        views.setOnClickListener(this);
        recycleview = inflate.findViewById(R.id.recycleview);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recycleview.setLayoutManager(llm);
        List<SaixuanPopBean> list = new ArrayList<>();
        // Option ids 1 to 6 are what ends up in type; only the first starts selected.
        list.add(new SaixuanPopBean(1, "价格升序", true));
        list.add(new SaixuanPopBean(2, "价格降序", false));
        list.add(new SaixuanPopBean(3, "佣金升序", false));
        list.add(new SaixuanPopBean(4, "佣金降序", false));
        list.add(new SaixuanPopBean(5, "已代理", false));
        list.add(new SaixuanPopBean(6, "未代理", false));
        // Inside this callback, list refers to the local option list, not the category field of
        // the same name. The callback marks only the tapped row as selected, stores its id in
        // type, applies it to the current page, refreshes the rows and closes the popup.
        saixuanPopAdapter = new SaixuanPopAdapter(this, list, new SaixuanPopAdapter.Callbacks() {
            @Override
            public void click(View views, int position) {
                for (int i = 0; i < list.size(); i++) {
                    if (position == i) {
                        list.get(i).setSelect(true);
                    } else {
                        list.get(i).setSelect(false);
                    }
                }
                type = list.get(position).getId();
                showDialogs(type);
                saixuanPopAdapter.notifyDataSetChanged();
                window.dismiss();

            }
        });
        recycleview.setAdapter(saixuanPopAdapter);

    }

    /**
     * Handles only the popup's dismiss view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.views:
                window.dismiss();
                break;
        }
    }
}
