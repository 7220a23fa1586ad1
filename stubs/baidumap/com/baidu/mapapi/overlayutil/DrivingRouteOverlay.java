// Stand-in for Baidu's overlay utility DrivingRouteOverlay: puts a driving route on a BaiduMap as a
// line with a start and a terminal marker. Subclasses may override the two marker icons; null
// means the default icon.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrivingRouteOverlay {
    private final BaiduMap mBaiduMap;
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private DrivingRouteLine mRouteLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public void setData(DrivingRouteLine line) {
        mRouteLine = line;
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /** Replaces whatever this overlay put on the map before. */
    public final void addToMap() {
        removeFromMap();
        if (mRouteLine == null) return;
        LatLng start = mRouteLine.getStarting(), end = mRouteLine.getTerminal();
        mOverlays.add(mBaiduMap.addOverlay(new PolylineOptions().points(Arrays.asList(start, end))));
        mOverlays.add(mBaiduMap.addOverlay(new MarkerOptions().position(start).icon(getStartMarker())));
        mOverlays.add(mBaiduMap.addOverlay(new MarkerOptions().position(end).icon(getTerminalMarker())));
    }

    public final void removeFromMap() {
        for (Overlay overlay : mOverlays) {
            overlay.remove();
        }
        mOverlays.clear();
    }
}
