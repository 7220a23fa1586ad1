// Stand-in for Baidu's map SDK class Overlay: something added to a BaiduMap.
package com.baidu.mapapi.map;

public abstract class Overlay {
    /** The map it is on, null once removed or cleared. */
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
