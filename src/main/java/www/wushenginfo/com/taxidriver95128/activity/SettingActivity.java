/*
 * Settings screen that sends button taps to the offline map, order strategy and about screens,
 * runs an update check on demand, and handles logout. The check-update button builds an
 * UpdateUtils bound to mHandler, and UpdateUtils reports back through that handler with
 * UPDATE_NEW, UPDATE_INSTALL or UPDATE_NO messages. The logout dialog is also given mHandler and
 * MsgID.RELOGIN. Each lifecycle callback reports this activity's state to the shared mApplication,
 * keyed by hashCode(). Logout leaves application.reLogin set so that other screens can react to
 * it.
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.utils.Common.AppStateUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;
import www.wushenginfo.com.taxidriver95128.utils.Entity.MsgID;
import www.wushenginfo.com.taxidriver95128.utils.Update.UpdateUtils;

/**
 * 系统设置界面
 *      1. 离线地图下载
 *      2. 抢单策略设置
 *      3. 关于我们
 *      4. 检查更新
 *      5. 退出登录
 */
public class SettingActivity extends Activity implements View.OnClickListener {
    private final String TAG = "SettingActivity";
    /**
     * Shared application object; this screen writes both its lifecycle status and the reLogin flag
     * through it.
     */
    private mApplication application;
    /**
     * Created only when the check-update button is pressed, so the UPDATE_NEW and UPDATE_INSTALL
     * cases in initData assume that press has already happened.
     */
    private UpdateUtils updateUtils;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全局化mApplication实例，设置应用状态为前台
        application = (mApplication) getApplication();
        // Reported before the layout loads so the application sees this screen as foreground from
        // creation; onResume, onPause and onDestroy update the same hashCode() key.
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_WORKING);

        //判断当前是否需要常亮屏幕
        if (application.getUserInfo().getLightOn())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_setting);
        initView();
        initData();
    }

    private void initView() {
        //设置各按钮点击监听
        findViewById(R.id.btn_offlinemap).setOnClickListener(this);
        findViewById(R.id.btn_order_setting).setOnClickListener(this);
        findViewById(R.id.btn_about_me).setOnClickListener(this);
        findViewById(R.id.btn_check_update).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        //设置返回按钮之后结束当前界面
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();}
        });
    }

    private void initData() {
        // The handler is created on the UI thread during onCreate, so update results and the
        // logout message are processed here on the main thread.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what){
                    case UpdateUtils.UPDATE_NEW:
                        //弹出更新对话框
                        updateUtils.showUpdataDialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //执行下载操作
                                updateUtils.downAPK();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mHandler.sendEmptyMessage(1000);
                            }
                        });
                        break;
                    case UpdateUtils.UPDATE_INSTALL:
                        updateUtils.installApk();
                        break;
                    case UpdateUtils.UPDATE_NO:
                        //当前已是最新版本
                        try{
                            // The message embeds the installed version name, which getVersionName
                            // looks up by this package's name and which can throw
                            // NameNotFoundException, caught below.
                            CommonUtils.MsgShow(SettingActivity.this, null, getResources().getString(R.string.popup_tile_normal), 0, "当前版本号：" + AppStateUtils.getVersionName(getApplicationContext(), getApplicationContext().getPackageName()) + " 已是最新版本！", StaticData.POPUP_STYLE.NOLY_YES, "", true);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {

                        }

                        break;
                    case MsgID.RELOGIN:
                        // Finishes this screen and raises application.reLogin; UserCenterActivity
                        // checks that flag in onResume and finishes itself too, so a logout closes
                        // both screens.
                        finish();
                        application.reLogin = true;
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        //各按钮处理
        switch (v.getId()){
            case R.id.btn_offlinemap:
                startActivity(new Intent(this, OfflineMapActivity.class));
                break;
            case R.id.btn_order_setting:
                startActivity(new Intent(this, OrderSettingActivity.class));
                break;
            case R.id.btn_about_me:
                startActivity(new Intent(this,AboutActivity.class));
                break;
            case R.id.btn_check_update:
                //当用户点击检查更新按钮时，新建一个更新工具类实例
                try {
                    // A new UpdateUtils is built on every press, replacing any earlier one, and is
                    // given mHandler so that its results arrive in the switch in initData; the
                    // constructor can throw NameNotFoundException, which is only logged.
                    updateUtils = new UpdateUtils(this,mHandler,"http://download.cabservice.example/Cab_Driver_Update.xml");
                    //开始检查更新
                    updateUtils.CheckUpdate();
                } catch (PackageManager.NameNotFoundException e) {
                    Log.i("Logo","checkUpdate:" + e.toString());
                    e.printStackTrace();
                }
                break;
            case R.id.btn_logout:
                //当用户点击注销当前账号按钮时，弹出Msg对话框，点击“确认退出”结束当前界面并标记重新登录，点击“再想想”取消此次退出动作
                CommonUtils.MsgShow(this, mHandler, getResources().getString(R.string.popup_tile_normal), "是否需要退出当前帐号？", MsgID.RELOGIN, "确认退出", 0, "再想想", null, true);
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        //设置当前的Activity处于前台
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_WORKING);
    }
    @Override
    protected void onPause() {
        super.onPause();
        //设置当前的Activity处于后台
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_PAUSE);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁当前Activity
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_DESTROY);
    }
    //复写返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes directly and returns true, so the key is consumed and the default back
        // handling in super does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //如果是返回键
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
