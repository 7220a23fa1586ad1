/*
 * Moves points between the three datums with no state beyond three constants. gcj2BD09 shifts and
 * slightly rotates a GCJ-02 point in degree space. bd092WGS first undoes that step in bd092GCJ,
 * then removes the GCJ-02 offset in gcj2WGS, which sums the transformLat and transformLng series
 * and turns them from metres into degrees. Only the GCJ-02 to WGS-84 step checks the China
 * bounding box. distance hands its points on to ConvertUtils.
 */
package www.wushenginfo.com.taxidriver95128.utils.Common;

/**
 * Converts between the WGS-84, GCJ-02 and BD-09 datums with the published offset formulas.
 * Results are double[]{lat, lng}.
 */
public class CoordinateConvert {

    /**
     * Equals π·3000/180 and scales the coordinate inside the small sine and cosine wobble terms.
     * bd092GCJ subtracts the wobble that gcj2BD09 adds, so a round trip comes close but is not
     * exact.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    /** Krasovsky 1940 ellipsoid, on which the GCJ-02 offset is defined. */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static double[] gcj2BD09(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    private static double[] bd092GCJ(double lat, double lng) {
        // Removes the fixed 0.006/0.0065 shift before reversing the wobble, so the wobble is taken
        // at the shifted point and not at the original one.
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    /**
     * GCJ-02 to WGS-84 by subtracting the offset taken at the GCJ-02 point (error of a few metres).
     * Outside China there is no offset.
     */
    private static double[] gcj2WGS(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new double[]{lat, lng};
        }
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Divides by the meridian radius A(1-EE)/magic^1.5 times π/180 to turn metres into
        // degrees; at latitude 0 magic is 1, so each metre of dLat becomes about 1/110576 of a
        // degree.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat - dLat, lng - dLng};
    }

    public static double[] bd092WGS(double lat, double lng) {
        double[] gcj = bd092GCJ(lat, lng);
        return gcj2WGS(gcj[0], gcj[1]);
    }

    /**
     * Great-circle distance in metres; ConvertUtils.getDistance gives it in kilometres.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        // getDistance takes longitude before latitude, so each pair is swapped here.
        return ConvertUtils.getDistance(lng1, lat1, lng2, lat2) * 1000;
    }

    private static boolean outOfChina(double lat, double lng) {
        // A plain rectangle in degrees; gcj2BD09 never consults it.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
