// Stand-in for the AMap (Gaode) search SDK: the house number of a reverse-geocoded point.
package com.amap.api.services.geocoder;

public class StreetNumber {
    private final String number;

    public StreetNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
