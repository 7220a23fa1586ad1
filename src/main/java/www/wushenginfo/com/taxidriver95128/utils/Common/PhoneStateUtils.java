/*
 * Each method asks the given Context for one system service and, when that service is missing,
 * reports off or leaves the value unset instead of throwing. getPhoneState fills a fresh
 * PhoneStateInfo in three independent steps: network type, wifi MAC and device id. A failure in
 * one step leaves only that step's field at its default.
 */
package www.wushenginfo.com.taxidriver95128.utils.Common;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import www.wushenginfo.com.taxidriver95128.utils.Entity.PhoneStateInfo;

/**
 * Reads the network, wifi and GPS state of the phone.
 */
public class PhoneStateUtils {

    /**
     * Net_Type is 0 with no connected network, 1 on wifi and 2 on any other network. MAC and
     * DeviceID stay null when the system does not give them.
     */
    public static PhoneStateInfo getPhoneState(Context context) {
        PhoneStateInfo info = new PhoneStateInfo();

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager takes the same path as having no active network, so the type
        // is 0.
        NetworkInfo net = cm == null ? null : cm.getActiveNetworkInfo();
        if (net == null || !net.isConnected()) {
            info.setNet_Type(0);
        } else if (net.getType() == ConnectivityManager.TYPE_WIFI) {
            info.setNet_Type(1);
        } else {
            info.setNet_Type(2);
        }

        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo wifiInfo = wm.getConnectionInfo();
            if (wifiInfo != null) {
                // The MAC is read whether or not wifi is connected and is stored as the system
                // returns it.
                info.setMAC(wifiInfo.getMacAddress());
            }
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                info.setDeviceID(tm.getDeviceId());
            } catch (SecurityException e) {
                // READ_PHONE_STATE not granted: DeviceID stays null.
            }
        }
        return info;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Returns false both when the location service is missing and when the GPS provider is
        // off.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    public static void setWifiEnabled(Context context, boolean enabled) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            // The boolean result of setWifiEnabled is not passed on; callers can read
            // isWifiEnabled to see the outcome.
            wm.setWifiEnabled(enabled);
        }
    }
}
