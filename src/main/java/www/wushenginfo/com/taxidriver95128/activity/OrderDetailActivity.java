/*
 * Displays one taxi call order, passed in the launching intent as a serializable "DATA" extra: its
 * type, id, caller name, phone and both addresses, how long it took, and a timeline of its
 * timestamped events. onCreate reads the user's keep-screen-on and night-mode preferences from the
 * application object before inflating the layout, then stores the order and runs initView followed
 * by initData, both of which read that order field. Every lifecycle callback reports this
 * activity's hashCode with a status constant to the application, so the application can track
 * which screens are active.
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import www.wushenginfo.com.taxidriver95128.DataProcess.CallOrderData;
import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;
import www.wushenginfo.com.taxidriver95128.utils.Entity.CallOrderCalss;
import www.wushenginfo.com.taxidriver95128.utils.Entity.MsgID;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;

public class OrderDetailActivity extends Activity {

    private mApplication application;
    private CallOrderCalss order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (mApplication) getApplication();
        // The hashCode is the key for this activity; onResume, onPause and onDestroy report under
        // the same key, so each later status replaces this one.
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_WORKING);

        UserInfo mUserInfo = application.getUserInfo();
        if (mUserInfo.getLightOn())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // setTheme is called before setContentView so that the inflated views pick up the day or
        // night style.
        if (mUserInfo.getNightMode())
            setTheme(R.style.NightTheme);
        else
            setTheme(R.style.DayTheme);

        setContentView(R.layout.activity_order_detail);
        // initView and initData dereference order without a null check, so the launching intent
        // must carry a CallOrderCalss under "DATA".
        order = (CallOrderCalss) getIntent().getSerializableExtra("DATA");

        Log.i("orderDetail", CallOrderData.getOrderInfo(order));

        initView();
        initData();

    }

    /**
     * Sets up the title bar with a working back control and a hidden refresh button. It then fills
     * the detail labels, mapping type 0 to 3 onto four labels; any other type shows the
     * unknown-type label.
     */
    private void initView() {
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_name)).setText("订单详情");
        ((TextView) findViewById(R.id.title_more)).setText("刷新");
        findViewById(R.id.title_more).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.order_type)).setText(order.type == 0 ? "实时订单" : order.type == 1 ? "预约订单" : order.type == 2 ? "车辆指派" : order.type == 3 ? "语音订单" : "未知类型");
        ((TextView) findViewById(R.id.order_id)).setText(order.id + "");
        ((TextView) findViewById(R.id.order_name)).setText(order.name);
        ((TextView) findViewById(R.id.order_phone)).setText(order.phoneNum);
        ((TextView) findViewById(R.id.order_s_addr)).setText(order.address);
        ((TextView) findViewById(R.id.order_e_addr)).setText(order.desAddress);
    }

    private void initData() {

        ArrayList<CommonUtils.TimeDotInfo> list = new ArrayList<CommonUtils.TimeDotInfo>();

        String strTime;//时间间隔
        // Converts the book-to-complete difference to whole seconds. For 3725 s, 3725/3600 = 1 is
        // positive, so the text is 1 hour, (3725%3600)/60 = 2 minutes and 3725%60 = 5 seconds; for
        // 125 s it is 2 minutes 5 seconds.
        long diff = CommonUtils.getTimeDiff(order.bookTime, order.completeTime, true) / 1000;//时间差的秒数
        if (diff / 3600 > 0) {
            strTime = String.format("%d小时%d分%d秒", diff / 3600, (diff % 3600) / 60, diff % 60);
        } else {
            strTime = String.format("%d分%d秒", diff / 60, diff % 60);
        }
        ((TextView) findViewById(R.id.order_cost_time)).setText(" 本单用时：" + strTime);


        // Timeline entries are added latest-first: completion, boarding, requested time, creation.
        // Each is skipped when its time string is empty; the equals calls need these fields to be
        // non-null.
        if (!order.completeTime.equals("")) {
            CommonUtils.TimeDotInfo item = new CommonUtils.TimeDotInfo();
            item.time = order.completeTime;
            // Only six statuses set a description; for any other status, describe is left
            // unassigned on the item.
            if (order.status == MsgID.CALLORDER_STATUS_CANCEL_DRIVER)//现在取消
                item.describe = "订单由司机取消";
            else if (order.status == MsgID.CALLORDER_STATUS_CANCEL_CENTER)//现在取消
                item.describe = "订单由中心取消";
            else if (order.status == MsgID.CALLORDER_STATUS_CANCEL_PAR)//现在取消
                item.describe = "订单由乘客取消";
            else if (order.status == MsgID.CALLORDER_STATUS_COMPLETE_DRIVER)//现在完成
                item.describe = "订单由司机完成";
            else if (order.status == MsgID.CALLORDER_STATUS_COMPLETE_CENTER)//现在完成
                item.describe = "订单由中心完成";
            else if (order.status == MsgID.CALLORDER_STATUS_COMPLETE_PAR)//现在完成
                item.describe = "订单由乘客完成";

            list.add(item);
        }
        if (!order.getinTime.equals("")) {
            CommonUtils.TimeDotInfo item = new CommonUtils.TimeDotInfo();
            item.time = order.getinTime;
            item.describe = "乘客已上车";
            list.add(item);
        }
        if (!order.bookTime.equals("")) {
            CommonUtils.TimeDotInfo item = new CommonUtils.TimeDotInfo();
            item.time = order.bookTime;
            item.describe = "乘客要车时间";
            list.add(item);
        }

        if (!order.time.equals("")) {
            CommonUtils.TimeDotInfo item = new CommonUtils.TimeDotInfo();
            item.time = order.time;
            item.describe = "订单创建";
            list.add(item);
        }

        CommonUtils.TimeDotAdapter mTimeDotAdapter = new CommonUtils.TimeDotAdapter(this, list);

        ListView lv = (ListView) getWindow().findViewById(R.id.lv_order_status);
        lv.setAdapter(mTimeDotAdapter);

        mTimeDotAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and consumes the key; every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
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
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_DESTROY);
    }
}
