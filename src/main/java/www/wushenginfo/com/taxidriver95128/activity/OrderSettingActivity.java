/*
 * Lets the driver choose which kinds of orders to accept and the radius to accept them within, and
 * saves each choice. Both values are stored as indexes 0 to 2 on the application's UserInfo and
 * shown through the same index-to-label mapping at startup and after a change. A button click
 * opens a selection dialog through CommonUtils.selectAcceptOrderRange, passing the current index,
 * mHandler and a message code: 0 for type, 1 for range. The handler then reads the chosen index,
 * updates the label, writes it into UserInfo and persists it with UserInfoData.SetUserInfo.
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.DataProcess.UserInfoData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;

public class OrderSettingActivity extends Activity implements View.OnClickListener {

    private mApplication application;
    private Handler mHandler;
    private TextView tv_res_type, tv_res_range;
    private UserInfo mUserInfo;

    /**
     * Unused in the code shown here.
     */
    private final String TAG = "OrderSetting";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (mApplication) getApplication();
        mUserInfo = application.getUserInfo();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_WORKING);

        setContentView(R.layout.activity_order_setting);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.btn_set_type).setOnClickListener(this);
        findViewById(R.id.btn_set_range).setOnClickListener(this);
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_res_type = (TextView) findViewById(R.id.tv_res_type);
        tv_res_range = (TextView) findViewById(R.id.tv_res_range);
    }

    /**
     * Shows the saved settings and creates mHandler. onClick passes mHandler to the dialog, so
     * this must run in onCreate before any click can arrive.
     */
    private void initData() {

        int setRange = mUserInfo.getAcceptOrderRange();
        // Index 0, 1 and 2 map to 1, 2 and 3 km; any other value leaves the label empty.
        tv_res_range.setText(setRange == 0 ? "半径1公里" : setRange == 1 ? "半径2公里" : setRange == 2 ? "半径3公里" : "");

        int setType = mUserInfo.getAcceptOrderType();
        tv_res_type.setText(setType == 0 ? "只接实时订单" : setType == 1 ? "只接预约订单" : setType == 2 ? "接全部订单" : "");

        // The no-argument Handler binds to the looper of the creating thread, here the main
        // thread, so handleMessage may touch the views directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Bundle bundle = msg.getData();
                switch (msg.what) {

                    // Code 0 matches the code sent by the type button; the chosen index arrives in
                    // the bundle under "TYPE".
                    case 0:
                        int type = bundle.getInt("TYPE");
                        tv_res_type.setText(type == 0 ? "只接实时订单" : type == 1 ? "只接预约订单" : type == 2 ? "接全部订单" : "");
                        mUserInfo.setAcceptOrderType(type);
                        UserInfoData.SetUserInfo(mUserInfo, OrderSettingActivity.this);
                        break;
                    case 1:
                        // The range selection is also read from the "TYPE" key, as the dialog
                        // helper uses one key for both codes.
                        int range = bundle.getInt("TYPE");
                        tv_res_range.setText(range == 0 ? "半径1公里" : range == 1 ? "半径2公里" : range == 2 ? "半径3公里" : "");
                        mUserInfo.setAcceptOrderRange(range);
                        // Persists the whole UserInfo right away, so the choice survives a restart
                        // without a separate save step.
                        UserInfoData.SetUserInfo(mUserInfo, OrderSettingActivity.this);
                        break;
                    default:
                        break;
                }
            }
        };
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_set_type:
                // Passes the current type index and message code 0, which routes the answer to the
                // first case of mHandler.
                CommonUtils.selectAcceptOrderRange(this, "接单类型", new String[]{"只接实时订单", "只接预约订单", "接全部订单"}, mUserInfo.getAcceptOrderType(), mHandler, 0);
                break;
            case R.id.btn_set_range:
                // Same helper as for the type, with message code 1 so the handler stores the
                // answer as the range.
                CommonUtils.selectAcceptOrderRange(this, "接单范围(半经)", new String[]{"1 公里", "2 公里", "3 公里"}, mUserInfo.getAcceptOrderRange(), mHandler, 1);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and consumes the key; other keys keep their default behaviour.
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
