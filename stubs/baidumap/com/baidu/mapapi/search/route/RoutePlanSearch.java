// Stand-in for Baidu's route search class RoutePlanSearch: answers a driving search, posted on the
// main thread, with one route between the two given points (see DrivingRouteLine), or with
// RESULT_NOT_FOUND when a point is missing.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener mListener;
    private boolean mDestroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    /** Returns false if the search was destroyed; otherwise the result comes to the listener. */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (mDestroyed) return false;
        final DrivingRouteResult result = new DrivingRouteResult();
        if (option.from == null || option.from.getLocation() == null
                || option.to == null || option.to.getLocation() == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.getRouteLines().add(new DrivingRouteLine(option.from.getLocation(), option.to.getLocation()));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
