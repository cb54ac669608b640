/*
 * Shows one tab of the home screen as a two-column staggered grid of users: position 1 lists
 * nearby users, and any other position lists recommended users or a gender-filtered list. The
 * coordinates come from a one-shot AMap fix when location permission is granted, and from a fixed
 * fallback pair otherwise. Either way initData loads a page that replaces the list. Pull to
 * refresh resets page to 1 and calls initData again, and tabs other than nearby can also pull up
 * to call loadmore, which appends the next page. The fields lon, lat and page are shared between
 * the location callback, the refresh listeners and both request methods.
 */
package cn.vellalix.ancient.fragment.basefragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.adapter.HomeNearbyItemAdapter1;
import cn.vellalix.ancient.adapter.HomeRecommendItemAdapter1;
import cn.vellalix.ancient.bean.NearBean;
import cn.vellalix.ancient.bean.RecomBean;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.luck.picture.lib.permissions.RxPermissions;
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

/**
 * The lint check on fragment constructors is silenced because of the one-argument constructor,
 * whose value is also stored in the arguments.
 */
@SuppressLint("ValidFragment")
public class HomeItemFragment extends Fragment {
    private View view;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private SmartRefreshLayout refreshLayout;
    private HomeRecommendItemAdapter1 recommendItemAdapter;
    private HomeNearbyItemAdapter1 nearbyItemAdapter;
    private List<RecomBean.DataBean> recomBeanlist;
    /**
     * Selects the list: 1 is nearby, 0 is recommend, 2 and 3 are the gendered lists, and any other
     * value uses the user_info_god endpoint with no gender parameter.
     */
    private int position;
    private String url;
    private List<NearBean.DataBean> nearBeanlist;
    /**
     * One-based page number sent with each request. Refresh resets it to 1, and the load-more
     * listener raises it before the request.
     */
    private int page = 1;
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * These stay empty until a location fix arrives, or hold the fallback coordinates when location
     * is refused. Refresh and load more send them as they are.
     */
    private String lon = "", lat = "";
    /**
     * Screen size read in onCreateView. The width is handed to whichever adapter is bound.
     */
    private int widthPixels = 0, heightPixels = 0;

    public HomeItemFragment() {
    }

