/*
 * An address picker that shows a map, locates the device once, and lists nearby points of interest
 * found by reverse geocoding. start stores a static callback and launches the activity. Enabling
 * the location layer makes the map call activate, which starts a single fix; onLocationChanged
 * then recentres the camera and requests reverse geocoding, and every camera stop requests it
 * again for the new centre. onRegeocodeSearched rebuilds data, which the adapter and the confirm
 * button share through select_position. Confirm reports the chosen AddressBean through the
 * callback and as result code 4.
 */
package cn.vellalix.ancient.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.vellalix.ancient.R;
import cn.vellalix.ancient.adapter.PoiAdapter;
import cn.vellalix.ancient.bean.AddressBean;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.amap.api.services.geocoder.StreetNumber;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.gyf.immersionbar.ImmersionBar;
import com.netease.nim.uikit.api.model.location.LocationProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AMapActivity extends AppCompatActivity implements View.OnClickListener,
        AMapLocationListener, AMap.OnMapClickListener, LocationSource, GeocodeSearch.OnGeocodeSearchListener,
        PoiSearch.OnPoiSearchListener {

    private MapView mapView;
    private RelativeLayout rl_map;
    private RecyclerView recyclerView;
    private TextView tv_back, tv_confirm;
    private TextView tv_city;

    private AMap aMap;
    private AMapLocationClient mlocationClient = null;//定位发起端
    private AMapLocationClientOption mLocationOption = null;
    private LocationSource.OnLocationChangedListener mListener = null;//定位监听器

    /**
     * Latitude and Longitude are boxed so they can stay null until the first successful fix, and
     * the return-to-position button checks for that.
     */
    private Double Latitude;    //纬度
    private Double Longitude;    //经度
    private String cityName, cityCode, POI_MA = "120201|120302|141200|170100|060101|050101|110101|150500"; //指定poi类型
    private int anim;
    private ImageView iv_return_position, iv_location_red;
    private PoiAdapter poiAdapter;
    /**
     * Static so the instance created by startActivity can reach it; each call to start replaces
     * it.
     */
    private static LocationProvider.Callback callback;
    private RelativeLayout rl_header_bar;

    /**
     * Passed to PoiAdapter at construction and again through refreshData, and cleared and refilled
     * on each reverse-geocode result.
     */
    private ArrayList<AddressBean> data = new ArrayList<>();
    /**
     * Index into data used by confirm; it is reset to 0 whenever data is rebuilt.
     */
    private int select_position = 0;//选中的item


    /**
     * Stores the callback before launching, because the new activity instance has no other way to
     * receive it.
     */
    public static void start(Context context, LocationProvider.Callback c) {
        callback = c;
        Intent intent = new Intent(context, AMapActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_amap);
        setStatusBar();
        // 获取地图控件引用
        mapView = findViewById(R.id.map);
        // 在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mapView.onCreate(savedInstanceState);

        mapView = findViewById(R.id.map);
        // 在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mapView.onCreate(savedInstanceState);
        // initView must run before setUpMap because the camera listener and the geocode results
        // use iv_return_position and poiAdapter, which initView creates.
        initView();
        setUpMap();

    }

    /**
     * Pushes the header down by the status bar height so it does not sit under the status bar. The
     * cast requires rl_header_bar's parent to be a LinearLayout.
     */
    protected void setStatusBar() {
        rl_header_bar = findViewById(R.id.rl_header_bar);
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_header_bar.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        rl_header_bar.setLayoutParams(layoutParams);
        ImmersionBar.with(this)
                .getTag("PicAndColor")
                .statusBarDarkFont(false, 0.2f)
                .init();
    }


    private void initView() {
        rl_map = findViewById(R.id.rl_map);


        iv_return_position = findViewById(R.id.iv_return_position);
        iv_return_position.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerView);

        tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        poiAdapter = new PoiAdapter(this, data, 0);
        recyclerView.setAdapter(poiAdapter);

        poiAdapter.setOnItemClickListener(new PoiAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // singleSelect moves the highlight, and select_position records the row that
                // confirm will return.
                poiAdapter.singleSelect(position);
                select_position = position;
            }

            @Override
            public void onLongClick(int position) {
            }
        });
    }


    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap = mapView.getMap();
        aMap.setOnMapClickListener(this);

        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        // 自定义系统定位蓝点,回到我的位置时的样式
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        // An alpha of 0 makes the accuracy circle's fill transparent, and with a stroke width of 0
        // the circle is not drawn at all.
        myLocationStyle.radiusFillColor(Color.argb(0, 255, 255, 255));
        // 设置圆形的边框粗细
        myLocationStyle.strokeWidth(0f);
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        // With this activity set as the location source, enabling the layer makes the map call
        // activate, which starts locating.
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位
        aMap.setOnCameraChangeListener(cameraChangeListener);//设置地图移动的监听


        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏地图缩放加减按钮

        // Starts at zoom level 14, and later recentring only changes the position, not the zoom.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return_position:
                // Before the first fix both coordinates are null, so the button then only changes
                // its icon.
                if (Latitude != null && Longitude != null) {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Latitude, Longitude)));
                }
                // The blue icon marks the map as recentred; onCameraChange sets it back to black
                // while the map moves.
                iv_return_position.setImageResource(R.mipmap.ic_regres_blue);
                break;
            case R.id.tv_back://取消
                Bundle bundle_back = new Bundle();
                bundle_back.putSerializable("data", null);
                // Cancel uses the same result code 4 as confirm but with a null "data" extra, so
                // callers tell the two apart by checking that extra.
                setResult(4, getIntent().putExtras(bundle_back));
                finish();
                break;
            case R.id.tv_confirm:
                // Confirm does nothing while the list is empty, for example before the first
                // reverse-geocode result or after a failed one.
                if (data.size() > 0 && data != null) {

                    Bundle bundle = new Bundle();
                    Log.e("lonlatcity_codes",data.get(select_position).getCityCode()+data.get(select_position).getLongitude()+
                            data.get(select_position).getLatitude()+data.get(select_position).getAddress_detail()+
                            data.get(select_position).getTitle());
                    if (callback!=null){
                        // The callback receives longitude first, then latitude, then the POI title
                        // of the selected row.
                        callback.onSuccess(data.get(select_position).getLongitude(),
                                data.get(select_position).getLatitude(),
                                data.get(select_position).getTitle());

                    }
                    // The whole AddressBean is returned under the "data" key.
                    bundle.putSerializable("data", data.get(select_position));
                    setResult(4, getIntent().putExtras(bundle));
                    finish();
                }
                break;
        }
    }


    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // mListener is null after deactivate, so a fix that arrives later is ignored.
        if (mListener != null && aMapLocation != null) {
            Log.e("jsondatasjhgj", aMapLocation.getErrorCode() + "");
            // An error code of 0 means a successful fix, and only then are coordinates and city
            // stored.
            if (aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                aMapLocation.getLocationType();//获取当前定位结果来源
                // Saved for the return-to-position button.
                Latitude = aMapLocation.getLatitude();
                Longitude = aMapLocation.getLongitude();
                aMapLocation.getAccuracy();//获取精度信息
                aMapLocation.getAddress();//地址
                aMapLocation.getCountry();//国家信息
                aMapLocation.getProvince();//省信息
                cityName = aMapLocation.getCity();//城市信息
                cityCode = aMapLocation.getCityCode();//城市编码
                aMapLocation.getDistrict();//城区信息
                aMapLocation.getStreet();//街道信息
                aMapLocation.getStreetNum();//街道门牌号信息
                aMapLocation.getAoiName();//获取当前定位点的AOI信息
                aMapLocation.getBuildingId();//获取当前室内定位的建筑物Id
                aMapLocation.getFloor();//获取当前室内定位的楼层
                aMapLocation.getGpsAccuracyStatus();//获取GPS的当前状态
                //获取定位时间
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(aMapLocation.getTime());
                df.format(date);
                if (tv_city != null) {
                    tv_city.setText(aMapLocation.getCity());
                }
                // Recentres on the fix and then searches POIs around it within 3000 metres.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(
                        new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())));
                regeocodeSearch(aMapLocation.getLatitude(), aMapLocation.getLongitude(), 3000);


            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.e("AmapErr", "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
            }
        }

    }


    /**
     * 逆地址编码 通过经纬度获取地址
     */
    private void regeocodeSearch(double latitude, double longitude, float range) {
        // A new GeocodeSearch is created for each call, and its result arrives asynchronously in
        // onRegeocodeSearched. range is the search radius in metres around the point. If several
        // requests overlap, each result replaces data as it arrives.
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, range, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时执行，销毁地图
        mapView.onDestroy();
        // The client is null if the map never activated location, or after deactivate.
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
    }

    /**
     * 定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener mListener) {
        // The listener is stored first because onLocationChanged forwards fixes to it to draw the
        // location dot.
        this.mListener = mListener;
        // The client is built only once; deactivate nulls it so the next activate builds a new
        // one.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            // Requests a single fix, so the 5000 ms interval only matters if once-location is
            // turned off.
            mLocationOption.setOnceLocation(true);//设置是否单次定位
            mLocationOption.setInterval(5000);//设置定位间隔，单位为毫秒
            mLocationOption.setNeedAddress(true);//设置是否返回地址信息
            mLocationOption.setWifiActiveScan(true);//设置是否主动刷新wifi
            // Network requests for location time out after 30000 ms, which is 30 seconds.
            mLocationOption.setHttpTimeOut(30000);//设置网络请求超时时间，单位为毫秒
            mLocationOption.setLocationCacheEnable(true);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();//启动定位
        }
    }

    @Override
    public void deactivate() {
        // Clearing mListener first makes any fix delivered during shutdown a no-op.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    /**
     * 地图滑动监听
     */
    AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {

        // Fires while the map moves, so the return icon turns black on any drag.
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            //滑动地图
            iv_return_position.setImageResource(R.mipmap.ic_regres_black);
        }

        /**
         * 滑动停止
         * @param cameraPosition
         */
        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // The camera target is the map centre, so each stop searches around the point now
            // under the centre pin. This replaces the list and resets the selection to the first
            // row.
            LatLng latLng = cameraPosition.target;
            regeocodeSearch(latLng.latitude, latLng.longitude, 3000);
        }
    };

    @Override
    public void onMapClick(LatLng latLng) {
    }

    /**
     * 逆地址编码 通过经纬度获取地理位置集合
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        Log.e("rCode", rCode + "");
        // data is cleared on every result, and the choice goes back to the first row. Any rCode
        // other than 1000 leaves it empty, which makes confirm a no-op.
        data.clear();
        select_position = 0;
        poiAdapter.singleSelect(0);
        String state = "";
        // 1000 is the search service's success code, and only then are rows added and the adapter
        // refreshed.
        if (1000 == rCode) {
            RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();

            // buffer_fang builds a single address string from province down to building, and every
            // row receives that same string.
            StringBuffer buffer_fang = new StringBuffer();
            String province = regeocodeAddress.getProvince();//获取省
            if (province != null) {
                buffer_fang.append(province);
                state = state + province;
            }

            String city = regeocodeAddress.getCity();//获取市
            if (city != null) {
                // The city is skipped when it equals the province, so a province and city both
                // named "X" add "X" only once.
                if (!province.equals(city)) {
                    buffer_fang.append(city);
                    state = state + city;
                }
            }
            String district = regeocodeAddress.getDistrict();//获取区或县
            if (null != district) {
                buffer_fang.append(district);
            }
            String township = regeocodeAddress.getTownship();
            if (township != null) {
                buffer_fang.append(township);
            }
            String road = null;//获取街道
            List<RegeocodeRoad> regeocodeRoad = regeocodeAddress.getRoads();
            if (regeocodeRoad != null && regeocodeRoad.size() > 0 && regeocodeRoad.get(0) != null) {
                RegeocodeRoad regeocodeRoad1 = regeocodeRoad.get(0);
                road = regeocodeRoad1.getName();
            }
            Log.e("街道名称和编码-->", regeocodeAddress.getTownship() + regeocodeAddress.getTowncode());

            if (road != null) {
                buffer_fang.append(road);
            }
            String streetNumber = null;//获取门牌号
            StreetNumber street = regeocodeAddress.getStreetNumber();
            if (street != null) {
                streetNumber = street.getNumber();
            }
            if (streetNumber != null) {
                buffer_fang.append(streetNumber);
            }
            String building = regeocodeAddress.getBuilding();//获取建筑物标识，如小区
            // The building is added with the suffix "附近" (nearby) only when neither a road nor a
            // street number was found, and only if it differs from the district.
            if (road == null && streetNumber == null) {
                if (building != null && !district.equals(building)) {
                    buffer_fang.append(building + "附近");
                }
            }
            //获取周边POI
            List<PoiItem> pois = regeocodeAddress.getPois();
            // Each POI becomes one AddressBean. All rows share the address, city, codes, township
            // and district, and differ only in title, snippet and coordinates.
            if (pois != null && pois.size() > 0) {
                String poi = "poi";

                for (int i = 0; i < pois.size(); i++) {
                    String title = pois.get(i).getTitle();//获取POI名称
                    String snippet = pois.get(i).getSnippet();//获取POI地址
                    LatLonPoint latLonPoint1 = pois.get(i).getLatLonPoint();//获取POI坐标点
                    double latitude = latLonPoint1.getLatitude();
                    double longitude = latLonPoint1.getLongitude();
                    String cityName = regeocodeAddress.getCity();
                    String cityCode = regeocodeAddress.getCityCode();
                    String adCode = regeocodeAddress.getAdCode();//获取行政区划代码

                    // poi only gathers a log line listing each row's title, snippet and codes.
                    poi += ",title=" + title + ",snippet=" + snippet + ",cityCode=" + cityCode + "" + ",adCode = " + adCode;
                    data.add(new AddressBean(buffer_fang.toString(), cityName, longitude, latitude, title, snippet,
                            cityCode, adCode, regeocodeAddress.getTownship(),
                            regeocodeAddress.getTowncode(), district));
                }
                Log.e("PoiItempois.size=", pois.size() + "----" + poi);
            }

            poiAdapter.refreshData(data);
        }
    }

    /**
     * Required by the search listener interfaces. This activity issues only reverse-geocode
     * requests, so these callbacks are left empty.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    /**
     * POI搜索结果回调
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

}
