/*
 * Shows recommended users, or a user_info_god list filtered by gender, in a two-column staggered
 * grid that pages when the user pulls up. Before a page reaches the adapter, each item's cover is
 * loaded as a bitmap only to learn its shape. The result is recorded in map_Scale under the item's
 * overall index: 0 if portrait, 1 otherwise. Once every item of the page has an entry, the adapter
 * receives the raw JSON, the whole map and the page's items. Coordinates come from a one-shot AMap
 * fix when permission is granted, else from a default pair. EventBus code 20 restarts the list
 * from page 1.
 */
package cn.vellalix.ancient.fragment.basefragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.adapter.HomeRecommendItemAdapter;
import cn.vellalix.ancient.bean.RecomBean;
import cn.vellalix.ancient.event.EventBusUtil;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.luck.picture.lib.permissions.RxPermissions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The lint check is silenced for the one-argument constructor. Its position is also stored in the
 * arguments.
 */
@SuppressLint("ValidFragment")
public class HomeRecommendFragment extends Fragment implements OnLoadMoreListener {
    private RecyclerView recyclerView;
    private HomeRecommendItemAdapter adapter;
    private String url;
    private int position;
    /**
     * One-based page number. onLoadMore raises it, a failed request lowers it when above 1, and
     * event code 20 resets it.
     */
    private int page = 1;
    private SmartRefreshLayout refreshLayout;
    /**
     * Null until a fix arrives. refreshData sends the default pair in its place, because
     * TextUtils.isEmpty treats null as empty.
     */
    private String lon;
    private String lat;
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Shape of each item's cover, keyed by the item's overall index as a string: 0 when taller
     * than wide, 1 when square, wider, or failed to load. It grows across pages, and the adapter
     * receives the whole map each time.
     */
    HashMap<String,Integer> map_Scale = new HashMap<>();
    /**
     * Number of items on earlier pages, assuming 10 per page. It is only set while handling page 2
     * or later, and goes back to 0 on event code 20.
     */
    public int page_all_itemNum = 0;
    public HomeRecommendFragment() {
    }

