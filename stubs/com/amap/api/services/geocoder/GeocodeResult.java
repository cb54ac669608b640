// Stand-in for the AMap (Gaode) search SDK: the result of an address-to-point search (no such search is run here).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
