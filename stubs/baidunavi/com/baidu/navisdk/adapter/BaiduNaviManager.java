// Stand-in for the Baidu navigation SDK's engine: init reports success through its listener, and
// launchNavigator plans the route from the first node to the last (the straight-line distance, no roads)
// and either hands on to the route-guide screen through onJumpToNavigator, which shows it with
// BNRouteGuideManager, or reports onRoutePlanFailed when the two are too close; both on the main looper.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNaviManager {
    public interface NaviInitListener {
        void onAuthResult(int status, String message);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    public interface TTSPlayStateListener {
        void playStart();

        void playEnd();
    }

    /** Closer than this (metres) no route is planned. */
    private static final float TOO_CLOSE = 50;

    private static final BaiduNaviManager instance = new BaiduNaviManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The route planned last, its first and last node, and its length in metres. */
    BNRoutePlanNode routeStart, routeEnd;
    float routeMetres;

    public static BaiduNaviManager getInstance() {
        return instance;
    }

    public void init(Activity activity, String sdcardRootPath, String appFolderName,
                     final NaviInitListener listener, BNOuterTTSPlayerCallback ttsCallback,
                     Handler ttsHandler, TTSPlayStateListener ttsStateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.initStart();
                listener.onAuthResult(0, "");
                listener.initSuccess();
            }
        });
    }

    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
                                   boolean isGPSNav, final RoutePlanListener listener) {
        final BNRoutePlanNode start = nodes.get(0), end = nodes.get(nodes.size() - 1);
        final float[] metres = new float[1];
        Location.distanceBetween(start.getLatitude(), start.getLongitude(), end.getLatitude(), end.getLongitude(), metres);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (metres[0] < TOO_CLOSE) {
                    listener.onRoutePlanFailed();
                    return;
                }
                routeStart = start;
                routeEnd = end;
                routeMetres = metres[0];
                listener.onJumpToNavigator();
            }
        });
        return true;
    }
}
