/*
 * Holds one picked location as plain values that are set once in the constructor. There are no
 * setters, so an instance never changes after it is built. Only six of the eleven fields have
 * getters; the others travel with the object through serialisation but cannot be read back through
 * this class.
 */
package cn.vellalix.ancient.bean;

import java.io.Serializable;

/**
 * One POI offered by the map picker, built from a reverse-geocode result and returned under the
 * "data" extra, so it is Serializable.
 */
public class AddressBean implements Serializable {

    private String address_detail;
    private String cityName;
    /**
     * Longitude comes before latitude in both the fields and the constructor parameters, so
     * callers must pass them in that order.
     */
    private double longitude;
    private double latitude;
    private String title;
    private String snippet;
    private String cityCode;
    private String adCode;
    private String township;
    private String towncode;
    private String district;

    public AddressBean(String address_detail, String cityName, double longitude, double latitude, String title,
                       String snippet, String cityCode, String adCode, String township, String towncode,
                       String district) {
        this.address_detail = address_detail;
        this.cityName = cityName;
        this.longitude = longitude;
        this.latitude = latitude;
        this.title = title;
        this.snippet = snippet;
        this.cityCode = cityCode;
        this.adCode = adCode;
        this.township = township;
        this.towncode = towncode;
        this.district = district;
    }

    public String getAddress_detail() { return address_detail; }
    public double getLongitude() { return longitude; }
    public double getLatitude() { return latitude; }
    public String getTitle() { return title; }
    public String getCityCode() { return cityCode; }
    public String getDistrict() { return district; }
}
