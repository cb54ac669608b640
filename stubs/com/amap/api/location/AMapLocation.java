// Stand-in for the AMap (Gaode) location SDK: a position fix with the address fields AMap adds to android.location.Location.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int LOCATION_TYPE_GPS = 1;

    public AMapLocation(double longitude, double latitude) {
        super("lbs");
        setLongitude(longitude);
        setLatitude(latitude);
        setAccuracy(30f);
        setTime(System.currentTimeMillis());
    }

    /**
     * Always reports success, whereas AMap reports an error code when a fix fails.
     */
    public int getErrorCode() {
        return LOCATION_SUCCESS;
    }

    public String getErrorInfo() {
        return "success";
    }

    public int getLocationType() {
        return LOCATION_TYPE_GPS;
    }

    /**
     * The address is fixed whatever the coordinates, whereas AMap fills these fields from the
     * located position.
     */
    public String getCountry() {
        return "中国";
    }

    public String getProvince() {
        return "河南省";
    }

    public String getCity() {
        return "郑州市";
    }

    public String getCityCode() {
        return "0371";
    }

    public String getDistrict() {
        return "金水区";
    }

    public String getStreet() {
        return "花园路";
    }

    public String getStreetNum() {
        return "1号";
    }

    public String getAddress() {
        return getProvince() + getCity() + getDistrict() + getStreet() + getStreetNum();
    }

    public String getAoiName() {
        return "";
    }

    public String getBuildingId() {
        return "";
    }

    public String getFloor() {
        return "";
    }

    public int getGpsAccuracyStatus() {
        return 1;
    }
}
