package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;

import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;

/**
 * Route guidance screen opened by the navigator once a route is planned. The navigation engine is
 * a stand-in, so the screen shows the route node it was handed (name and coordinates) as text. It
 * joins MenuActivity.activityList while it lives, so a second guide screen is not opened on top.
 */
public class BNDemoGuideActivity extends Activity {
    private mApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MenuActivity.activityList.add(this);
        application = (mApplication) getApplication();
        application.setApplicationStatus(hashCode(), 2);

        UserInfo mUserInfo = application.getUserInfo();
        if (mUserInfo.getLightOn())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mUserInfo.getNightMode())
            setTheme(R.style.NightTheme);
        else
            setTheme(R.style.DayTheme);

        setContentView(R.layout.activity_bnguide);
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = (TextView) findViewById(R.id.tv_navi_node);
        BNRoutePlanNode node = null;
        if (getIntent().getExtras() != null)
            node = (BNRoutePlanNode) getIntent().getExtras().getSerializable(MenuActivity.ROUTE_PLAN_NODE);
        if (node != null)
            tv.setText("导航中\n" + node.getName() + "\n经度：" + node.getLongitude() + "\n纬度：" + node.getLatitude());
        else
            tv.setText("导航中");
    }

    @Override
    protected void onResume() {
        super.onResume();
        application.setApplicationStatus(hashCode(), 2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        application.setApplicationStatus(hashCode(), 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MenuActivity.activityList.remove(this);
        application.setApplicationStatus(hashCode(), 0);
    }
}
