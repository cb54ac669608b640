// Stand-in for the AMap (Gaode) 3D map SDK: the look of the my-location dot and its accuracy circle.
package com.amap.api.maps.model;

public class MyLocationStyle {
    private int strokeColor, radiusFillColor;
    private float strokeWidth;

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }
}