    /**
     * position is also kept in the arguments, where onCreateView reads it back when the system
     * recreates the fragment.
     */
    public HomeRecommendFragment(String position) {
        this.position = Integer.valueOf(position);
        Bundle args = new Bundle();
        args.putString("position", position);
        setArguments(args);
        Log.d("map_position", "--->" + this.position);
        if (map_Scale != null) {
            map_Scale.clear();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_recommend, container, false);
        // Requires the arguments set by the one-argument constructor.
        position = Integer.valueOf(getArguments().getString("position"));
        /**
         * 在页面上注册EventBus
         */
        EventBusUtil.register(this);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(false);//开启的时候数据到达底部会自动加载
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        // With auto load-more off, onLoadMore runs only when the user pulls the footer.
        refreshLayout.setOnLoadMoreListener(this);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The adapter starts empty and receives data only after every cover of a page has been
        // measured.
        adapter = new HomeRecommendItemAdapter();
        recyclerView.setAdapter(adapter);

        // Granted permission waits for a one-shot fix, while refusal loads the first page at once
        // with the default coordinates.
        new RxPermissions(getActivity()).request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(granted -> {
            if (granted) {
                initLocation();
            } else {
                refreshData();
            }
        });
    }
    private void initLocation(){
        //初始化client
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        //设置定位参数
        mLocationOption = new AMapLocationClientOption();
        // 使用高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        // 设置为单次精确定位
        mLocationOption.setOnceLocation(true);
        mLocationOption.setWifiActiveScan(true);
        //设置不允许模拟位置
        mLocationOption.setMockEnable(false);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null){
                    if (aMapLocation.getErrorCode() == 0){
                        //解析定位结果
                        lon = String.valueOf(aMapLocation.getLongitude());
                        lat = String.valueOf(aMapLocation.getLatitude());
                        refreshData();
                    } else {
                        // A failed fix loads the default coordinates.
                        refreshData();
                    }
                }
            }
        });
    }

    /**
     * 刷新数据
     */

    private void refreshData() {
        // Builds the query for the current page. Example: position 2, page 2 and no fix yet sends
        // lon "113.732475", lat "34.77501", page "2" and gender "2" to user_info_god.
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(lon)) {
            map.put("lon", lon);
        }else {
            map.put("lon", "113.732475");
        }
        if (!TextUtils.isEmpty(lat)) {
            map.put("lat", lat);
        }else {
            map.put("lat", "34.77501");
        }
        map.put("page",  "" + page);
        // Position 0 uses user_info_recommend. Any other position uses user_info_god, with gender
        // "2" for 2, "1" for 3 and none otherwise.
        if (position  == 0) {
            url = Contacts.user_info_recommend;

        } else {
            url = Contacts.user_info_god;
            if (position == 2) {
                map.put("gender", "2");
            } else if (position == 3) {
                map.put("gender", "1");
            }
        }
        OkgoRequest.OkgoGetWay(getActivity(), url, map, new OkgoCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                // A reply that arrives after the fragment has left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                RecomBean recomBean = new Gson().fromJson(result, RecomBean.class);
                // A null or empty data list marks the footer as having no more data. The page
                // counter keeps its raised value.
                if (recomBean.getData()!=null && recomBean.getData().size() > 0) {
                    // The load-more footer closes when the reply arrives, before the covers are
                    // measured.
                    refreshLayout.finishLoadMore(true);
                    for (int i = 0; i < recomBean.getData().size(); i++) {

                        final int itemIndex;
                        // itemIndex is the item's place in the whole list, assuming every earlier
                        // page held 10 items. Example: page 3 with i = 4 gives 4 + 20 = 24, and
                        // page_all_itemNum becomes 20.
                        if (page == 1){
                            itemIndex = i;
                        }else {
                            itemIndex = i + (page - 1) * 10;
                            page_all_itemNum = (page - 1) * 10;
                        }
                        // The first file's key is loaded as the cover, and an item with no files
                        // uses its default cover instead.
                        if (recomBean.getData().get(i).getUser_info().getFiles() != null && recomBean.getData().get(i).getUser_info().getFiles().size() > 0) {
                            Log.d("IIIIIIIII","--->"+i+","+itemIndex);
                                GlideImage(recomBean.getData().get(i).getUser_info().getFiles().get(0).getKey(), result, itemIndex, recomBean);
                        } else {
                            Log.d("IIIIIIIII","s--->"+i+","+itemIndex);
                                GlideImage(recomBean.getData().get(i).getUser_info().getDefault_cover(), result, itemIndex, recomBean);
                            }
                        }
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
                // Loads the image only to read its size; the bitmap is not shown here. The loads
                // finish in any order, so completeness is judged by counting map entries rather
                // than by index.
                private void GlideImage(final String url, final String result, final int itemIndex, final RecomBean recomBean) {
                    Log.d("fffffff","--->"+itemIndex + " url "+url);
                    Glide.with(getActivity())
                            .asBitmap()
                            .load(url)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    int width = resource.getWidth();
                                    int height = resource.getHeight();

                                    Log.d("zgafinalI", "--->"+url + ",position-->"+itemIndex + ",width-->"+width + ",height-->"+height);
                                    // Taller than wide records 0. Square or wider records 1.
                                    if (height > width) {
                                        map_Scale.put(String.valueOf(itemIndex), 0);
                                        Log.d("tiantifinalI", "--->"+itemIndex + " == 0");
                                    } else {
                                        map_Scale.put(String.valueOf(itemIndex), 1);
                                        Log.d("tiantifinalI", "--->"+itemIndex + " == 1");
                                    }
                                    Log.d("finalI", "recomBean.size--->" + recomBean.getData().size());
                                    // The page is complete when its new entries equal its item
                                    // count. Example: page 3 holds 10 items and earlier pages left
                                    // 20 entries. After the tenth callback the map holds 30, and
                                    // 30 − 20 = 10, so the adapter is updated once.
                                    if (recomBean.getData().size() == map_Scale.size() - page_all_itemNum) {
                                        // The adapter gets the JSON and the whole map before its
                                        // data. Page 1 then replaces its items, and later pages
                                        // append them.
                                        adapter.setNewJson(getActivity(), result, map_Scale);
                                        if (page == 1){
                                            adapter.setNewData(recomBean.getData());
                                        }else{
                                            adapter.addData(recomBean.getData());
                                        }
                                        Log.d("asdgdfgdf", "--->"+map_Scale.toString() + "```````````");
                                    }
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    // A failed load counts as 1, so the page still reaches its
                                    // full count and is shown.
                                    map_Scale.put(String.valueOf(itemIndex), 1);
                                    Log.d("tiantifinalI", "--->"+itemIndex + " == 1");
                                    if (recomBean.getData().size() == map_Scale.size() - page_all_itemNum) {
                                        adapter.setNewJson(getActivity(), result, map_Scale);
                                        if (page == 1){
                                            adapter.setNewData(recomBean.getData());
                                        }else{
                                            adapter.addData(recomBean.getData());
                                        }
                                        Log.d("asdgdfgdf", "--->"+map_Scale.toString() + "```````````");
                                    }
                                }
                            });
                }
                @Override
                public void onFaild(String msg) {
                    super.onFaild(msg);
                    // A failed load-more goes back a page, so the next pull asks for it again.
                    if (page > 1) {
                        page--;
                    }
                    // The footer also closes on failure.
                    refreshLayout.finishLoadMore();
                }
                @Override
                public void after() {
                    super.after();
                    // The after hook closes the refresh header.
                    refreshLayout.finishRefresh();
                }
            }, 0);
        }
        @Override
        public void onLoadMore (@NonNull RefreshLayout refreshLayout){
            // page advances before the request, and a failed request rolls it back.
            page++;
            refreshData();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Unregistering here matches the register in onCreateView. The location client, if it
            // was created, is released too.
            EventBusUtil.unregister(this);
            if (mLocationClient != null) {
                mLocationClient.onDestroy();
            }
        }

        /**
         * Events are delivered on the main thread, so refreshData and the adapter updates run
         * there. Null events are ignored.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventBusCome (EventBusUtil.MessageEvent messageEvent){
            if (messageEvent != null) {
                receiveEvent(messageEvent);
            }
        }

        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onStickyEventBusCome (EventBusUtil.MessageEvent messageEvent){
            //粘性处理的方法
            if (messageEvent != null) {
                receiveStickyEvent(messageEvent);
            }
        }

        protected void receiveEvent (EventBusUtil.MessageEvent event){
            // Code 20 restarts the list. Clearing map_Scale and page_all_itemNum restarts the index
            // count at 0, and page 1 makes the reply replace the adapter data.
            if (event.getCode() == 20) {
                if (map_Scale != null) {
                    map_Scale.clear();
                }
                page_all_itemNum = 0;
                page = 1;
                refreshData();
            }
        }

        protected void receiveStickyEvent (EventBusUtil.MessageEvent event){

        }
    }
