// Stand-in for Baidu's map SDK class MapStatusUpdate: a change of centre, zoom or both, or a fit to
// bounds, applied to the current MapStatus by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    static final float MIN_ZOOM = 3, MAX_ZOOM = 21;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /** width and height are the map view's size in pixels, 0 before layout. */
    MapStatus applyTo(MapStatus current, int width, int height) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom : zoom;
        if (bounds != null) {
            newTarget = bounds.getCenter();
            if (width > 0 && height > 0) {
                newZoom = fitZoom(bounds, width, height);
            }
        }
        return new MapStatus(newTarget, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom)));
    }

    /** Largest zoom at which the bounds fit the view, on a Mercator world 256 * 2^zoom pixels wide. */
    private static float fitZoom(LatLngBounds b, int width, int height) {
        double dx = (b.northeast.longitude - b.southwest.longitude) / 360.0;
        double dy = mercatorY(b.northeast.latitude) - mercatorY(b.southwest.latitude);
        double z = MAX_ZOOM;
        if (dx > 0) z = Math.min(z, log2(width / (256.0 * dx)));
        if (dy > 0) z = Math.min(z, log2(height / (256.0 * dy)));
        return (float) z;
    }

    private static double mercatorY(double lat) {
        double r = Math.toRadians(lat);
        return Math.log(Math.tan(r) + 1 / Math.cos(r)) / (2 * Math.PI);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
