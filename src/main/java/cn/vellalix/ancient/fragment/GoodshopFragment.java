/*
 * Shows a paged, pull-to-refresh product list for one category and lets the user toggle agency on
 * each item. onCreateView reads the category from the arguments, wires the RecyclerView and the
 * refresh layout, and loads page 1. Refresh resets page to 1, load-more increments it and
 * showdialog changes the type filter, and all three go through getJson. getJson posts cate, type
 * and page, and its callback replaces the shared list on page 1 or appends to it otherwise before
 * notifying the adapter. Row clicks either open a web page for the item or call daili, which flips
 * the item's agent flag once the server answers.
 */
package cn.vellalix.ancient.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.adapter.GoodShopAdapter;
import cn.vellalix.ancient.bean.GoodShopBean;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;
import cn.vellalix.ancient.util.PreferencesUtil;
import cn.vellalix.ancient.util.UIHelper;

import com.google.gson.Gson;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodshopFragment extends Fragment implements GoodShopAdapter.Callbacks {
    private View view;
    private RecyclerView recycle;
    /**
     * Backing list shared by reference with the adapter. It is cleared and filled in place after
     * the adapter is built, so the adapter keeps seeing the same object.
     */
    private List<GoodShopBean.DataBean> list;
    private GoodShopAdapter goodShopAdapter;
    private String goodid="0";
    private SmartRefreshLayout refreshLayout;
    /**
     * The current filter and page. getJson reads both when building a request, and the reply guard
     * compares against them, so they must be set before getJson is called.
     */
    private String type="1";
    private int page=1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_goodshop, container, false);
        // getArguments() must be non-null and carry the category under "types". That value
        // overwrites the default "0".
        goodid=getArguments().getString("types");
        Log.e("类型id",goodid);
        list=new ArrayList<>();
        recycle = view.findViewById(R.id.recycle);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));//设置加载更多底部
        // Load-more stays off until the list fills the screen, so a short first page cannot
        // trigger a request for page 2.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);

        recycle.setLayoutManager(new LinearLayoutManager(getContext()));
         goodShopAdapter = new GoodShopAdapter(getContext(), list,this);
        recycle.setAdapter(goodShopAdapter);
        page=1;
        getJson();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page=1;
                getJson();
                // This is called right after the request is posted, so the spinner closes before
                // the reply arrives. The list only changes later, in onSuccess.
                refreshLayout.finishRefresh();

            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // For example, with pages 1 and 2 shown, this requests page 3, whose items are
                // appended because page is not 1.
                page++;
                getJson();
                refreshLayout.finishLoadMore();
            }
        });

       return view;
    }

    private void getJson() {
        Map<String,String> map=new HashMap<>();
        map.put("cate",goodid);
        map.put("type",type);
        // The values are copied into this per-call map, so the callback's guard sees what this
        // request was sent with, not later field values.
        map.put("page",""+page);
        OkgoRequest.OkgoPostWay(getContext(), Contacts.shop_list, map, new OkgoCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                // A page's first load and a type change can both be in flight: a reply for a type
                // that is no longer chosen is dropped, and so is a load-more reply for a page past
                // the one a later refresh or filter change went back to.
                if (!type.equals(map.get("type")) || Integer.parseInt(map.get("page")) > page) {
                    return;
                }
                // Page 1 replaces the list, so a refresh or filter change drops old rows. Later
                // pages append.
                if (page==1) {
                    list.clear();
                }
                GoodShopBean goodShopBean=new Gson().fromJson(response,GoodShopBean.class);
                for (GoodShopBean.DataBean bean:goodShopBean.getData()){
                    list.add(bean);
                }
                goodShopAdapter.notifyDataSetChanged();

            }
        },0);
    }

    @Override
    public void click(View v, int position) {
        switch (v.getId()){
            // Opens the item's web page. The query carries the item id and the saleId read from
            // preferences, and the item's agent flag, id, name, thumb and price are passed along.
            case R.id.linear:
                //商城列表
                UIHelper.showdailiWebViewActivity(getContext(),Contacts.shop_dailimsg+"data={\"id\":\""+list.get(position).getId()+"\",\"no\":\"\",\"saleId\":\""+ PreferencesUtil.getNoNumber(getContext())+"\"}","true",list.get(position).isIs_agent(),list.get(position).getId()+"",list.get(position).getName(),list.get(position).getThumb(),list.get(position).getPrice());
                break;
            case R.id.daili:
                //代理

                if (list.get(position).isIs_agent()){
                    //取消代理
                    daili(Contacts.shop_qxdaili,list.get(position).getId()+"",list.get(position).isIs_agent(),position);

                }else{
                    //代理
                    daili(Contacts.shop_daili,list.get(position).getId()+"",list.get(position).isIs_agent(),position);

                }

                break;
        }
    }

    /**
     * Posts goods_id to the endpoint that click chose from the item's current flag. On success it
     * shows the server's message and sets the flag to the opposite of the value captured at click
     * time, so a row marked as agent becomes not agent.
     */
    private void daili(String dailipath, String id, final boolean isAgent, final int position) {
        Map<String,String > map=new HashMap<>();
        map.put("goods_id",id);
        OkgoRequest.OkgoPostWay(getContext(), dailipath, map, new OkgoCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                ToastUtils.showLongToast(getContext(),msg);
                list.get(position).setIs_agent(!isAgent);
                goodShopAdapter.notifyDataSetChanged();
            }
        },0);
    }

    public void showdialog(int index) {
        // For example, index 2 sets type "2". Resetting page to 1 makes the reply replace rather
        // than append the list, and the guard in onSuccess drops replies still pending for the old
        // type.
        type=index+"";
        page=1;
        getJson();
    }
}
