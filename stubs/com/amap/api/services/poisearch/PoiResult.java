// Stand-in for the AMap (Gaode) search SDK: the result of a POI search (no search is run here).
package com.amap.api.services.poisearch;

public class PoiResult {
}
