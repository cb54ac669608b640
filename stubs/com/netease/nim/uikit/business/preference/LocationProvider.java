// Stand-in for this project's location helper in the UIKit package: the last location known to the AMap location client.
package com.netease.nim.uikit.business.preference;

import android.app.Activity;
import android.location.Location;

import com.amap.api.location.AMapLocationClient;

public class LocationProvider {
    private final Activity activity;

    public LocationProvider(Activity activity) {
        this.activity = activity;
    }

    public Location getLocation() {
        return new AMapLocationClient(activity).getLastKnownLocation();
    }
}
