// Stand-in for Baidu's map SDK class BitmapDescriptor: names the image a marker is drawn with.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    private final int mResId;

    BitmapDescriptor(int resId) {
        mResId = resId;
    }

    public int getResourceId() {
        return mResId;
    }
}
