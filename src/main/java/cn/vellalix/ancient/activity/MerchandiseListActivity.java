/*
 * Lists goods by category: it requests the category list for the stored user number and builds one
 * tab and one MerchandiseFragment per category. The base class takes the layout from getLayoutId
 * and runs the initView and initData hooks; initView reads the "account" extra, which initData's
 * callback passes to every fragment. An empty or missing category list shows ll_emptylayout, while
 * a failed request hides base_view and shows empty_intent from the base class.
 */
package cn.vellalix.ancient.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import cn.vellalix.ancient.BaseUtilsActivity;
import cn.vellalix.ancient.R;
import cn.vellalix.ancient.adapter.TabPagerAdapter;
import cn.vellalix.ancient.bean.GoodsCategoryBean;
import cn.vellalix.ancient.fragment.basefragment.MerchandiseFragment;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;
import cn.vellalix.ancient.util.PreferencesUtil;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchandiseListActivity extends BaseUtilsActivity {
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private TabPagerAdapter mAdapter;
    private SlidingTabLayout tablayout;
    private String account;
    private LinearLayout ll_emptylayout;
    /**
     * Tab titles; entry i names the category of mFragments entry i, since both are appended
     * together and never cleared.
     */
    List<String> list = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchandise_list;
    }

    @Override
    protected void initView() {
        setTitle("发布商品");
        account = getIntent().getStringExtra("account");
        ll_emptylayout = findViewById(R.id.ll_emptylayout);

    }

    @Override
    protected void initData() {
        tablayout = findViewById(R.id.tablayout);
        ViewPager vp = findViewById(R.id.vp);
        Map<String, String> params = new HashMap<>();
        // The category request is keyed by the user number from PreferencesUtil, not by the
        // account extra.
        params.put("user_no", PreferencesUtil.getNoNumber(MerchandiseListActivity.this));
        OkgoRequest.OkgoGetWay(MerchandiseListActivity.this,Contacts.goods_category,params,new OkgoCallback(){
            @Override
            public void onSuccess(String response, String msg) {
                GoodsCategoryBean goodsCategoryBean=new Gson().fromJson(response,GoodsCategoryBean.class);
                if (goodsCategoryBean.getData()!=null&&goodsCategoryBean.getData().size()>0){
                    ll_emptylayout.setVisibility(View.GONE);
                    tablayout.setVisibility(View.VISIBLE);
                    vp.setVisibility(View.VISIBLE);

                    for (int i = 0; i <goodsCategoryBean.getData().size() ; i++) {
                        list.add(goodsCategoryBean.getData().get(i).getCategory().getName());
                        // Each fragment gets the fixed label "商品", its category id and the account
                        // extra.
                        mFragments.add(MerchandiseFragment.newInstance("商品", goodsCategoryBean.getData().get(i).getCategory().getId(),account));
                    }

                }else{
                    // With no categories the tabs and pager are hidden and list stays empty, so
                    // the loop below builds no adapter.
                    ll_emptylayout.setVisibility(View.VISIBLE);
                    tablayout.setVisibility(View.GONE);
                    vp.setVisibility(View.GONE);
                }
                String[] strings = new String[list.size()];
                list.toArray(strings);
                // The adapter is built once, on the last index: with 3 titles it is created at i
                // == 2, and with none the loop never runs.
                for (int i = 0; i < strings.length; i++) {
                    System.out.println(strings[i]);
                    if (i == strings.length - 1) {
                        //遍历到最后一项时设置适配器
                        mAdapter = new TabPagerAdapter(getSupportFragmentManager(), strings, mFragments);
                        vp.setAdapter(mAdapter);
                        tablayout.setViewPager(vp, strings);
                    }
                }
            }

            @Override
            public void onFaild(String msg) {
                super.onFaild(msg);
                // Failure uses the base class's views rather than this page's ll_emptylayout.
                base_view.setVisibility(View.GONE);
                empty_intent.setVisibility(View.VISIBLE);
            }
        },2);

    }
}
