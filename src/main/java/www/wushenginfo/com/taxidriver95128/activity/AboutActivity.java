/*
 * Reports its lifecycle to the application object under its own hashCode: working in onCreate and
 * onResume, paused in onPause, destroyed in onDestroy. onCreate applies the user's keep-screen-on
 * and night-mode settings, then shows the application label and the BuildConfig version name and
 * code.
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import www.wushenginfo.com.taxidriver95128.BuildConfig;
import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends Activity {
    private mApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (mApplication) getApplication();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_WORKING);

        UserInfo mUserInfo = application.getUserInfo();
        if (mUserInfo.getLightOn())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set before setContentView so the inflated layout picks up the chosen theme.
        if (mUserInfo.getNightMode())
            setTheme(R.style.NightTheme);
        else
            setTheme(R.style.DayTheme);

        setContentView(R.layout.activity_about);
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_app_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        ((TextView) findViewById(R.id.tv_app_version)).setText("版本 " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks working again because onPause marked this activity paused.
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
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_DESTROY);
    }
}
