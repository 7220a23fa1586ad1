// Stand-in for Baidu's route search class DrivingRouteLine: a route from a start to a terminal point
// with its length in metres. With no road network, the route is the great-circle path between them.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class DrivingRouteLine {
    private static final double EARTH_RADIUS = 6371000;

    private final LatLng mStarting;
    private final LatLng mTerminal;

    DrivingRouteLine(LatLng starting, LatLng terminal) {
        mStarting = starting;
        mTerminal = terminal;
    }

    public LatLng getStarting() {
        return mStarting;
    }

    public LatLng getTerminal() {
        return mTerminal;
    }

    /** Great-circle (haversine) distance in metres. */
    public int getDistance() {
        double lat1 = Math.toRadians(mStarting.latitude), lat2 = Math.toRadians(mTerminal.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(mTerminal.longitude - mStarting.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
    }
}
