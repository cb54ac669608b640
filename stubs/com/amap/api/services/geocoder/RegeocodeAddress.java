// Stand-in for the AMap (Gaode) search SDK: the address of a reverse-geocoded point and the POIs around it.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * No setters here, so the fields stay null unless code in this package sets them; the AMap class
 * also has public setters.
 */
public class RegeocodeAddress {
    String province, city, cityCode, district, adCode, township, towncode, building;
    List<RegeocodeRoad> roads;
    StreetNumber streetNumber;
    List<PoiItem> pois;

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getTownship() {
        return township;
    }

    public String getTowncode() {
        return towncode;
    }

    public String getBuilding() {
        return building;
    }

    public List<RegeocodeRoad> getRoads() {
        return roads;
    }

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
