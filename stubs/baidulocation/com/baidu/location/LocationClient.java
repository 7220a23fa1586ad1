// Stand-in for the Baidu location SDK's LocationClient: every scan span it reads the last known
// GPS position from Android's LocationManager and passes it to its listeners as a BDLocation,
// on the main looper, in the coordinate type asked for: WGS-84 as the LocationManager gives it, or
// shifted with the published GCJ-02 and BD-09 offset formulas for "gcj02" and "bd09ll".
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location fix = lm == null ? null : lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // With no last known GPS position, this stub calls no listener, while the real SDK
            // still calls onReceiveLocation with an error location type.
            if (fix != null) {
                BDLocation loc = toBDLocation(fix);
                for (BDLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(loc);
                }
            }
            // In this stub any span above 0 repeats, while the real SDK takes a span under 1000 ms
            // as a request for a single fix.
            if (option.scanSpan > 0) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(scan);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    private BDLocation toBDLocation(Location fix) {
        BDLocation loc = new BDLocation();
        double[] ll = {fix.getLatitude(), fix.getLongitude()};
        if ("gcj02".equals(option.coorType) || "bd09ll".equals(option.coorType)) {
            ll = wgs2GCJ(ll[0], ll[1]);
        }
        if ("bd09ll".equals(option.coorType)) {
            ll = gcj2BD09(ll[0], ll[1]);
        }
        loc.latitude = ll[0];
        loc.longitude = ll[1];
        loc.speed = fix.getSpeed() * 3.6f;
        loc.direction = fix.getBearing();
        loc.radius = fix.getAccuracy();
        // Every fix is typed as a GPS fix in this stub; the real SDK also reports network fixes
        // under other types.
        loc.locType = BDLocation.TypeGpsLocation;
        loc.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime()));
        loc.coorType = option.coorType;
        return loc;
    }

    /** GCJ-02 adds an offset on the Krasovsky ellipsoid to WGS-84 positions inside China. */
    private static double[] wgs2GCJ(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lng};
        }
        double a = 6378245.0, ee = 0.00669342162296594323;
        double x = lng - 105.0, y = lat - 35.0;
        double wave = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + wave + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y / 30.0 * Math.PI)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + wave + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        dLat = dLat * 180.0 / (a * (1 - ee) / (magic * Math.sqrt(magic)) * Math.PI);
        dLng = dLng * 180.0 / (a / Math.sqrt(magic) * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    /** BD-09 turns GCJ-02 positions a little about the origin and shifts them. */
    private static double[] gcj2BD09(double lat, double lng) {
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
