/*
 * Builds the home screen. On view creation it asks for location permission and, once granted, runs
 * a one-shot location fix that stores longitude, latitude and city name in fields. It wires
 * shortcut tiles and a search box to web pages, and fills a four-tab pager of HomeItemFragment
 * pages kept in step with a segment tab bar. A collapsing app bar listener swaps the status bar
 * font, a background colour and a top margin once the bar is fully collapsed. One tile opens a QR
 * scanner after a camera permission check, and onActivityResult parses the scanned text to open a
 * web page, a code-login screen or a toast.
 */
package cn.vellalix.ancient.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.adapter.TabPagerAdapter;
import cn.vellalix.ancient.bean.UserInfoBean;
import cn.vellalix.ancient.event.EventBusUtil;
import cn.vellalix.ancient.fragment.basefragment.HomeItemFragment;
import cn.vellalix.ancient.util.AdvertHelper;
import cn.vellalix.ancient.util.Contacts;
import cn.vellalix.ancient.util.OkgoCallback;
import cn.vellalix.ancient.util.OkgoRequest;
import cn.vellalix.ancient.util.PreferencesUtil;
import cn.vellalix.ancient.util.UIHelper;
import cn.vellalix.ancient.widget.DialogEditNotice;
import cn.vellalix.ancient.widget.HorizontalFeatureScrollView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.kongzue.dialog.v2.CustomDialog;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.luck.picture.lib.permissions.RxPermissions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.youth.banner.Banner;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePageFragment extends BaseFragment implements View.OnClickListener {
    private HorizontalFeatureScrollView horizontal_ScrollView;
    private LinearLayout ll_01;
    private LinearLayout ll_02;
    private LinearLayout ll_03;
    private LinearLayout ll_04;
    private LinearLayout ll_05;
    private LinearLayout ll_06;
    private LinearLayout ll_suspend;
    private LinearLayout ll_search;
    private Banner banner;
    private LinearLayout ll_blew_bg;

    private SegmentTabLayout tablayout;
    private CoordinatorLayout coordinatorLayout;

    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Tab titles in page order; index i matches the HomeItemFragment created with the argument
     * "i", and the same array feeds both the tab bar and the pager adapter.
     */
    private final String[] mTitles = {"推荐", "附近", "女神", "男神"};
    private TabPagerAdapter adapter;
    private TabPagerAdapter mAdapter;
    private SmartRefreshLayout refreshLayout;

    public HomePageFragment() {
    }

    /**
     * Passed to startActivityForResult in SweepCode and compared in onActivityResult, so only the
     * scanner's result is parsed there.
     */
    private int REQUEST_CODE_SCAN = 111;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_page;
    }

    @Override
    protected void initView(View view) {
        // RxPermissions emits a single true only when both location permissions are granted; a
        // denial shows a dialog whose confirm button asks again through PermissionsUtil, and if
        // that is also denied nothing happens and lon, lat and city_name stay null.
        new RxPermissions(getActivity())
                .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> {
                    if (granted) {
                        initLocation();
                    } else {
                        CustomDialog.show(getActivity(), R.layout.dialog_request_permission, new CustomDialog.BindView() {
                            @Override
                            public void onBind(CustomDialog dialog, View rootView) {
                                // This dialog layout is shared, and the iv_lon view is hidden for
                                // the location prompt.
                                View iv_lon = rootView.findViewById(R.id.iv_lon);
                                iv_lon.setVisibility(View.GONE);
                                TextView tv_confirm = rootView.findViewById(R.id.tv_confirm);
                                tv_confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.doDismiss();
                                        // The dialog is dismissed before the system prompt so the
                                        // two do not stack; a grant here reaches the same
                                        // initLocation call as the first request.
                                        PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                                            @Override
                                            public void permissionGranted(@NonNull String[] permission) {
                                                initLocation();
                                            }

                                            @Override
                                            public void permissionDenied(@NonNull String[] permission) {

                                            }
                                        }, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
                                    }
                                });
                            }
                        });

                    }
                });

        ImmersionBar.setTitleBar(this, view.findViewById(R.id.toolbar));
        horizontal_ScrollView = view.findViewById(R.id.horizontal_ScrollView);
        ll_01 = view.findViewById(R.id.ll_01);
        ll_01.setOnClickListener(this);
        ll_02 = view.findViewById(R.id.ll_02);
        ll_02.setOnClickListener(this);
        ll_03 = view.findViewById(R.id.ll_03);
        ll_03.setOnClickListener(this);
        ll_04 = view.findViewById(R.id.ll_04);
        ll_04.setOnClickListener(this);
        ll_05 = view.findViewById(R.id.ll_05);
        ll_05.setOnClickListener(this);
        ll_06 = view.findViewById(R.id.ll_06);
        ll_06.setOnClickListener(this);
        ll_suspend = view.findViewById(R.id.ll_suspend);
        ll_search = view.findViewById(R.id.ll_search);
        ll_search.setOnClickListener(this);

        banner = view.findViewById(R.id.banner);
        ll_blew_bg = view.findViewById(R.id.ll_blew_bg);
        // The string passed to each page is its tab index, matching the order of mTitles.
        mFragments.add(new HomeItemFragment("0"));
        mFragments.add(new HomeItemFragment("1"));
        mFragments.add(new HomeItemFragment("2"));
        mFragments.add(new HomeItemFragment("3"));
        tablayout = view.findViewById(R.id.tablayout);
        ViewPager vp = view.findViewById(R.id.vp);
        // The child fragment manager is used because the pages live inside this fragment rather
        // than directly in the activity.
        adapter = new TabPagerAdapter(getChildFragmentManager(), mTitles, mFragments);
        vp.setAdapter(adapter);

        tablayout.setTabData(mTitles);

        //保留全部页面不被回收
        vp.setOffscreenPageLimit(4);
        // Tab taps move the pager here, and the page listener below moves the tab bar on swipes,
        // so the two stay in step whichever one the user touches.
        tablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(final int position) {
                vp.setCurrentItem(position);

            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tablayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        vp.setCurrentItem(0);

        // Loads the banner for slot "1" with a fixed ratio constant; loadData repeats the same
        // call when the page is refreshed.
        AdvertHelper.getInstance().multipleView(getActivity(), "1", banner, 1.654867256637168);

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        AppBarLayout appBarLayout = view.findViewById(R.id.app_bar);
        CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.toolbar_layout);
        // Posting waits until layout has run, so getHeight returns the measured height instead of
        // 0; the scroll distance that counts as collapsed is that height minus the status bar
        // height, e.g. 600 px minus 60 px gives 540 px.
        collapsingToolbarLayout.post(() -> {
            final int height = collapsingToolbarLayout.getHeight();
            int toolBarHeight = height - ImmersionBar.getStatusBarHeight(this);
            // verticalOffset runs from 0 down to minus the scroll range, so its absolute value is
            // compared; with the 540 px example, an offset of -540 or lower counts as collapsed.
            appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> {
                boolean isSelected = Math.abs(verticalOffset) >= toolBarHeight;

                // Dark status bar text is switched on only while collapsed, when the white
                // background below shows through.
                ImmersionBar.with(this)
                        .statusBarDarkFont(isSelected, 0.2f).init();

                // When collapsed, the coordinator gets a top margin equal to the status bar height
                // so its content is not drawn under the status bar; the else branch removes it
                // again. Both casts assume the coordinator's parent is a LinearLayout.
                if (Math.abs(verticalOffset) >= toolBarHeight) {
                    ll_blew_bg.setBackgroundResource(R.color.color_ffffff);
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) coordinatorLayout.getLayoutParams(); //取控件当前的布局参数
                    linearParams.topMargin = ImmersionBar.getStatusBarHeight(getActivity());// 上边距设为状态栏高度
                    coordinatorLayout.setLayoutParams(linearParams); //使设置好的布局参数应用到控件上
                }else {
                    ll_blew_bg.setBackgroundResource(R.color.color_000000);
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) coordinatorLayout.getLayoutParams(); //取控件当前的布局参数
                    linearParams.topMargin = 0;// 上边距清零
                    coordinatorLayout.setLayoutParams(linearParams); //使设置好的布局参数应用到控件上
                }
            });
        });
    }

    /**
     * Written only by the location callback after a successful fix, so they stay null until one
     * arrives.
     */
    private String lon;
    private String lat;
    private String city_name;

    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;

    /**
     * Builds a client on the application context with a one-shot, high-accuracy request that
     * includes address data and rejects mock locations, then starts it. Each call creates a fresh
     * client, which onDestroyView releases.
     */
    private void initLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
        //设置强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置不允许模拟位置
        mLocationOption.setMockEnable(false);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        // Results with a non-zero error code are dropped, leaving any earlier values in place;
        // with setOnceLocation(true) a single callback is expected per start.
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (null != aMapLocation) {
                    if (aMapLocation.getErrorCode() == 0) {
                        lon = String.valueOf(aMapLocation.getLongitude());
                        lat = String.valueOf(aMapLocation.getLatitude());
                        city_name = aMapLocation.getCity();
                    }
                }
            }
        });
    }
    /**
     * Sends event code 20 to EventBus subscribers, reloads the banner with the same arguments as
     * initView, and then ends the pull-to-refresh indicator.
     */
    private void loadData() {
        EventBusUtil.sendEvent(new EventBusUtil.MessageEvent<>(20));
        AdvertHelper.getInstance().multipleView(getActivity(), "1", banner, 1.654867256637168);
        refreshLayout.finishRefresh();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The short delay lets ll_01 be measured before it is read; the strip is then scrolled by
        // half a tile width, e.g. a 200 px tile gives scrollTo(100, 0).
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int measuredWidth = ll_01.getMeasuredWidth();
                horizontal_ScrollView.scrollTo(measuredWidth / 2, 0);
            }
        }, 5);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The client exists only if initLocation ran after a permission grant, so the null check
        // covers the denied case.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * Stores the given name in the arguments bundle under the key "ARGS".
     */
    public static Fragment newInstance(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("ARGS", name);
        HomePageFragment fragment = new HomePageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id: ll_05 starts the scanner, and every other
        // registered view opens a fixed web page, each with the flag "true".
        switch (v.getId()) {
            case R.id.ll_01:
                UIHelper.showWebViewActivity(getActivity(), Contacts.classification, "true");
                break;
            case R.id.ll_02:
                UIHelper.showWebViewActivity(getActivity(), Contacts.saler_talent, "true");
                break;
            case R.id.ll_03:
                UIHelper.showWebViewActivity(getActivity(), Contacts.nabob_ranking, "true");
                break;
            case R.id.ll_04:
                UIHelper.showWebViewActivity(getActivity(), Contacts.good_ranking, "true");
                break;
            case R.id.ll_05:
                SweepCode();
                break;
            case R.id.ll_06:
                UIHelper.showWebViewActivity(getActivity(), Contacts.leave_msg_ranking, "true");
                break;
            case R.id.ll_search:
                UIHelper.showWebViewActivity(getActivity(), Contacts.search, "true");
                break;
            default:
                break;
        }
    }

    //扫码
    private void SweepCode() {
        // Requests camera and storage access. On grant it opens the scanner with full-screen
        // scanning turned off; on denial it opens this app's system settings page in a new task
        // and shows a toast.
        AndPermission.with(getActivity())
                .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                        ZxingConfig config = new ZxingConfig();
                        config.setFullScreenScan(false);//是否全屏识别
                        intent.putExtra("zxingConfig", config);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Uri packageURI = Uri.parse("package:" + getActivity().getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        ToastUtils.showShortToast(getActivity(), "没有权限无法扫描呦");
                    }
                })
                .start();
    }

    // 扫描二维码/条码回传
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes, a non-OK result or a null intent are ignored apart
        // from the super call.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String resultCode_str = data.getStringExtra("codedContent");
                Log.e("resultCode_str", resultCode_str);
                // Takes the last three characters, or the whole text when it is shorter, e.g. "ab"
                // stays "ab", so the suffix check below cannot go out of range.
                String str_end = resultCode_str.length() >= 3
                        ? resultCode_str.substring(resultCode_str.length() - 3, resultCode_str.length())
                        : resultCode_str;
                Log.e("str_end", str_end);
                if (str_end.equals("gyh")) {
                    // Because getPosition returns the index after a match, dCode runs from just
                    // after the first '=' up to the character before the second '&', and
                    // official_id from just after the second '=' up to before the third '&'.
                    String dCode = resultCode_str.substring(getPosition(resultCode_str, '=', 1), getPosition(resultCode_str, '&', 2) - 1);
                    String official_id = resultCode_str.substring(getPosition(resultCode_str, '=', 2), getPosition(resultCode_str, '&', 3) - 1);
                    // The page address is Contacts.url_official plus official_id, ".html?code="
                    // and dCode; it opens only when a stored token is present, otherwise the
                    // not-logged-in dialog is shown.
                    String str = Contacts.url_official + official_id + ".html?code=" + dCode;
                    if (!TextUtils.isEmpty(PreferencesUtil.getToken(getActivity()))) {
                        UIHelper.showWebViewActivity(getActivity(), str, "true");
                    } else {
                        DialogEditNotice.showNoLoginDialog(getActivity());
                    }
                } else if (resultCode_str.indexOf(":") != -1) {
                    String agent = resultCode_str.substring(0, resultCode_str.indexOf(":"));
                    // For "login" the user id lies between the colon and the first '-', and the
                    // code follows that '-', e.g. "login:42-abc" gives user_id "42" and dCode
                    // "abc"; this also requires a stored token.
                    if (agent.equals("login") && resultCode_str.indexOf("-") != -1) {
                        if (!TextUtils.isEmpty(PreferencesUtil.getToken(getActivity()))) {
                            String user_id = resultCode_str.substring(resultCode_str.indexOf(":") + 1, resultCode_str.indexOf("-"));
                            String dCode = resultCode_str.substring(resultCode_str.indexOf("-") + 1);
                            UIHelper.showCodeLoginFinishActivity(getActivity(), dCode, user_id);
                        } else {
                            DialogEditNotice.showNoLoginDialog(getActivity());
                        }

                    } else if (agent.equals("goods")) {
                        // For "goods" everything after the first colon is opened as the page
                        // address.
                        String str = resultCode_str.substring(resultCode_str.indexOf(":") + 1);
                        UIHelper.showWebViewActivity(getActivity(), str, "true");
                    } else {
                        ToastUtils.showShortToast(getActivity(), "无法识别此图片，请重试");
                    }

                } else {
                    ToastUtils.showShortToast(getActivity(), "无法识别此图片，请重试");
                }

            }
        }
    }

    /**
     * Walks the string counting occurrences of dot and returns the index just after the num-th
     * one, e.g. "a=b=c" with '=' and 2 returns 4. If there are fewer than num occurrences, or the
     * string is empty, it returns 1; with num 0 it returns 1 whenever the first character is not
     * dot.
     */
    public int getPosition(String key, char dot, int num) {
        char[] chars = key.toCharArray();
        int count = 0;
        for (int i = 0; i < chars.length; i++) {
            char aChar = chars[i];
            if (aChar == dot) {
                count = count + 1;
            }
            if (count == num) {
                return i + 1;
            }

        }
        return 1;
    }

    @Override
    protected void initData() {

    }

    /**
     * Adds only a log line on top of the default behaviour.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("onActivity", "HomePageFragment");

    }
    /**
     * Sends a GET to Contacts.user_info with an empty parameter map. On success it parses the
     * reply into a UserInfoBean, saves mobile and role to the "preferences" file with commit,
     * which writes synchronously, and then posts event code 1 carrying the role. Failure callbacks
     * defer to the base class.
     */
    private void setInfo() {

        Map<String, String> map = new HashMap<>();
        OkgoCallback okgoCallback = new OkgoCallback() {
            @Override
            public void onSuccess(String data, String msg) {
                UserInfoBean bean = new Gson().fromJson(data, UserInfoBean.class);
                SharedPreferences.Editor editor = getContext().getSharedPreferences("preferences",
                        Context.MODE_PRIVATE).edit();
                editor.putString("mobile", bean.getData().getMobile());
                editor.putString("role", bean.getData().getRole());
                editor.commit();
                EventBusUtil.sendEvent(new EventBusUtil.MessageEvent<>(1,
                        bean.getData().getRole()));

            }

            @Override
            public void onFaildJson(String msg) {
                super.onFaildJson(msg);
            }

            @Override
            public void onFaild(String msg) {
                super.onFaild(msg);
            }
        };
        OkgoRequest.OkgoGetWay(getContext(), Contacts.user_info, map, okgoCallback, 0);
    }
}
