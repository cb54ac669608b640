// Stand-in for the AMap (Gaode) 3D map SDK's map controller: keeps the camera, reports camera moves (onCameraChange,
// then onCameraChangeFinish on the main thread) and runs the my-location layer through the LocationSource.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;

public class AMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera;
    private LocationSource locationSource;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private Location myLocation;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    AMap(MapView view) {
        this.view = view;
        Location here = new AMapLocationClient(view.getContext()).getLastKnownLocation();
        camera = new CameraPosition(new LatLng(here.getLatitude(), here.getLongitude()), 10);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /**
     * The style is ignored, whereas AMap applies it to the my-location marker and accuracy circle.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource == null) return;
        if (enabled) {
            locationSource.activate(location -> {
                myLocation = location;
                view.invalidate();
            });
        } else {
            locationSource.deactivate();
        }
    }

    public void moveCamera(CameraUpdate update) {
        move(update.target != null ? update.target : camera.target, update.zoom != null ? update.zoom : camera.zoom, true);
    }

    // Degrees of longitude per screen pixel at the camera's zoom (256-pixel tiles).
    double degreesPerPixel() {
        return 360 / (256 * Math.pow(2, camera.zoom) * view.getResources().getDisplayMetrics().density);
    }

    // A drag by (dx, dy) pixels moves the map with the finger; finished: the finger was lifted.
    void drag(float dx, float dy, boolean finished) {
        double d = degreesPerPixel();
        LatLng t = camera.target;
        // Near the centre, one pixel spans d times cos(latitude) degrees of latitude, a local
        // approximation, whereas AMap uses its full Mercator projection.
        move(new LatLng(t.latitude + dy * d * Math.cos(Math.toRadians(t.latitude)), t.longitude - dx * d), camera.zoom, finished);
    }

    // A tap (dx, dy) pixels from the view's centre.
    void click(float dx, float dy) {
        double d = degreesPerPixel();
        LatLng t = camera.target;
        if (mapClickListener != null) mapClickListener.onMapClick(new LatLng(t.latitude - dy * d * Math.cos(Math.toRadians(t.latitude)), t.longitude + dx * d));
    }

    private void move(LatLng target, float zoom, boolean finished) {
        final CameraPosition moved = camera = new CameraPosition(target, zoom);
        view.invalidate();
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(moved);
        if (finished) new Handler(Looper.getMainLooper()).post(() -> {
            if (cameraChangeListener != null) cameraChangeListener.onCameraChangeFinish(moved);
        });
    }
}
