// Stand-in for the AMap (Gaode) 3D map SDK's map view: a plain view (no tiles) that pans its AMap's camera when dragged,
// reports taps, and draws the my-location dot.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MapView extends View {
    private final AMap map;
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;
    private boolean dragged;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(232, 228, 216));
        dot.setColor(Color.rgb(33, 150, 243));
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * This is empty, whereas AMap's MapView needs onCreate before its map works and onDestroy to
     * release it. Here the map exists as soon as the view is constructed.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    /**
     * Only single-finger pan and tap are handled; AMap's view also zooms on pinch and double-tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX, dy = event.getY() - lastY;
                if (!dragged && Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) break;
                dragged = true;
                map.drag(dx, dy, false);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (dragged) map.drag(0, 0, true);
                else map.click(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Location here = map.getMyLocation();
        if (here == null) return;
        double d = map.degreesPerPixel();
        double lat = map.getCameraPosition().target.latitude, lon = map.getCameraPosition().target.longitude;
        float x = getWidth() / 2f + (float) ((here.getLongitude() - lon) / d);
        float y = getHeight() / 2f - (float) ((here.getLatitude() - lat) / d / Math.cos(Math.toRadians(lat)));
        canvas.drawCircle(x, y, 12 * getResources().getDisplayMetrics().density, dot);
    }
}