    /**
     * position arrives as a string and is parsed here. A non-numeric value throws
     * NumberFormatException when the fragment is built. It is also kept in the arguments, where
     * onCreateView reads it back when the system recreates the fragment.
     */
    public HomeItemFragment(String position) {
        this.position = Integer.valueOf(position);
        Bundle args = new Bundle();
        args.putString("position", position);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_item, container, false);
        // Reading the position back requires the arguments set by the one-argument constructor.
        // For example, "2" becomes 2, which selects user_info_god with gender "2".
        position = Integer.valueOf(getArguments().getString("position"));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        recomBeanlist = new ArrayList<>();
        nearBeanlist = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Two columns laid out vertically, where each item keeps its own height.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets 15 px on every side, so two neighbouring items sit 30 px apart
                // and the outer edge of the grid has 15 px.
                outRect.left = 15;
                outRect.right = 15;
                outRect.top = 15;
                outRect.bottom = 15;
            }
        });
        // Both lists are created, but only the one matching position is bound. initData and
        // loadmore fill that same list and notify that same adapter.
        if (position == 1)
        {
            nearbyItemAdapter = new HomeNearbyItemAdapter1(getActivity(), nearBeanlist, widthPixels);
            recyclerView.setAdapter(nearbyItemAdapter);
        }else
        {
            recommendItemAdapter = new HomeRecommendItemAdapter1(getActivity(), recomBeanlist, widthPixels);
            recyclerView.setAdapter(recommendItemAdapter);
        }

        // The nearby tab gets no footer and no load-more listener, so it shows only the page that
        // initData fetches.
        if (position != 1)
        {
            refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // page is raised before the request because loadmore reads the field. An empty
                    // page leaves it raised, so the next pull asks for the page after; a failed
                    // request lowers it again.
                    page++;
                    loadmore(lon, lat);
                    // The footer closes as soon as the request is sent, not when the reply
                    // arrives. The reply updates the list later.
                    refreshLayout.finishLoadMore();
                }
            });
        }
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Back to page 1, so initData, which clears the list before adding, reloads from
                // the start. The header is closed straight after sending, like the footer above.
                page = 1;
                initData(lon, lat, "0");
                refreshLayout.finishRefresh();
            }
        });

        // The permission answer decides the coordinates: granted starts a one-shot fix, and
        // refused loads the fallback pair at once. Both paths end in initData, so the first page
        // loads only after this answer.
        new RxPermissions(getActivity()).request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(granted -> {
            if (granted) {
                initLocation();
            } else {
                loadFallbackLocation(view);
            }
        });
        return view;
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
        // The callback writes lon and lat, which later refresh and load-more requests reuse. A
        // null location leaves them unchanged and loads nothing.
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null){
                    // A fix with error code 0 loads its coordinates. The fix is one-shot, so a
                    // failed fix loads the fallback coordinates instead.
                    if (aMapLocation.getErrorCode() == 0){
                        //解析定位结果
                        lon = String.valueOf(aMapLocation.getLongitude());
                        lat = String.valueOf(aMapLocation.getLatitude());
                        initData(lon, lat,"0");
                    } else {
                        loadFallbackLocation(view);
                    }
                }
            }
        });
    }
    private void loadFallbackLocation(View view) {
        // These are the fallback coordinates used when location permission is refused or the fix
        // fails.
        lon = "113.732475";
        lat = "34.77501";
        initData(lon, lat, "0");
    }
    /**
     * Loads the current page and replaces the list with it. longitude and latitude go into the
     * query as given, and recommend is not read. Example: position 3 on page 1 sends lon, lat,
     * page "1" and gender "1" to user_info_god.
     */
    private void initData(String longitude, String latitude, String recommend) {
        Map<String, String> map = new HashMap<>();
        map.put("lon", longitude);
        map.put("lat", latitude);
        map.put("page",  "" + page);
        if (position == 1){
            url = Contacts.user_info_nearby;
            OkgoRequest.OkgoGetWay(getActivity(), url, map, new OkgoCallback() {
                @Override
                public void onSuccess(String result, String msg) {
                    NearBean nearBean = new Gson().fromJson(result, NearBean.class);
                    // Cleared before adding, so a refresh replaces what is shown rather than
                    // extending it.
                    nearBeanlist.clear();
                    for (NearBean.DataBean data : nearBean.getData()) {
                        nearBeanlist.add(data);
                    }
                    nearbyItemAdapter.notifyDataSetChanged();
                }
                @Override
                public void onFaildJson(String msg) {
                    super.onFaildJson(msg);
                }
            }, 0);
        }else {
            // Position 0 uses user_info_recommend, and every other position outside nearby uses
            // user_info_god.
            if (position == 0) {
                url = Contacts.user_info_recommend;

            } else {
                url = Contacts.user_info_god;
                if (position == 2) {
                    // Position 2 sends gender "2" and position 3 sends gender "1". Other positions
                    // send no gender.
                    map.put("gender", "2");
                } else if (position == 3) {
                    map.put("gender", "1");
                }
            }
            OkgoRequest.OkgoGetWay(getActivity(), url, map, new OkgoCallback() {
                @Override
                public void onSuccess(String result, String msg) {
                    RecomBean recomBean = new Gson().fromJson(result, RecomBean.class);
                    recomBeanlist.clear();
                    for (RecomBean.DataBean data : recomBean.getData()) {
                        recomBeanlist.add(data);
                    }
                    recommendItemAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFaildJson(String msg) {
                    super.onFaildJson(msg);
                }
            }, 0);
        }
    }
    /**
     * Builds the same query as initData, with page already raised by the load-more listener, but
     * appends the reply instead of replacing. Example: after two pulls page is 3, so the query
     * carries page "3" and its items go after those of pages 1 and 2.
     */
    private void loadmore(String lon, String lat) {
        Map<String, String> map = new HashMap<>();
        map.put("lon", lon);
        map.put("lat", lat);
        map.put("page",  "" + page);
        if (position == 1){
            url = Contacts.user_info_nearby;
            OkgoRequest.OkgoGetWay(getActivity(), url, map, new OkgoCallback() {
                @Override
                public void onSuccess(String result, String msg) {
                    NearBean nearBean = new Gson().fromJson(result, NearBean.class);
                    // An empty page adds nothing and shows a short toast instead.
                    if (nearBean.getData().size() == 0) {
                        ToastUtils.showShortToast(getContext(), "暂无更多数据");
                    } else {
                        for (NearBean.DataBean data : nearBean.getData()) {
                            nearBeanlist.add(data);
                        }
                        nearbyItemAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFaildJson(String msg) {
                    super.onFaildJson(msg);
                }
            }, 0);
        }else {
            if (position == 0) {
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
                    RecomBean recomBean = new Gson().fromJson(result, RecomBean.class);
                    if (recomBean.getData().size() == 0) {
                        ToastUtils.showShortToast(getContext(), "暂无更多数据");
                    } else {
                        for (RecomBean.DataBean data : recomBean.getData()) {
                            recomBeanlist.add(data);
                        }
                        recommendItemAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFaild(String msg) {
                    super.onFaild(msg);
                    page--;
                }

                @Override
                public void onFaildJson(String msg) {
                    super.onFaildJson(msg);
                }
            }, 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The client exists only when permission was granted and initLocation ran. It is released
        // together with the view.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }
}
