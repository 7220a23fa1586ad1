/*
 * Looks up an installed package by name and returns its versionName or its versionCode. Both calls
 * request package info with no flags and pass NameNotFoundException on to the caller when the
 * package is absent.
 */
package www.wushenginfo.com.taxidriver95128.utils.Common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version of an installed package, read from the PackageManager.
 */
public class AppStateUtils {

    public static String getVersionName(Context context, String pkg) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(pkg, 0).versionName;
    }

    public static int getVersionCode(Context context, String pkg) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
    }
}
