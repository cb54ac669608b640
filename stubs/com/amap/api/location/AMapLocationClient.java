// Stand-in for the AMap (Gaode) location SDK's client: the device's position is a setting, the System property
// "amap.location" as "lon,lat" (default 113.732255,34.774855, the app's own default), delivered on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (listener != null) listener.onLocationChanged(getLastKnownLocation());
            if (!option.onceLocation) handler.postDelayed(this, option.interval);
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stopLocation() {
        handler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /**
     * AMap returns its cached last fix, or null before any fix, but this stub builds a new
     * location from the property on every call.
     */
    public AMapLocation getLastKnownLocation() {
        String[] lonLat = System.getProperty("amap.location", "113.732255,34.774855").split(",");
        return new AMapLocation(Double.parseDouble(lonLat[0].trim()), Double.parseDouble(lonLat[1].trim()));
    }
}
