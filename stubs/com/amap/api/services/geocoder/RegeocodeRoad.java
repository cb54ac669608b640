// Stand-in for the AMap (Gaode) search SDK: a road near a reverse-geocoded point.
package com.amap.api.services.geocoder;

public class RegeocodeRoad {
    private final String name;

    public RegeocodeRoad(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
