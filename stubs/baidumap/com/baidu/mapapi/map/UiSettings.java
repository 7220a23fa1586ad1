// Stand-in for Baidu's map SDK class UiSettings: the map's gesture and compass switches. The stand-in
// map draws nothing, so they are accepted and ignored.
package com.baidu.mapapi.map;

public class UiSettings {
    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
