// Stand-in for Baidu's map SDK class UiSettings: the map's gesture and compass switches.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean mCompassEnabled;
    private boolean mRotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }
}
