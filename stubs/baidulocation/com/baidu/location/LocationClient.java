// Stand-in for the Baidu location SDK's LocationClient: every scan span it reads the last known
// GPS position from Android's LocationManager and passes it to its listeners as a BDLocation,
// on the main looper. Positions are passed on as the LocationManager gives them.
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
            if (fix != null) {
                BDLocation loc = toBDLocation(fix);
                for (BDLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(loc);
                }
            }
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
        loc.latitude = fix.getLatitude();
        loc.longitude = fix.getLongitude();
        loc.speed = fix.getSpeed() * 3.6f;
        loc.direction = fix.getBearing();
        loc.radius = fix.getAccuracy();
        loc.locType = BDLocation.TypeGpsLocation;
        loc.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime()));
        loc.coorType = option.coorType;
        return loc;
    }
}
