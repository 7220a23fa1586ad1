/*
 * Holds one parsed update offer in five private fields filled through setters; versionName can be
 * set but has no getter, so only the other four are read back.
 */
package www.wushenginfo.com.taxidriver95128.utils.Entity;

/**
 * The update XML's entries: a newer versionCode offers apkUrl, saved under appName.
 */
public class UpdateInfo {
    /**
     * versionCode stays 0 and the String fields stay null until their setters run; nothing here
     * checks the values.
     */
    private int versionCode;
    private String versionName;
    private String appName;
    private String apkUrl;
    private String description;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
