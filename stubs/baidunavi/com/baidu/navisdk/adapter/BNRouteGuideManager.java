// Stand-in for the Baidu navigation SDK's route-guide manager: hands the guide screen its view, which
// shows the route BaiduNaviManager planned last (its first and last node's names) and its length, with
// a button that ends the guidance. It draws no map and gives no turn-by-turn guidance.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class BNRouteGuideManager {
    public interface OnNavigationListener {
        void onNaviGuideEnd();
    }

    private static final BNRouteGuideManager instance = new BNRouteGuideManager();

    public static BNRouteGuideManager getInstance(Activity activity) {
        return instance;
    }

    public View onCreate(Activity activity, final OnNavigationListener listener) {
        BaiduNaviManager navi = BaiduNaviManager.getInstance();
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(32, 32, 32, 32);
        TextView route = new TextView(activity);
        route.setText(navi.routeStart.getName() + " → " + navi.routeEnd.getName());
        route.setTextSize(18);
        view.addView(route);
        TextView length = new TextView(activity);
        length.setText("全程" + (navi.routeMetres < 1000 ? Math.round(navi.routeMetres) + "米"
                : String.format(Locale.US, "%.1f公里", navi.routeMetres / 1000)));
        view.addView(length);
        Button end = new Button(activity);
        end.setText("退出导航");
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNaviGuideEnd();
            }
        });
        view.addView(end);
        return view;
    }
}
