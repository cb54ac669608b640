// Stand-in for the AMap (Gaode) search SDK's geocoder, without AMap's servers: a reverse-geocode query is answered (on
// the main thread, code 1000) with a fixed address and three POIs placed around the queried point.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private static final String[] POI_NAMES = {"花园路口", "金水区便民服务中心", "花园小区"};
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final RegeocodeAddress address = new RegeocodeAddress();
        // The address is the same for every point, whereas AMap looks it up for the queried
        // coordinates.
        address.province = "河南省";
        address.city = "郑州市";
        address.cityCode = "0371";
        address.district = "金水区";
        address.adCode = "410105";
        address.township = "花园路街道";
        address.towncode = "410105001000";
        address.building = "";
        address.roads = Collections.singletonList(new RegeocodeRoad("花园路"));
        address.streetNumber = new StreetNumber("1号");
        address.pois = new ArrayList<>();
        LatLonPoint p = query.getPoint();
        // These POIs step 0.001 degrees diagonally from the query point, the first at the point
        // itself, whereas AMap returns real POIs found nearby.
        for (int i = 0; i < POI_NAMES.length; i++) {
            LatLonPoint at = new LatLonPoint(p.getLatitude() + 0.001 * i, p.getLongitude() + 0.001 * i);
            address.pois.add(new PoiItem("poi" + i, at, POI_NAMES[i], "郑州市金水区花园路" + (i + 1) + "号"));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onRegeocodeSearched(new RegeocodeResult(query, address), 1000);
        });
    }
}
