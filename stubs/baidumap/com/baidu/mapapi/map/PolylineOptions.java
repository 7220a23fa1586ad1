// Stand-in for Baidu's map SDK class PolylineOptions: a line through points (DrivingRouteOverlay draws
// the route with it). The stand-in map draws nothing, so the points are not kept.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    public PolylineOptions points(List<LatLng> points) {
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Polyline();
    }
}
