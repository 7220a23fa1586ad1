package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.baidu.navisdk.adapter.BNRouteGuideManager;

import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;

/**
 * Route guidance screen opened by the navigator once a route is planned: its view comes from the
 * navigator's BNRouteGuideManager, and ending the guidance there closes it. It joins
 * MenuActivity.activityList while it lives, so a second guide screen is not opened on top.
 */
public class BNDemoGuideActivity extends Activity {
    private mApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MenuActivity.activityList.add(this);
        application = (mApplication) getApplication();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_WORKING);

        UserInfo mUserInfo = application.getUserInfo();
        if (mUserInfo.getLightOn())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mUserInfo.getNightMode())
            setTheme(R.style.NightTheme);
        else
            setTheme(R.style.DayTheme);

        setContentView(BNRouteGuideManager.getInstance(this).onCreate(this, new BNRouteGuideManager.OnNavigationListener() {
            @Override
            public void onNaviGuideEnd() {
                finish();
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_WORKING);
    }

    @Override
    protected void onPause() {
        super.onPause();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_PAUSE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MenuActivity.activityList.remove(this);
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_DESTROY);
    }
}
