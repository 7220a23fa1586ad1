// Stand-in for Baidu's map SDK class BaiduMap: keeps the map's camera, my-location layer, traffic
// flag and overlays. Nothing is drawn; camera changes take effect at once and are reported to the
// status listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    private boolean mMyLocationEnabled;
    private boolean mTrafficEnabled;
    private MyLocationConfiguration mLocationConfig;
    private MyLocationData mLocationData;
    private OnMapStatusChangeListener mStatusListener;

    BaiduMap(MapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return mTrafficEnabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration config) {
        mLocationConfig = config;
    }

    public MyLocationConfiguration getLocationConfigeration() {
        return mLocationConfig;
    }

    /** In FOLLOWING and COMPASS modes the camera follows the location, keeping its zoom. */
    public void setMyLocationData(MyLocationData data) {
        mLocationData = data;
        if (data != null && mMyLocationEnabled && mLocationConfig != null
                && mLocationConfig.locationMode != MyLocationConfiguration.LocationMode.NORMAL) {
            changeStatus(MapStatusUpdateFactory.newLatLng(new LatLng(data.latitude, data.longitude)));
        }
    }

    public MyLocationData getLocationData() {
        return mLocationData;
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        mOverlays.add(overlay);
        return overlay;
    }

    /** The overlays now on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<Overlay>(mOverlays));
    }

    public void clear() {
        for (Overlay overlay : mOverlays) {
            overlay.map = null;
        }
        mOverlays.clear();
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
    }

    private void changeStatus(MapStatusUpdate update) {
        if (update == null) return;
        MapStatus old = mStatus;
        mStatus = update.applyTo(old, mView.getWidth(), mView.getHeight());
        if (mStatusListener != null) {
            // In this stub, Start gets the old status and Change and Finish the new one, each once
            // per call; the real map reports Change many times during an animation or gesture.
            mStatusListener.onMapStatusChangeStart(old);
            mStatusListener.onMapStatusChange(mStatus);
            mStatusListener.onMapStatusChangeFinish(mStatus);
        }
    }
}
