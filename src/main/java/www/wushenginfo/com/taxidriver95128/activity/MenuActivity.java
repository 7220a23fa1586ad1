/*
 * Runs the driver's main screen: a two-page pager (driver info at index 0, order list at index 1),
 * a side drawer, and one Handler that works as the central state machine for sign-on, order
 * offers, grabbing, pickup, drop-off, completion and cancellation. The socket service talks to it
 * through broadcasts. MenuBroadcastReceive turns SERVICE2MENU and ANSWER_ORDER intents into
 * Handler messages, and sendDataToService sends MENU2SERVICE intents back. Shared state is the
 * application's UserInfo, which holds a current-order slot and a booked-order slot; changes go
 * back through application.setUserInfo and are persisted with UserInfoData.SetUserInfo. onCreate
 * must call initData first, because it builds mHandler, the receivers and TTS that initView and
 * initDriverInfo rely on. Navigation and track reporting start only on a real launch, not when the
 * screen is recreated after a theme change.
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNOuterLogUtil;
import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.trace.OnEntityListener;
import com.baidu.trace.OnStartTraceListener;
import com.baidu.trace.OnStopTraceListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

import rx.Observer;

import www.wushenginfo.com.taxidriver95128.DataProcess.CallOrderData;
import www.wushenginfo.com.taxidriver95128.DataProcess.JsonData;
import www.wushenginfo.com.taxidriver95128.DataProcess.MenuAdapter;
import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.DataProcess.UserInfoData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.Views.IndexViewPager;
import www.wushenginfo.com.taxidriver95128.Views.RoundImageView;
import www.wushenginfo.com.taxidriver95128.Views.RunProgressDialog;
import www.wushenginfo.com.taxidriver95128.Views.SwitchView;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.network.NetWorks;
import www.wushenginfo.com.taxidriver95128.network.bean.CommenResult;
import www.wushenginfo.com.taxidriver95128.network.bean.DriverInfoBean;
import www.wushenginfo.com.taxidriver95128.network.bean.HistoryListBean;
import www.wushenginfo.com.taxidriver95128.service.PhoneStatReceiver;
import www.wushenginfo.com.taxidriver95128.service.RecommendService;
import www.wushenginfo.com.taxidriver95128.service.SocketService;
import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.ConvertUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.PhoneStateUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.SqliteUtils;
import www.wushenginfo.com.taxidriver95128.utils.Entity.CallOrderCalss;
import www.wushenginfo.com.taxidriver95128.utils.Entity.CallOrderList;
import www.wushenginfo.com.taxidriver95128.utils.Entity.DriverInfo;
import www.wushenginfo.com.taxidriver95128.utils.Entity.HeadImageInfo;
import www.wushenginfo.com.taxidriver95128.utils.Entity.HistoryOrderInfo;
import www.wushenginfo.com.taxidriver95128.utils.Entity.MsgID;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;
import www.wushenginfo.com.taxidriver95128.utils.WebUtils.WebService_Soap;

/**
 * 项目主界面，包含主界面和订单界面以及滑动菜单选项
 */
public class MenuActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private final String TAG = "MenuActivity";
    public static final String RESET_END_NODE = "resetEndNode";
    public static final String VOID_MODE = "voidMode";
    /**
     * Bundle key under which DemoRoutePlanListener passes the route's start node to
     * BNDemoGuideActivity.
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    public static final String SHOW_CUSTOM_ITEM = "showCustomItem";
    /**
     * Request code matched in onActivityResult. A returned result of 1 marks the account as
     * checked and opens a dialog whose OK posts RELOGIN.
     */
    private final int VERIFY_GREQUEST_CODE = 2;
    /**
     * Request code used to start UserCenterActivity from the drawer icon. A returned result of 1
     * reloads the avatar from the SQLite image cache.
     */
    private final int REFRESH_DRIVER_PIC = 1;

    //界面控件
    private IndexViewPager mViewPager;
    private DrawerLayout main_root;
    private LinearLayout main_drawer_layout;
    private RoundImageView main_drawer_icon;
    private TextView main_drawer_phone;
    private TextView main_drawer_carnum;
    private TextView main_drawer_name;
    private ListView main_drawer_menu;
    private RelativeLayout mBottomLayout;
    private LinearLayout mTabBtnshouye;
    private LinearLayout mTabBtndingdan;
    private ImageView LinkStatusOK;
    private ImageView LinkStatusFail;
    private RoundImageView RIV_bookOrder;
    private TextView RL_moreOperate;
    private SwitchView sv_backlight;
    private SwitchView sv_nightmode;

    //Tab页面
    private MainTab01 tab01;
    private MainTab02 tab02;
    private List<Fragment> mFragments;
    private FragmentPagerAdapter mAdapter;
    private mApplication application;
    private Toast mToast;
    /**
     * Gates the one-time "booking is near" voice prompt in TIMER_TISK. It is set back to true
     * whenever a booked order is accepted or restored, so each new booking gets its own prompt.
     */
    private boolean firstTip = true;
    /**
     * Set only by the SOCKET_STATUS broadcast (case 7 of MenuBroadcastReceive) and cleared by
     * setSocketConnectEn(false). waitSocketLink polls it from a worker thread while the main
     * thread writes it.
     */
    private boolean socketLinked = false;
    /**
     * The order whose grab result is being awaited. CALLORDER_DRIVER_COMFIRE fills it,
     * CALLORDER_COMFIRE clears it, and SHOW_RESEND_DIALOG reads its status to decide whether the
     * timeout dialog is still needed.
     */
    private CallOrderCalss answerOrder = new CallOrderCalss();
    /**
     * Record which passenger action, boarding or alighting, the next GENERIC_ACK for
     * CALLORDER_PASENGER_GETIN confirms. Both are cleared when that ack reports failure.
     */
    private boolean waitGetin = false, waitGetOut = false;
    /**
     * Posts TIMER_TISK every 5 s after a 5 s delay (scheduled at the end of initData). It is
     * cancelled in onDestroy so the tick stops with the activity.
     */
    private Timer secTimer = new Timer();
    private Context mContext;
    private UserInfo mUserInfo;
    /**
     * When true, GENERIC_ACK shows the link-status icons. When false, both icons stay hidden.
     * Toggled by long presses on the settings icon.
     */
    private boolean debugEn = false;
    private byte debugEnCnt = 0;
    /**
     * Inflated content of the more-operations popup. It is kept in a field so later calls to
     * moreOperatePopupShow can still log its measured size.
     */
    private View view;
    /**
     * 公共数据定义
     **/
    // 已创建的界面列表
    public static List<Activity> activityList = new LinkedList<Activity>();
    //2-前台，1-后台，0-已销毁
    public static int activityStatus = StaticData.ACTIVITY_STATUS_DESTROY;

    /**
     * 窗口定义
     **/
    private PopupWindow popupWindow;
    /**
     * One progress dialog reused for every waiting step. showProgressDialog swaps its text each
     * time instead of creating a new dialog.
     */
    private RunProgressDialog waitDialog;
    /**
     * Ten-second wait for a grab result, built in initData. It is started by a grab or a resend
     * and stopped when CALLORDER_COMFIRE arrives.
     */
    private WaitTimeCount waitAckTimer;
    /**
     * Created in initData, so it is null until initData runs. Every UI and order-state change is
     * funnelled through it onto the main thread.
     */
    private Handler mHandler;

    //等待服务器响应
    public void showProgressDialog(String message) {
        // The dialog is created lazily because this can be called before onCreate reaches its own
        // eager creation.
        if(waitDialog == null){
            waitDialog = new RunProgressDialog(this, message, R.anim.fram);
        }

        // Showing a window on a finishing activity would fail, so the text and show are skipped
        // once finish() has been called.
        if(!isFinishing()){
            waitDialog.setContent(message);
            waitDialog.show();
        }
    }

    public void stopProgressDialog() {
        // Dismisses only if the dialog exists and the activity is not finishing. The same calls
        // are safe to repeat when nothing is showing.
        if(waitDialog != null && !isFinishing()){
            waitDialog.dismiss();
        }
    }

    private void ShowToast(String text){
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Blocking poll and must not run on the main thread (SOCKET_LINK calls it from a new Thread).
     * Every 500 ms it checks socketLinked and stops once the elapsed time passes timeout. With
     * timeout 15000, the 31st sleep brings the count to 15500 and ends the loop. An interrupt is
     * logged and the loop continues without adding time.
     */
    private boolean waitSocketLink(int timeout){
        int to = 0;
        boolean bTo = false, link = false;

        // Asks the service to open the socket first. Otherwise socketLinked would never become
        // true.
        setSocketConnectEn(true);
        while(!bTo && !link) {
            try {
                Thread.sleep(500);
                to+=500;
                Log.i(TAG, "timeout:" + timeout + " to:" + to + " socketLinked:" + socketLinked);
                if(socketLinked){
                    link = true;
                }
                if(to > timeout){
                    bTo = true;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // If the link is seen in the same round that time runs out, the result is still reported
        // as failure.
        if(bTo){
            link = false;
        }
        return link;
    }

    private void isHaveOrder(boolean en){
        // True shows the more-operations button and passes false to setScanScroll, which keeps the
        // driver on the order page while an order is active. False reverses both.
        if(en) {
            RL_moreOperate.setVisibility(View.VISIBLE);
            mViewPager.setScanScroll(false);
        }else{
            RL_moreOperate.setVisibility(View.GONE);
            mViewPager.setScanScroll(true);
        }
    }

    private void getOrderStatus(CallOrderCalss order, int msgid){
        // The Message is created before the request and captured by the observer, which fills
        // what/arg1/arg2 only when the reply reports success.
        Message msg = new Message();
        // Queries the server by the current order's id, not by the order argument. Errors and
        // result "0" are dropped silently, so a failed poll just waits for the next 5 s tick.
        NetWorks.getOrderStatusPost(""+mUserInfo.getCurCallOrder().id, new Observer<CommenResult>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(CommenResult commenResult) {
                Log.i(TAG, "Http Recv: " + commenResult.toString());
                // On success, arg1 carries the server status and arg2 the order id, both parsed
                // from strings. REFRESH_ORDER_STATUS compares arg2 with the current id before
                // trusting arg1.
                if(!commenResult.getResult().equals("0")) {
                    msg.what = msgid;
                    msg.arg1 = Integer.parseInt(commenResult.getData());
                    msg.arg2 = Integer.parseInt(commenResult.getId());
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    private void moreOperatePopupShow(View parent){
        // The popup is built once and reused. ORDER_GENERIC_ACK sets popupWindow to null after a
        // completed or cancelled order, so the next call rebuilds it with fresh listeners.
        if (popupWindow == null) {
            // 加载弹出菜单布局文件
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(
                    R.layout.popup_more_operate, null);

            // A 1x1 EXACTLY spec makes getMeasuredWidth/Height report 1. These sizes are used only
            // in the logs, and the window itself is sized by the fixed numbers below.
            int childWidthSpec = View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY);
            int childHeightSpec = View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY);
            view.measure(childWidthSpec, childHeightSpec);

            //为弹出菜单中的控件设置响应事件
            view.findViewById(R.id.tv_order_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Passes the whole current order as the DATA extra to the detail screen.
                    Intent intent = new Intent(MenuActivity.this, OrderDetailActivity.class);
                    intent.putExtra("DATA", mUserInfo.getCurCallOrder());
                    startActivity(intent);
                }
            });
            view.findViewById(R.id.tv_order_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Cancelling is refused once the passenger has boarded or alighted. Only
                    // earlier statuses reach the reason dialog.
                    if((mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_GETIN) || (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_GETOUT)){
                        CommonUtils.MsgShow(application.getMenuContext(), null, getResources().getString(R.string.popup_tile_normal),
                                0,"乘客已上车，无法取消订单！",
                                StaticData.POPUP_STYLE.NOLY_YES, "",true);
                    }else {
                        // The reason dialog posts CALLORDER_DRIVER_CANCEL back to mHandler with
                        // Reason and Description, which the handler sends on to the service.
                        CommonUtils.cancelOrderShow(application.getMenuContext(), mHandler, MsgID.CALLORDER_DRIVER_CANCEL);
                    }

                }
            });
            Log.i(TAG, "view width:"+view.getMeasuredWidth() + " hight:"+view.getMeasuredHeight());
            // Fixed 600 x 300 pixel window, independent of the measured content.
            popupWindow = new PopupWindow(view, 600, 300);
        }
        Log.i(TAG, "view width:"+view.getMeasuredWidth() + " hight:"+view.getMeasuredHeight());
        popupWindow.setFocusable(true);// 使其聚集
        popupWindow.setOutsideTouchable(true);// 设置允许在外点击消失

        // 点back键和其他地方使其消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Offset that centres the popup on the screen width. For a 1080 px screen and a 600 px
        // window it gives 540 - 300 = 240. showAsDropDown applies this relative to the anchor's
        // left edge.
        int xPos = windowManager.getDefaultDisplay().getWidth()/2 - popupWindow.getWidth()/2;
        popupWindow.showAsDropDown(parent, xPos, 0);// 设置layout在PopupWindow中显示的位置
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG,"OnCreate");
        super.onCreate(savedInstanceState);
        // Takes the session's user info from the application first. Storage is read only when the
        // process was restarted and the in-memory copy is gone.
        application = (mApplication) this.getApplication();
        mUserInfo = application.getUserInfo();
        // Records this instance, keyed by its hash code, as working in the application's status
        // table. onPause and onDestroy update the same key.
        application.setApplicationStatus(MenuActivity.this.hashCode(), StaticData.ACTIVITY_STATUS_WORKING);
        mContext = this;
        if(mUserInfo == null) {
            mUserInfo = UserInfoData.getUserInfo(mContext);
            application.setPhoneStateInfo(PhoneStateUtils.getPhoneState(this.getApplicationContext()));
            application.setUserInfo(mUserInfo);
        }

        // Without stored user info there is nothing to show, so the screen goes to login and
        // finishes. No views, handler or receivers are set up on that path.
        if(mUserInfo == null){
            startActivity(new Intent(this, LoginNewActivity.class));
            finish();
        }else {
            //背光控制
            if(mUserInfo.getLightOn()){
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            //设置显示模式
            if(mUserInfo.getNightMode()){
                setTheme(R.style.NightTheme);
            }else{
                setTheme(R.style.DayTheme);
            }
            setContentView(R.layout.activity_menu);

            // Created with an empty message. showProgressDialog replaces the text on each use.
            waitDialog = new RunProgressDialog(this,"",R.anim.fram);

            // Tabs are appended in initView, so the list must exist before initView is called.
            if(mFragments == null){
                mFragments = new ArrayList<>();
            }
            // Order matters: initData creates mHandler and the receivers, initView creates
            // tab01/tab02 and the pager, and initDriverInfo then uses both.
            initData();
            initView();
            initDriverInfo(getIntent());
            // The notice is shown one second after start, and skipped when the activity is only
            // being recreated for a theme change.
            if(!application.getNotice().equals("") && ! application.getThemeChange()) {
                mHandler.sendEmptyMessageDelayed(MsgID.MSG_SHOW_NOTICE, 1000);
            }

            // Pages come straight from mFragments, in the order initView added them: index 0 is
            // tab01 and index 1 is tab02.
            mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

                @Override
                public Fragment getItem(int arg0) {
                    return mFragments.get(arg0);
                }

                @Override
                public int getCount() {
                    return mFragments.size();
                }
            };

            mViewPager.setAdapter(mAdapter);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                private int currentIndex;
                // currentIndex and lastIndex are only updated here. Nothing in this class reads
                // them.
                private int lastIndex = 0;

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int arg0) {
                    // Both tab buttons are first returned to the unselected style, then only the
                    // selected page's button is highlighted.
                    resetTabBtn();

                    switch (arg0) {
                        case 0:
                            if(mUserInfo.getNightMode()){
                                mTabBtnshouye.findViewById(R.id.ly_tab_btn_shouye).setBackgroundColor(getResources().getColor(R.color.night_wbk_color));
                            }else{
                                mTabBtnshouye.findViewById(R.id.ly_tab_btn_shouye).setBackgroundColor(getResources().getColor(R.color.white));
                            }
                            ((ImageButton) mTabBtnshouye.findViewById(R.id.ibtn_tab_shouye)).setImageResource(R.mipmap.main_sel);
                            ((TextView) mTabBtnshouye.findViewById(R.id.bottom_text_main))
                                    .setTextColor(getResources().getColor(R.color.background));
                            break;

                        case 1:
                            if(mUserInfo.getNightMode()){
                                mTabBtndingdan.findViewById(R.id.ly_tab_btn_dingdan).setBackgroundColor(getResources().getColor(R.color.night_wbk_color));
                            }else{
                                mTabBtndingdan.findViewById(R.id.ly_tab_btn_dingdan).setBackgroundColor(getResources().getColor(R.color.white));
                            }
                            ((ImageButton) mTabBtndingdan.findViewById(R.id.ibtn_tab_dingdan)).setImageResource(R.mipmap.order_sel);
                            ((TextView) mTabBtndingdan.findViewById(R.id.bottom_text_order)).setTextColor(getResources().getColor(R.color.background));
                            break;

                        default:
                            break;
                    }

                    lastIndex = currentIndex;
                    currentIndex = arg0;

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });

            //应用程序在前台
            activityStatus = StaticData.ACTIVITY_STATUS_WORKING;

            // Restores the working state only for a checked account that is already signed on.
            // Otherwise the pager stays on page 0 with swiping locked.
            if(mUserInfo.getCheck() && mUserInfo.getSignOnOff()) {
                // The greeting is skipped on theme-change recreation, so toggling night mode does
                // not repeat it.
                if (!application.getThemeChange()) {
                    if (mUserInfo.getCurCallOrder().id != 0) {
                        playTTS("您有未完成的订单");
                    } else {
                        playTTS("开始接单");
                    }
                }

                // An order still offered (UP/DOWN) goes back into the offer list. An order already
                // accepted or in progress is shown as the final order and locks the pager.
                if ((mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_UP) ||
                        (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_DOWN)) {
                    tab02.AddNewCallOrderInfo(mUserInfo.getCurCallOrder(), true);
                } else if ((mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_ACCESS) ||
                        (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_GETIN) ||
                        (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_GETOUT) ||
                        (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_COMFIRE)) {
                    tab02.ShowFinalCallOrder(mUserInfo.getCurCallOrder(), true);
                    isHaveOrder(true);
                }

                // A booked order that is still offered is listed. An accepted one shows only the
                // floating booking button, and firstTip is reset so the one-hour reminder can
                // speak again.
                if ((mUserInfo.getCurBookCallOrder().status == MsgID.CALLORDER_STATUS_UP) ||
                       (mUserInfo.getCurBookCallOrder().status == MsgID.CALLORDER_STATUS_DOWN)) {
                   tab02.AddNewCallOrderInfo(mUserInfo.getCurBookCallOrder(), true);
                }else if((mUserInfo.getCurBookCallOrder().status == MsgID.CALLORDER_STATUS_ACCESS) ||
                        (mUserInfo.getCurBookCallOrder().status == MsgID.CALLORDER_STATUS_GETIN) ||
                        (mUserInfo.getCurBookCallOrder().status == MsgID.CALLORDER_STATUS_GETOUT)||
                        (mUserInfo.getCurBookCallOrder().status == MsgID.CALLORDER_STATUS_COMFIRE)){
                    RIV_bookOrder.setVisibility(View.VISIBLE);
                    firstTip = true;
                }
                mViewPager.setCurrentItem(1);
            }

            // Logs the size before this instance is appended.
            Log.i(TAG, "activityList size:" + activityList.size());
            activityList.add(this);
            // Navigation and track reporting start only on a real launch. A theme-change
            // recreation keeps the ones already running, and onDestroy uses the same flag to skip
            // stopping them.
            if(application.getThemeChange() == false) {
                // 初始化导航和鹰眼
                BNOuterLogUtil.setLogSwitcher(application.DebugEn);
                boolean initDirs = initDirs();
                if (initDirs) {
                    initNavi();
                }

                initTrace();
            }
            // The flag is cleared here so the next real destroy stops tracking and the next real
            // start speaks again.
            application.setThemeChange(false);
            // The socket service is started only when CommonUtils.isServiceWorked reports it is
            // not running, which avoids a second start on recreation.
            if (!CommonUtils.isServiceWorked(getApplicationContext(), SocketService.class.getName())) {
                startService(new Intent(getApplicationContext(), SocketService.class));
            }
        }

    }



    /**
     ******************************************************************************************/
    //导航功能
    private static final String APP_FOLDER_NAME = "BNSDKSimpleDemo";
    /**
     * External storage root found by getSdcardDir. initNavi passes it with APP_FOLDER_NAME to the
     * navigation engine.
     */
    private String mSDCardPath = null;

    /**
     * Holds the text of the navigation key check result from onAuthResult. It is only stored here.
     */
    String authinfo = null;

    /**
     * 内部TTS播报状态回传handler
     */
    private Handler ttsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The navigation engine reports play start (1) and end (2) here. Both are only logged.
            int type = msg.what;
            switch (type) {
                case 1: {
                    Log.i(TAG, "Handler : TTS play start");
                    break;
                }
                case 2: {
                    Log.i(TAG, "Handler : TTS play end");
                    break;
                }
                default :
                    break;
            }
        }
    };

    /**
     * 内部TTS播报状态回调接口
     */
    private BaiduNaviManager.TTSPlayStateListener ttsPlayStateListener = new BaiduNaviManager.TTSPlayStateListener() {

        @Override
        public void playEnd() {
            Log.i(TAG, "TTSPlayStateListener : TTS play end");
        }

        @Override
        public void playStart() {
            Log.i(TAG, "TTSPlayStateListener : TTS play start");
        }
    };

    private boolean initDirs() {
        // Returns false when external storage is not mounted or creating the folder throws. The
        // boolean from mkdir is not checked, so a folder that fails to appear without throwing
        // still counts as success.
        boolean result = false;
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return result;
        }
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
        }
        result = true;
        return result;
    }

    private void initNavi() {

        // Sends the navigation engine's voice output through the same SpeechSynthesizer as the
        // app's own prompts. mTts must already exist, which initData guarantees before onCreate
        // reaches initNavi.
        BNOuterTTSPlayerCallback ttsCallback = new BNOuterTTSPlayerCallback() {

            @Override
            public void stopTTS() {
                mTts.stopSpeaking();
            }

            @Override
            public void resumeTTS() {
                mTts.resumeSpeaking();
            }

            @Override
            public void releaseTTSPlayer() {
            }

            @Override
            public int playTTSText(String speech, int bPreempt) {
                CommonUtils.debug(TAG, "Navi TTS:" + speech);
                // Strips a <usraud> wrapper by taking the text between the first '>' and
                // "</usraud>". For "<usraud>turn left</usraud>" it speaks "turn left". It returns
                // 0 whether or not playTTS succeeded.
                if(speech.contains("<usraud>")) {
                    playTTS(speech.substring(speech.indexOf(">") + 1, speech.indexOf("</usraud>")));
                }else {
                    playTTS(speech);
                }
                return 0;
            }

            @Override
            public void phoneHangUp() {
                mTts.stopSpeaking();
            }

            @Override
            public void phoneCalling() {
                mTts.stopSpeaking();
            }

            @Override
            public void pauseTTS() {
                mTts.pauseSpeaking();
            }

            @Override
            public void initTTSPlayer() {
            }

            @Override
            public int getTTSState() {
                return 0;
            }
        };

        // 初始化导航引擎
        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME,
                new BaiduNaviManager.NaviInitListener() {

                    @Override
                    public void onAuthResult(int status, String message) {
                        if (0 == status) {
                            authinfo = "key校验成功!";
                        } else {
                            authinfo = "key校验失败, " + message;
                        }
                    }

                    @Override
                    public void initSuccess() {
                        CommonUtils.debug(TAG, "百度导航引擎初始化成功");
                        initSetting();
                    }

                    @Override
                    public void initStart() {
                        CommonUtils.debug(TAG, "百度导航引擎初始化开始");
                    }

                    @Override
                    public void initFailed() {
                        CommonUtils.debug(TAG, "百度导航引擎初始化失败");
                    }
                }, ttsCallback, ttsHandler, ttsPlayStateListener);

    }

    private String getSdcardDir() {
        // Returns the external storage path only when its state is MEDIA_MOUNTED. Otherwise it
        // returns null, and initDirs then blocks navigation init.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    private void initSetting() {
        // Passes 1 to each of the three navigation settings once the engine reports a successful
        // init.
        BNaviSettingManager.setShowTotalRoadConditionBar(1);
        BNaviSettingManager.setVoiceMode(1);
        BNaviSettingManager.setRealRoadCondition(1);
    }

    private void routeplanToNavi(LatLng end, String endAddr, BNRoutePlanNode.CoordinateType coType) {
        BNRoutePlanNode sNode = null;
        BNRoutePlanNode eNode = null;
        // Only BD09LL uses live positions: the driver's last LatLng from mUserInfo as the start
        // and the passed point as the end. The other coordinate types build fixed coordinate
        // pairs.
        switch (coType) {
            case GCJ02: {
                sNode = new BNRoutePlanNode(116.30142, 40.05087,
                        "百度大厦", null, coType);
                eNode = new BNRoutePlanNode(116.39750, 39.90882,
                        "北京天安门", null, coType);
                break;
            }
            case WGS84: {
                sNode = new BNRoutePlanNode(116.300821, 40.050969,
                        "百度大厦", null, coType);
                eNode = new BNRoutePlanNode(116.397491, 39.908749,
                        "北京天安门", null, coType);
                break;
            }
            case BD09_MC: {
                sNode = new BNRoutePlanNode(12947471, 4846474,
                        "百度大厦", null, coType);
                eNode = new BNRoutePlanNode(12958160, 4825947,
                        "北京天安门", null, coType);
                break;
            }
            case BD09LL: {
                // A missing destination is logged and ignored, so BAIDU_START_NAVI without a
                // LOCATION parcel does nothing.
                if(end == null){
                    Log.i(TAG, "end location is null!");
                    return;
                }
                sNode = new BNRoutePlanNode(mUserInfo.getLatLng().longitude, mUserInfo.getLatLng().latitude, "当前位置",
                        null, coType);
                eNode = new BNRoutePlanNode(end.longitude, end.latitude, endAddr,
                        null, coType);
                break;
            }
            default:
                break;
        }
        // With the default branch both nodes stay null, and no navigation is launched.
        if (sNode != null && eNode != null) {
            List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            list.add(eNode);
            // The listener keeps the start node so it can be passed on to the guidance screen when
            // the engine is ready.
            BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
        }
    }

    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            // 导航界面已存在时不再打开
            for (Activity ac : activityList) {
                // Matching on the class-name suffix in activityList stops a second guidance screen
                // from opening while one is already registered.
                if (ac.getClass().getName().endsWith("BNDemoGuideActivity")) {
                    return;
                }
            }
            Intent intent = new Intent(MenuActivity.this, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onRoutePlanFailed() {
            // Shows the same "destination too close" message for any plan failure, because the
            // callback carries no reason.
            Toast.makeText(MenuActivity.this, "目的地距离太近！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     ******************************************************************************************/

    private void initData(){
        // Repeats the user-info fallback from onCreate. If nothing can be loaded, it goes to
        // LogoActivity and returns before any handler, receiver, TTS or timer is created.
        if(mUserInfo == null){
            //异常状态
            Log.i(TAG,"mUserInfo is null");
            mUserInfo = UserInfoData.getUserInfo(mContext);
            application.setPhoneStateInfo(PhoneStateUtils.getPhoneState(this.getApplicationContext()));
            if(mUserInfo == null){
                Log.i(TAG,"mUserInfo is null1");
                startActivity(new Intent(this, LogoActivity.class));
                finish();
                return;
            }
            application.setUserInfo(mUserInfo);
        }

        // TTS is set up before the Handler and before initNavi, which forwards navigation speech
        // into mTts.
        initXunFeiTTS();

        //初始化广播
        mMenuBroadcastReceiver = new MenuBroadcastReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SERVICE2MENU");
        intentFilter.addAction("ANSWER_ORDER");
        // Only senders holding StaticData.INTENT_PERMISSION can deliver SERVICE2MENU and
        // ANSWER_ORDER here. onDestroy unregisters this receiver.
        registerReceiver(mMenuBroadcastReceiver, intentFilter, StaticData.INTENT_PERMISSION, null);

        // Registers the LOCATION receiver that tunes track reporting and moves the map.
        BroadcastRecvInit();

        // Duration and tick interval are both 10 s, so the timer's real work is the single
        // onFinish after 10 s.
        waitAckTimer = new WaitTimeCount(10000, 10000);

        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // A fresh scratch order is made for each message. Cases that send to the service
                // fill only the fields the service needs, usually id and sometimes type.
                CallOrderCalss order = new CallOrderCalss();
                Bundle bundl1;
                Bundle bundle = msg.getData();
                super.handleMessage(msg);

                switch (msg.what) {
                    // OK on the forced-offline dialog (reason 0) lands here and restarts at login.
                    case MsgID.MSGWIN_OK: //退出重进
                        finish();
                        startActivity(new Intent(MenuActivity.this, LoginNewActivity.class));
                        break;
                    case MsgID.CALLORDER_DRIVER_COMFIRE: //抢单
                        CommonUtils.debug(TAG, "司机抢单操作");
                        CommonUtils.debug(TAG, "type:" + bundle.getByte("TYPE") + " ID:" + bundle.getInt("ID") + " Operate:" + bundle.getByte("OPERATE"));
                        bundl1 = new Bundle();
                        bundl1.putString("MSG_TYPE", "COMFIRE");
                        bundl1.putByte("OPERATE", bundle.getByte("OPERATE"));

                        order = new CallOrderCalss();
                        order.id = bundle.getInt("ID");
                        order.type = bundle.getByte("TYPE");

                        // With an active order the grab is still reported to the service. For TYPE
                        // 2, OPERATE is overwritten with an int 0 under the same key, replacing
                        // the byte put above. No wait timer is started on this path.
                        if(mUserInfo.getCurCallOrder().id != 0){
                            CommonUtils.MsgShow(mContext, mHandler,getResources().getString(R.string.popup_tile_normal),
                                    0, "您当前已有未完成订单，请先完成已有订单再进行下一次接单操作！",
                                    StaticData.POPUP_STYLE.NOLY_YES, "", true);

                            if(bundle.getByte("TYPE") == 2){
                                bundl1.putInt("OPERATE", 0);
                            }

                            sendDataToService(order, bundl1);
                            break;
                        }
                        sendDataToService(order, bundl1);

                        // A nonzero OPERATE means the driver chose to take the order. Its
                        // id/type/status are kept in answerOrder and a 10 s wait starts. If no
                        // CALLORDER_COMFIRE arrives in time, WaitTimeCount posts
                        // SHOW_RESEND_DIALOG.
                        if (bundle.getByte("OPERATE") != 0) {
                            showProgressDialog("等待订单结果,请稍候!");

                            answerOrder.id = bundle.getInt("ID");
                            answerOrder.type = bundle.getByte("TYPE");
                            answerOrder.status = bundle.getByte("STATUS");
                            waitAckTimer.startWait(answerOrder.type, answerOrder.id);
                        }
                        break;
                    case MsgID.CALLORDER_PASENGER_GETIN: //乘客上下车
                        CommonUtils.debug(TAG, "乘客上下车");

                        bundl1 = new Bundle();
                        bundl1.putString("MSG_TYPE", "PASSENGER_GETINOUT");

                        order = new CallOrderCalss();
                        order.id = bundle.getInt("ID");

                        bundl1.putInt("GETINOUT", bundle.getInt("GETINOUT"));

                        // GETINOUT 0 is boarding and 1 is alighting with the fare in MONEY. The
                        // flag set here tells the matching GENERIC_ACK which status to apply. Any
                        // other value still shows the progress dialog but sends nothing.
                        if (bundle.getInt("GETINOUT") == 0) { //乘客上车
                            waitGetin = true;
                            sendDataToService(order, bundl1);
                        } else if (bundle.getInt("GETINOUT") == 1) { //乘客下车
                            waitGetOut = true;
                            bundl1.putString("MONEY", bundle.getString("MONEY"));
                            bundl1.putString("DISTANCE", "");
                            sendDataToService(order, bundl1);
                        }
                        showProgressDialog("正在上传中，请稍候...");
                        break;
                    case MsgID.UP_SIGNON: //签到
                        Log.d(TAG, "签到操作" + mUserInfo.getCarNum());
                        showProgressDialog("正在发送中，请稍候...");
                        bundl1 = new Bundle();
                        bundl1.putString("MSG_TYPE", "UP_SIGNON");
                        // substring(1) drops the first character of the plate. A 7-character plate
                        // sends its last 6. The company id is sent as a 16-byte array with no
                        // values set.
                        bundl1.putString("CARNUM", mUserInfo.getCarNum().substring(1));
                        bundl1.putByteArray("COMPANY_ID", new byte[16]);
                        bundl1.putString("DRIVER_ID", mUserInfo.getIDCard());
                        // ONLINE is the value that SOCKET_LINK copied from the online-status
                        // reply.
                        bundl1.putInt("ONLINE", bundle.getInt("ONLINE"));
                        sendDataToService(null, bundl1);
                        break;
                    case MsgID.UP_SIGNOFF: //签退
                        CommonUtils.debug(TAG, "签退成功");

                        showProgressDialog("正在发送中，请稍候...");
                        bundl1 = new Bundle();
                        bundl1.putString("MSG_TYPE", "UP_SIGNOFF");
                        bundl1.putString("CARNUM", mUserInfo.getCarNum().substring(1));
                        bundl1.putByteArray("COMPANY_ID", new byte[16]);
                        bundl1.putString("DRIVER_ID", mUserInfo.getIDCard());
                        sendDataToService(null, bundl1);
                        break;
                    case MsgID.CALLORDER_DRIVER_COMPLETE: //完成订单
                        CommonUtils.debug(TAG, "司机完成订单");
                        bundl1 = new Bundle();
                        bundl1.putString("MSG_TYPE", "DRIVER_COMPLETE");

                        order = new CallOrderCalss();
                        order.id = bundle.getInt("ID");

                        sendDataToService(order, bundl1);
                        showProgressDialog("完成订单中，请稍候...");
                        break;
                    case MsgID.CALLORDER_DRIVER_CANCEL: //取消订单
                        CommonUtils.debug(TAG, "司机取消订单");
                        CommonUtils.debug(TAG, "reason:" + bundle.getInt("Reason") + " descri:" + bundle.getString("Description"));
                        bundl1 = new Bundle();
                        bundl1.putString("MSG_TYPE", "DRIVER_CANCEL");

                        order = new CallOrderCalss();
                        // Cancels by the current order's id, whatever id the dialog bundle
                        // carries.
                        order.id = mUserInfo.getCurCallOrder().id;

                        bundl1.putInt("REASON_TYPE", bundle.getInt("Reason"));
                        bundl1.putString("DESCRIPTION", bundle.getString("Description"));

                        sendDataToService(order, bundl1);
                        showProgressDialog("正在取消订单，请稍候...");
                        break;
                    case MsgID.GENERIC_ACK: { //上报应答
                        // RUNNUM is read but not used. Only ORDER, which names the command being
                        // acknowledged, and RESULT drive this case.
                        int ackOrder = bundle.getInt("ORDER");
                        int result = bundle.getInt("RESULT");
                        bundle.getInt("RUNNUM");

                        // The link-status icons show the ack outcome only in debug mode. Outside
                        // debug mode both icons are hidden whatever the result.
                        if(result == MsgID.MSG_ACK_OK){
                            if(debugEn){
                                LinkStatusFail.setVisibility(View.GONE);
                                LinkStatusOK.setVisibility(View.VISIBLE);
                            }else{
                                LinkStatusFail.setVisibility(View.GONE);
                                LinkStatusOK.setVisibility(View.GONE);
                            }
                        }else{
                            if(debugEn){
                                LinkStatusFail.setVisibility(View.VISIBLE);
                                LinkStatusOK.setVisibility(View.GONE);
                            }else{
                                LinkStatusFail.setVisibility(View.GONE);
                                LinkStatusOK.setVisibility(View.GONE);
                            }
                        }
                        CommonUtils.debug(TAG, "ackOrder:" + String.format("0x%02X", ackOrder)+" result:"+result);
                        // After a successful sign-on the offer list is cleared before the saved
                        // orders are re-added, so offers restored in onCreate are not shown twice.
                        if(ackOrder == MsgID.UP_SIGNON){  //签到
                            stopProgressDialog();
                            if(result == MsgID.MSG_ACK_OK) {
                                if(mUserInfo.getCurCallOrder().id != 0) {
                                    playTTS("您有未完成的订单");
                                } else {
                                    playTTS("开始接单");
                                }
                                // Sign-on state is set in memory and persisted before the tabs are
                                // refreshed, so a restart restores the signed-on state.
                                mUserInfo.setSignOnOff(true);
                                mViewPager.setScanScroll(true);
                                mViewPager.setCurrentItem(1);

                                tab01.signOnDisplay(true);
                                UserInfoData.SetUserInfo(mUserInfo, mContext);
                                tab02.RemoveAll();
                                if ((mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_UP) ||
                                        (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_DOWN)) {
                                    tab02.AddNewCallOrderInfo(mUserInfo.getCurCallOrder(), true);
                                } else if ((mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_ACCESS) ||
                                        (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_GETIN) ||
                                        (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_GETOUT) ||
                                        (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_COMFIRE)) {
                                    tab02.ShowFinalCallOrder(mUserInfo.getCurCallOrder(), true);
                                    isHaveOrder(true);
                                }

                                if ((mUserInfo.getCurBookCallOrder().status == MsgID.CALLORDER_STATUS_UP) ||
                                        (mUserInfo.getCurBookCallOrder().status == MsgID.CALLORDER_STATUS_DOWN)) {
                                    tab02.AddNewCallOrderInfo(mUserInfo.getCurBookCallOrder(), true);
                                }else if((mUserInfo.getCurBookCallOrder().status == MsgID.CALLORDER_STATUS_ACCESS) ||
                                        (mUserInfo.getCurBookCallOrder().status == MsgID.CALLORDER_STATUS_GETIN) ||
                                        (mUserInfo.getCurBookCallOrder().status == MsgID.CALLORDER_STATUS_GETOUT)||
                                        (mUserInfo.getCurBookCallOrder().status == MsgID.CALLORDER_STATUS_COMFIRE)){
                                    RIV_bookOrder.setVisibility(View.VISIBLE);
                                    firstTip = true;
                                }

                                CommonUtils.debug(TAG, "sign on ack cur1:" + CallOrderData.getOrderInfo(mUserInfo.getCurCallOrder()));
                                CommonUtils.debug(TAG, "sign on ack book1: " + CallOrderData.getOrderInfo(mUserInfo.getCurBookCallOrder()));
                            }
                        }else if(ackOrder == MsgID.UP_SIGNOFF){  //签退
                            stopProgressDialog();
                            if(result == MsgID.MSG_ACK_OK) {
                                playTTS("下班休息");
                                mUserInfo.setCurCallOrder(CallOrderData.clearOrderData());
                                mUserInfo.setCurBookCallOrder(CallOrderData.clearOrderData());
                                application.setUserInfo(mUserInfo);
                                mUserInfo.setSignOnOff(false);
                                setSocketConnectEn(false);
                                LinkStatusFail.setVisibility(View.GONE);
                                LinkStatusOK.setVisibility(View.GONE);
                                tab01.signOnDisplay(false);
                                RIV_bookOrder.clearAnimation();
                                RIV_bookOrder.setVisibility(View.GONE);
                                isHaveOrder(false);
                                tab02.CompleteOrder();
                                mViewPager.setScanScroll(false);

                                UserInfoData.SetUserInfo(mUserInfo, mContext);
                            }
                        }else if(ackOrder == MsgID.CALLORDER_DRIVER_COMFIRE){  //接单
                            CommonUtils.debug(TAG, "Recv comfire ack:" + result);
                        }else if(ackOrder == MsgID.CALLORDER_PASENGER_GETIN){  //乘客上下车
                            stopProgressDialog();
                            if(result == MsgID.MSG_ACK_OK) {
                                CommonUtils.debug(TAG, "getin ack cur:" + CallOrderData.getOrderInfo(mUserInfo.getCurCallOrder()));
                                CommonUtils.debug(TAG, "getin ack book:" + CallOrderData.getOrderInfo(mUserInfo.getCurBookCallOrder()));
                                if (waitGetin) {
                                    waitGetin = false;
                                    mUserInfo.getCurCallOrder().status = MsgID.CALLORDER_STATUS_GETIN;
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    mUserInfo.getCurCallOrder().getinTime = formatter.format(new Date(System.currentTimeMillis()));
                                    application.setUserInfo(mUserInfo);
                                    tab02.PasengerGetIn();
                                    playTTS("乘客已上车，请开始计费");

                                    //开始轨迹上报
                                    startTrace();
                                } else if (waitGetOut) {
                                    waitGetOut = false;
                                    if(mUserInfo.getCurCallOrder().id != 0) {
                                        mUserInfo.getCurCallOrder().status = MsgID.CALLORDER_STATUS_GETOUT;
                                        application.setUserInfo(mUserInfo);
                                        tab02.PassengerGetOut();
                                    }

                                    mHandler.sendEmptyMessage(MsgID.REFRESH_DRIVERINFO);
                                }

                                CommonUtils.debug(TAG, "getin ack cur1:" + CallOrderData.getOrderInfo(mUserInfo.getCurCallOrder()));
                                CommonUtils.debug(TAG, "getin ack book1:" + CallOrderData.getOrderInfo(mUserInfo.getCurBookCallOrder()));
                            }else{
                                waitGetin = false;
                                waitGetOut = false;
                            }
                        }

                        break;
                    }
                    case MsgID.TXTINFO_DOWN: { //通知下发
                        // TYPE is a bit mask: bit value 4 opens a notice dialog and 8 speaks the
                        // text. For example, TYPE 12 does both and TYPE 0 does neither.
                        int type = bundle.getInt("TYPE");
                        order.address = bundle.getString("TXT");
                        if((type & 4) != 0) {
                            CommonUtils.NoticeMsgShow(mContext, "通    知", order.address, false);
                        }
                        if((type & 8) != 0) {
                            playTTS(order.address);
                        }
                        break;
                    }
                    case MsgID.CALLORDER_DOWN:  //订单下发
                        CommonUtils.debug(TAG, "订单下发 cur:" + CallOrderData.getOrderInfo(mUserInfo.getCurCallOrder()));
                        CommonUtils.debug(TAG, "订单下发 book:" + CallOrderData.getOrderInfo(mUserInfo.getCurBookCallOrder()));
                        // Offers are ignored while signed off.
                        if(mUserInfo.getSignOnOff()) {
                            //新订单来了，显示订单
                            order = CallOrderData.getOrderDataFromBundle(bundle);

                            // While a booked order is held, another booking is dropped. Any other
                            // order is dropped if the booking is less than 3,600,000 ms (one hour)
                            // away. For example, a booking 50 minutes out (3,000,000 ms) blocks
                            // all new offers.
                            if(mUserInfo.getCurBookCallOrder().id != 0){
                                if(order.type == 1){
                                    //已有预约单不再接预约单
                                    CommonUtils.debug(TAG, "已有预约订单不再接受预约！");
                                    break;
                                }else{
                                    if(CommonUtils.getOrderTimeDiff(mUserInfo.getCurBookCallOrder().bookTime) < 3600000){
                                        //预约单1小时内，不再接受其他订单
                                        CommonUtils.debug(TAG, "预约订单1小时内，不再接受预约！");
                                        break;
                                    }
                                }
                            }

                            // If the current slot holds a live order, the offer is only logged.
                            // Otherwise it is added to the offer list and the pager jumps to it.
                            if((mUserInfo.getCurCallOrder().id != 0) &&
                                    ((mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_UP) ||
                                            (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_DOWN) ||
                                            (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_ACCESS) ||
                                            (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_GETIN) ||
                                            (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_GETOUT) ||
                                            (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_COMFIRE))) {
                                Log.d(TAG, "已接单");
                                CommonUtils.debug(TAG, "订单下发 cur:" + CallOrderData.getOrderInfo(mUserInfo.getCurCallOrder()));
                                CommonUtils.debug(TAG, "订单下发 cur1:" + CallOrderData.getOrderInfo(mUserInfo.getCurBookCallOrder()));
                            } else {  //直接显示新单
                                CommonUtils.debug(TAG, "新下发订单：" + CallOrderData.getOrderInfo(order));
                                tab02.AddNewCallOrderInfo(order, true);
                                mViewPager.setCurrentItem(1);
                            }
                        }
                        break;
                    case MsgID.CALLORDER_COMFIRE:  //订单抢答结果
                        CommonUtils.debug(TAG, "订单抢答结果 cur:" + CallOrderData.getOrderInfo(mUserInfo.getCurCallOrder()));
                        CommonUtils.debug(TAG, "订单抢答结果 book:" + CallOrderData.getOrderInfo(mUserInfo.getCurBookCallOrder()));
                        if(mUserInfo.getSignOnOff()) {
                            // stopWait sets abort before calling onFinish, so the progress dialog
                            // closes but no resend dialog appears.
                            waitAckTimer.stopWait();
                            answerOrder = CallOrderData.clearOrderData();
                            order = CallOrderData.getOrderDataFromBundle(bundle);
                            Log.d(TAG, CallOrderData.getOrderInfo(order));

                            // A lost grab removes the offer and clears the slot matching its type:
                            // type 1 is the booked slot and anything else the current slot.
                            if(order.status == MsgID.CALLORDER_STATUS_FAIL){
                                //订单已被其他司机接待
                                playTTS("订单已有其他司机接待！");
                                //取消订单
                                tab02.RemoveCallOrderInfo(order.id);
                                if (order.type == 1) {
                                    mUserInfo.setCurBookCallOrder(CallOrderData.clearOrderData());
                                } else {
                                    mUserInfo.setCurCallOrder(CallOrderData.clearOrderData());
                                }

                                CommonUtils.MsgShow(mContext, null, getResources().getString(R.string.popup_tile_normal), 0, "订单已有司机接待！",
                                        StaticData.POPUP_STYLE.NOLY_YES, "", true);

                            }else if (order.status == MsgID.CALLORDER_STATUS_ACCESS) {
                                //显示订单
                                playTTS("抢单成功！");
                                mViewPager.setCurrentItem(1);
                                mHandler.sendEmptyMessage(MsgID.REFRESH_DRIVERINFO);

                                // A won booking goes to the booked slot and shows the floating
                                // button. A won immediate order fills the current slot only if
                                // that slot is empty. Otherwise it is just logged.
                                if (order.type == 1) {
                                    mUserInfo.setCurBookCallOrder(order);
                                    firstTip = true;

                                    tab02.RemoveCallOrderInfo(order.id);

                                    RIV_bookOrder.setVisibility(View.VISIBLE);
                                    CommonUtils.MsgShow(mContext, mHandler, getResources().getString(R.string.popup_tile_normal), 0, "预约订单:" + mUserInfo.getCurBookCallOrder().id + " 已授理，请合理安排好您的行车时间！",
                                            StaticData.POPUP_STYLE.NOLY_YES, "", true);
                                } else {
                                    if (mUserInfo.getCurCallOrder().id == 0) {
                                        isHaveOrder(true);
                                        mUserInfo.setCurCallOrder(order);
                                        application.setUserInfo(mUserInfo);

                                        tab02.ShowFinalCallOrder(order, true);
                                    } else {
                                        Log.i(TAG, "订单号不为零");
                                    }
                                }
                            }
                            // The application copy is updated once at the end, covering every
                            // branch above.
                            application.setUserInfo(mUserInfo);
                            CommonUtils.debug(TAG, "订单抢答结果 cur1:" + CallOrderData.getOrderInfo(mUserInfo.getCurCallOrder()));
                            CommonUtils.debug(TAG, "订单抢答结果 book1:" + CallOrderData.getOrderInfo(mUserInfo.getCurBookCallOrder()));
                        }
                        break;
                    case MsgID.CALLORDER_CANCEL: { //订单操作
                        order = CallOrderData.getOrderDataFromBundle(bundle);
                        String strReason = bundle.getString("Description", "");
                        CommonUtils.debug(TAG, "订单操作:" + order.id + "-->" + strReason);

                        // Operations on an order held in neither slot are ignored. An incoming id
                        // of 0 matches a slot that is empty.
                        if((mUserInfo.getCurCallOrder().id != order.id) && (mUserInfo.getCurBookCallOrder().id != order.id)){
                            break;
                        }

                        // Any open cancel-reason dialog is closed first, because the order it
                        // refers to is ending.
                        if((CommonUtils.cancelOrderDialog != null) && CommonUtils.cancelOrderDialog.isShowing()){
                            CommonUtils.cancelOrderDialog.dismiss();
                            CommonUtils.cancelOrderDialog = null;
                        }

                        mHandler.sendEmptyMessage(MsgID.REFRESH_DRIVERINFO);

                        CommonUtils.debug(TAG, "订单操作 cur:" + CallOrderData.getOrderInfo(mUserInfo.getCurCallOrder()));
                        CommonUtils.debug(TAG, "订单操作 book:" + CallOrderData.getOrderInfo(mUserInfo.getCurBookCallOrder()));

                        // operate codes are 0 = cancelled by the centre, 1 = completed by the
                        // centre, 2 = cancelled by the passenger and 3 = completed by the
                        // passenger, the same mapping REFRESH_ORDER_STATUS uses when it builds
                        // this message.
                        if(order.id == mUserInfo.getCurBookCallOrder().id){
                            //预约单
                            switch(order.operate){
                                case 0:
                                    playTTS("您的预约订单已被约车中心取消");
                                    CommonUtils.MsgShow(mContext,
                                            null, getResources().getString(R.string.popup_tile_normal), 0,
                                            "您的预约订单已由中心选择取消:\n" + strReason,
                                            StaticData.POPUP_STYLE.NOLY_YES, "", true);
                                    break;
                                case 1:
                                    playTTS("您的预约订单已由约车中心完成");
                                    CommonUtils.MsgShow(mContext,
                                            null, getResources().getString(R.string.popup_tile_normal), 0,
                                            "您的预约订单已由中心选择完成",
                                            StaticData.POPUP_STYLE.NOLY_YES, "", true);
                                    break;
                                case 2:
                                    playTTS("您的预约订单已被乘客取消");
                                    CommonUtils.MsgShow(mContext,
                                            null, getResources().getString(R.string.popup_tile_normal), 0,
                                            "您的预约订单已由乘客选择取消:\n"+strReason,
                                            StaticData.POPUP_STYLE.NOLY_YES, "", true);
                                    break;
                                case 3:
                                    playTTS("您的预约订单已由乘客完成");
                                    CommonUtils.MsgShow(mContext,
                                            null, getResources().getString(R.string.popup_tile_normal), 0,
                                            "您的预约订单已由乘客选择完成",
                                            StaticData.POPUP_STYLE.NOLY_YES, "", true);
                                    break;
                                default:
                                    break;
                            }
                            //隐藏按钮
                            RIV_bookOrder.clearAnimation();
                            RIV_bookOrder.setVisibility(View.GONE);
                            mUserInfo.setCurBookCallOrder(CallOrderData.clearOrderData());
                        }else if(order.id == mUserInfo.getCurCallOrder().id){
                            switch(order.operate){
                                case 0:
                                    playTTS("您的订单已由约车中心取消");
                                    CommonUtils.MsgShow(mContext,
                                            null, getResources().getString(R.string.popup_tile_normal), 0,
                                            "订单已由中心选择取消:\n"+strReason,
                                            StaticData.POPUP_STYLE.NOLY_YES, "", true);
                                    break;
                                case 1:
                                    playTTS("您的订单已由约车中心完成");

                                    // When completion arrives before the passenger has alighted,
                                    // the payment window opens and reports the fare as
                                    // UPLOAD_ORDER_CASH. If the status is already GETOUT, only a
                                    // notice is shown.
                                    if(mUserInfo.getCurCallOrder().status != MsgID.CALLORDER_STATUS_GETOUT) {
                                        CommonUtils.showGetPayWindow(mContext, mUserInfo.getPhone(), mHandler, MsgID.UPLOAD_ORDER_CASH, mUserInfo.getCurCallOrder(), false);
                                    }else{
                                        CommonUtils.MsgShow(mContext, null, getResources().getString(R.string.popup_tile_normal),
                                                0, "订单已由中心选择完成", StaticData.POPUP_STYLE.NOLY_YES, "",true);
                                    }
                                    break;
                                case 2:
                                    playTTS("您的订单已被乘客取消");
                                    CommonUtils.MsgShow(mContext,
                                            null, getResources().getString(R.string.popup_tile_normal), 0,
                                            "订单已由乘客选择取消:\n"+strReason,
                                            StaticData.POPUP_STYLE.NOLY_YES, "", true);
                                    break;
                                case 3:
                                    playTTS("您的订单已被乘客完成");

                                    if(mUserInfo.getCurCallOrder().status != MsgID.CALLORDER_STATUS_GETOUT) {
                                        CommonUtils.showGetPayWindow(mContext, mUserInfo.getPhone(), mHandler, MsgID.UPLOAD_ORDER_CASH, mUserInfo.getCurCallOrder(), false);
                                    }else{
                                        CommonUtils.MsgShow(mContext, null, getResources().getString(R.string.popup_tile_normal),
                                                0, "订单已由乘客选择完成", StaticData.POPUP_STYLE.NOLY_YES, "", true);
                                    }
                                    break;
                                default:
                                    break;
                            }

                            isHaveOrder(false);
                            tab02.RemoveCallOrderInfo(order.id);
                            tab02.CompleteOrder();
                            // Type 1 here means a booked order that was promoted into the current
                            // slot, so its booking button is hidden as well.
                            if(mUserInfo.getCurCallOrder().type == 1){
                                RIV_bookOrder.clearAnimation();
                                RIV_bookOrder.setVisibility(View.GONE);
                            }
                            mUserInfo.setCurCallOrder(CallOrderData.clearOrderData());
                        }
                        // Asks the service to upload the position right away, so the server sees
                        // the driver as free again.
                        refreshLocation();

                        application.setUserInfo(mUserInfo);

                        CommonUtils.debug(TAG, "订单操作 cur1:" + CallOrderData.getOrderInfo(mUserInfo.getCurCallOrder()));
                        CommonUtils.debug(TAG, "订单操作 book1:" + CallOrderData.getOrderInfo(mUserInfo.getCurBookCallOrder()));
                        break;
                    }
                    // Payment result from showGetPayWindow. It is sent as an alighting report with
                    // the amount taken from "result". Setting waitGetOut makes the next
                    // GENERIC_ACK mark the order GETOUT. No progress dialog is shown on this path.
                    case MsgID.UPLOAD_ORDER_CASH:   //支付
                        bundl1 = new Bundle();
                        bundl1.putString("MSG_TYPE", "PASSENGER_GETINOUT");

                        order = new CallOrderCalss();
                        order.id = bundle.getInt("ID");

                        bundl1.putInt("GETINOUT", 1);
                        bundl1.putString("MONEY", bundle.getString("result"));
                        bundl1.putString("DISTANCE", "");
                        sendDataToService(order, bundl1);
                        waitGetOut = true;
                        break;
                    case MsgID.OPEN_MENU: //打开菜单
                        main_root.openDrawer(Gravity.LEFT);
                        break;
                    case MsgID.REFRESH_DRIVERINFO:
                        // Fetches the driver profile over HTTP. A result other than "0" counts as
                        // success. Errors only show a long toast with the exception text.
                        NetWorks.getDriverInfoPost(mUserInfo.getPhone(), new Observer<DriverInfoBean>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onNext(DriverInfoBean bean) {
                                Log.i(TAG, "Http Recv: " + bean.toString());
                                Log.i(TAG, bean.toString());
                                //更新司机信息
                                if (!bean.getResult().equals("0")) {
                                    DriverInfo driverInfo = new DriverInfo();

                                    mUserInfo.setCarNum(bean.getCarNum());
                                    mUserInfo.setIDCard(bean.getID());
                                    mUserInfo.setName(bean.getName());
                                    // Order count and rank arrive as strings and are parsed with
                                    // Integer.parseInt.
                                    mUserInfo.setOrderCount(Integer.parseInt(bean.getOrdercount()));
                                    mUserInfo.setRank(Integer.parseInt(bean.getRank()));
                                    mUserInfo.setIncome(bean.getOrderIncome());
                                    mUserInfo.setCompany(bean.getCompany());
                                    mUserInfo.setAreaCode(bean.getAreacode());
                                    mUserInfo.setCollection(bean.getCollectcount());
                                    UserInfoData.SetUserInfo(mUserInfo, mContext);
                                    application.setUserInfo(mUserInfo);
                                    // The plate becomes the track entity name, which startTrace
                                    // also sets before each start.
                                    application.setEntityName(mUserInfo.getCarNum());

                                    driverInfo.DriverName = mUserInfo.getName();
                                    driverInfo.OrderNum = mUserInfo.getOrderCount();
                                    driverInfo.Company = mUserInfo.getCompany();
                                    driverInfo.rank = Integer.parseInt(bean.getRank());
                                    driverInfo.Income = bean.getOrderIncome();
                                    driverInfo.collection = mUserInfo.getCollection();
                                    refreshMDrawerInfo(driverInfo);
                                    tab01.SetDriverInfo(driverInfo);
                                    tab01.RefreshDriverInfo();
                                }
                            }
                        });
                        break;
                    // Second step of sign-on. The chosen range is saved, the online status is
                    // read, then the newest order is fetched. Its onCompleted posts SOCKET_LINK,
                    // which connects and finally sends UP_SIGNON.
                    case MsgID.GETONLINESTATUS: { //设置接单范围后获取在线状态
                        int range = bundle.getInt("TYPE");
                        mUserInfo.setAcceptOrderRange(range);
                        UserInfoData.SetUserInfo(mUserInfo, MenuActivity.this);
                        showProgressDialog("正在获取在线状态，请稍候...");
                        NetWorks.getAppOnlineStatusPost(mUserInfo.getPhone(), new Observer<CommenResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                stopProgressDialog();
                            }

                            @Override
                            public void onNext(CommenResult commenResult) {
                                Log.i(TAG, "Http Recv: " + commenResult.toString());
                                // Result "0" stops the chain and shows the server's message text
                                // as a toast.
                                if(commenResult.getResult().equals("0")){
                                    stopProgressDialog();
                                    ShowToast(commenResult.getData());
                                }else {
                                    showProgressDialog("正在获取当前订单，请稍候...");
                                    //获取当前订单详情
                                    NetWorks.getHistoryOrderListPost("0", "1", mUserInfo.getPhone(), new Observer<HistoryListBean>() {
                                        @Override
                                        public void onCompleted() {
                                            Message msg = new Message();
                                            Bundle bundle = new Bundle();
                                            // onCompleted reuses the online-status reply's data as
                                            // the ONLINE flag for sign-on. A failed order fetch
                                            // posts SOCKET_LINK_FAIL instead.
                                            bundle.putInt("ONLINE", Integer.parseInt(commenResult.getData()));
                                            msg.what = MsgID.SOCKET_LINK;
                                            msg.setData(bundle);
                                            mHandler.sendMessage(msg);
                                            stopProgressDialog();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            mHandler.sendEmptyMessage(MsgID.SOCKET_LINK_FAIL);
                                        }

                                        @Override
                                        public void onNext(HistoryListBean bean) {
                                            Log.i(TAG, bean.toString());
                                            // Result "0" means no order, so both slots are reset
                                            // to empty orders.
                                            if (bean.getResult().equals("0")) {
                                                mUserInfo.setCurCallOrder(new CallOrderCalss());
                                                mUserInfo.setCurBookCallOrder(new CallOrderCalss());
                                            } else {
                                                // Only subtype "0" replies update the slots. The
                                                // first list entry goes to the booked slot if its
                                                // type is 1, otherwise to the current slot. Other
                                                // subtypes leave the slots and the application copy
                                                // untouched.
                                                if (bean.getSubType().equals("0")) {
                                                    if (!bean.getOrderlist().isEmpty()) {
                                                        CallOrderCalss order = ConvertUtils.orderBeanToClass(bean.getOrderlist().get(0));
                                                        order.type &= 0xFF;
                                                        order.status &= 0xFF;
                                                        CommonUtils.debug("GetOrder", CallOrderData.getOrderInfo(order));
                                                        if (order.type == 1) {
                                                            mUserInfo.setCurBookCallOrder(order);
                                                        } else {
                                                            mUserInfo.setCurCallOrder(order);
                                                        }
                                                    } else {
                                                        Log.i("GetOrder", "当前无订单");
                                                        mUserInfo.setCurCallOrder(new CallOrderCalss());
                                                        mUserInfo.setCurBookCallOrder(new CallOrderCalss());
                                                    }

                                                    application.setUserInfo(mUserInfo);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        break;
                    }
                    case MsgID.SOCKET_LINK:   //获取当前订单OK
                        CommonUtils.debug(TAG, "socket link:"+mUserInfo.getSocketIP()+":"+mUserInfo.getSocketPort());
                        showProgressDialog("正在连接中，请稍候...");
                        // The connection wait blocks for up to 15 s, so it runs on its own thread
                        // and reports back only through mHandler messages.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if(waitSocketLink(15000)){
                                    try {
                                        // Waits one more second after the link is up before
                                        // sign-on is posted.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    //上传签到
                                    Message msg = new Message();
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putInt("ONLINE", bundle.getInt("ONLINE"));
                                    msg.what = MsgID.UP_SIGNON;
                                    msg.setData(bundle1);
                                    mHandler.sendMessage(msg);
                                }else{
                                    // On timeout the connect request is withdrawn and socketLinked
                                    // cleared before the failure dialog is posted.
                                    setSocketConnectEn(false);
                                    mHandler.sendEmptyMessage(MsgID.SOCKET_LINK_FAIL);
                                }
                            }
                        }).start();
                        break;
                    case MsgID.SOCKET_LINK_FAIL:
                        CommonUtils.MsgShow(mContext, null,
                                getResources().getString(R.string.popup_tile_normal),
                                0, "服务器连接异常，请稍候再试！",
                                StaticData.POPUP_STYLE.NOLY_YES, "", true);
                        stopProgressDialog();
                        break;
                    case MsgID.RESEND_ORDER_CLICK:   //重新发送抢单命令
                        bundl1 = new Bundle();
                        bundl1.putString("MSG_TYPE", "RESEND_COMFIRE");
                        // A resend re-sends the grab with OPERATE forced to 1 and restarts the 10
                        // s wait for the same type and id.
                        order = new CallOrderCalss();
                        order.type = bundle.getByte("TYPE");
                        order.id = bundle.getInt("ID");
                        bundl1.putByte("OPERATE", (byte) 1);
                        sendDataToService(order, bundl1);

                        showProgressDialog("等待订单结果，请稍候...");
                        waitAckTimer.startWait(bundle.getByte("TYPE"), bundle.getInt("ID"));
                        break;
                    case MsgID.SHOW_RESEND_DIALOG:  //等待抢单结果超时
                        // The dialog is shown only if the awaited order has not already been
                        // accepted or reported as missing. Its two buttons post RESEND_ORDER_CLICK
                        // or RESEND_ORDER_CANCEL with the same TYPE/ID bundle.
                        if((answerOrder.status != MsgID.CALLORDER_STATUS_ACCESS) && (answerOrder.status != (byte) MsgID.CALLORDER_STATUS_NO_ORDER)){
                            CommonUtils.MsgShow(mContext, mHandler, getResources().getString(R.string.popup_tile_normal),
                                    "等待订单信息超时，是否继续等待？",
                                    MsgID.RESEND_ORDER_CLICK, "继续等待", MsgID.RESEND_ORDER_CANCEL, "取消订单", bundle, true);
                        }
                        break;
                    case MsgID.RESEND_ORDER_CANCEL:   //取消订单
                        bundl1 = new Bundle();
                        bundl1.putString("MSG_TYPE", "ORDER_CANCEL");

                        order = new CallOrderCalss();
                        order.id = bundle.getInt("ID");

                        // CANCEL_TYPE 2 with a fixed reason text marks a cancel caused by a
                        // missing grab result.
                        bundl1.putInt("CANCEL_TYPE", 2);
                        bundl1.putString("CANCEL_REASON", "等不到抢单结果");

                        sendDataToService(order, bundl1);
                        showProgressDialog("正在取消订单，请稍候...");
                        break;
                    case MsgID.RELOGIN: { //重复登录，退出重进
                        Intent intent2 = new Intent();
                        intent2.setClass(MenuActivity.this, LoginNewActivity.class);
                        startActivity(intent2);
                        finish();
                        // The application's reLogin flag is cleared so onResume does not post
                        // RELOGIN again. Stopping the service ends the socket session.
                        application.reLogin = false;
                        mUserInfo.setSignOnOff(false);

                        UserInfoData.SetUserInfo(mUserInfo, mContext);
                        bundl1 = new Bundle();
                        bundl1.putString("MSG_TYPE", "STOP_SERVICE");

                        sendDataToService(null, bundl1);
                        break;
                    }
                    case MsgID.CALL_PHONE_NUM: { //拨打电话
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call itself.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bundle.getString("PHONE")));
                        MenuActivity.this.startActivity(intent);
                        break;
                    }
                    case MsgID.SHOW_BOOK_ORDER: //预约单按钮
                        if(mUserInfo.getCurBookCallOrder().id != 0) {
                            CommonUtils.popupShowBookOrder(mContext, mUserInfo.getCurBookCallOrder(), mHandler, MsgID.BOOK_ORDER_COMFIRE);
                        }
                        break;
                    case MsgID.BOOK_ORDER_COMFIRE: //预约激活
                        // A booking can be started only when the current slot is empty. It is then
                        // moved into the current slot and the booked slot is cleared.
                        if(mUserInfo.getCurCallOrder().id != 0) {
                            //当前有未完成订单
                            CommonUtils.MsgShow(mContext, mHandler, getResources().getString(R.string.popup_tile_normal), 0, "您当前有未完成订单，请您将未完成订单完成后再执行本操作！",
                                    StaticData.POPUP_STYLE.NOLY_YES, "", true);
                            break;
                        }else if(mUserInfo.getCurBookCallOrder().id != 0) {
                            isHaveOrder(true);
                            //进行预约订单
                            mViewPager.setCurrentItem(1);
                            RIV_bookOrder.clearAnimation();

                            tab02.ShowFinalCallOrder(mUserInfo.getCurBookCallOrder(), true);
                            mUserInfo.setCurCallOrder(mUserInfo.getCurBookCallOrder());
                            mUserInfo.setCurBookCallOrder(CallOrderData.clearOrderData());

                            application.setUserInfo(mUserInfo);
                        }
                        break;
                    case MsgID.TIMER_TISK: { //定时器
                        //是否处于预约激活状态
                        if(mUserInfo.getCurBookCallOrder().id != 0 && mUserInfo.getSignOnOff()) {
                            long timeDiff = CommonUtils.getOrderTimeDiff(mUserInfo.getCurBookCallOrder().bookTime);
                            CommonUtils.debug(TAG, "timeDiff:"+timeDiff);
                            if(timeDiff < 3600000) {
                                if (firstTip) {
                                    firstTip = false;
                                    playTTS("您的预约订单时间即将到达");
                                }
                                // After promotion the booked slot is empty, so later ticks skip
                                // this block and the notice is not repeated.
                                if (mUserInfo.getCurCallOrder().id == 0) {
                                    CommonUtils.MsgShow(mContext, mHandler, getResources().getString(R.string.popup_tile_normal), 0, "您的预约订单时间即将到达，请注意查看！",
                                            StaticData.POPUP_STYLE.NOLY_YES, "", true);
                                    CommonUtils.debug(TAG, "change ack cur:" + CallOrderData.getOrderInfo(mUserInfo.getCurCallOrder()));
                                    CommonUtils.debug(TAG, "change ack book:" + CallOrderData.getOrderInfo(mUserInfo.getCurBookCallOrder()));

                                    tab02.ShowFinalCallOrder(mUserInfo.getCurBookCallOrder(), true);
                                    mUserInfo.setCurCallOrder(mUserInfo.getCurBookCallOrder());
                                    mUserInfo.setCurBookCallOrder(CallOrderData.clearOrderData());
                                    application.setUserInfo(mUserInfo);
                                    isHaveOrder(true);

                                    CommonUtils.debug(TAG, "change ack cur1:" + CallOrderData.getOrderInfo(mUserInfo.getCurCallOrder()));
                                    CommonUtils.debug(TAG, "change ack book1:" + CallOrderData.getOrderInfo(mUserInfo.getCurBookCallOrder()));
                                }else{
                                    RIV_bookOrder.startAnimation(CommonUtils.getFreshAnimation());
                                }
                            }
                        }
                        // An accepted or in-progress current order is polled on each tick so
                        // changes made on the server side are noticed even without a socket
                        // message.
                        if(mUserInfo.getCurCallOrder().id != 0 && mUserInfo.getSignOnOff() &&
                                ((mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_COMFIRE)||
                                (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_ACCESS)||
                                (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_GETIN)||
                                (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_GETOUT))) {
                            getOrderStatus(mUserInfo.getCurCallOrder(), MsgID.REFRESH_ORDER_STATUS);
                        }
                        break;
                    }
                    case MsgID.REFRESH_ORDER_STATUS: //订单状态查询结果, arg1:状态 arg2:订单号
                        // The reply is applied only if it names the current order and reports a
                        // different status. The (byte) cast below stores arg1 in the order's
                        // status.
                        if(mUserInfo.getCurCallOrder().status != msg.arg1 && mUserInfo.getCurCallOrder().id == msg.arg2) {
                            CommonUtils.debug(TAG, "111 id:" + msg.arg2 + " status:" + msg.arg1);
                            CommonUtils.debug(TAG, "order status cur:" + CallOrderData.getOrderInfo(mUserInfo.getCurCallOrder()));
                            if(mUserInfo.getCurCallOrder().status != msg.arg1) {
                                mUserInfo.getCurCallOrder().status = (byte) msg.arg1;
                                CommonUtils.debug(TAG, "order status cur1:" + CallOrderData.getOrderInfo(mUserInfo.getCurCallOrder()));
                                // Terminal centre or passenger statuses are turned into a
                                // CALLORDER_CANCEL message, with operate mapped as 0 centre
                                // cancel, 1 centre complete, 2 passenger cancel and 3 passenger
                                // complete. This way polling and socket pushes share one path.
                                if((mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_COMPLETE_CENTER) || (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_COMPLETE_PAR)
                                        || (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_CANCEL_CENTER) || (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_CANCEL_PAR)) {
                                    //转为订单操作消息处理
                                    Message msg2 = new Message();
                                    if(mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_CANCEL_CENTER) {
                                        mUserInfo.getCurCallOrder().operate = 0;
                                    } else if(mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_COMPLETE_CENTER) {
                                        mUserInfo.getCurCallOrder().operate = 1;
                                    } else if(mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_CANCEL_PAR) {
                                        mUserInfo.getCurCallOrder().operate = 2;
                                    } else if(mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_COMPLETE_PAR) {
                                        mUserInfo.getCurCallOrder().operate = 3;
                                    }
                                    Bundle bundle2 = CallOrderData.putOrderDataBundle(mUserInfo.getCurCallOrder());
                                    msg2.what = MsgID.CALLORDER_CANCEL;
                                    msg2.setData(bundle2);
                                    mHandler.sendMessage(msg2);
                                } else if((mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_CANCEL_DRIVER) || (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_COMPLETE_DRIVER)) {
                                    mUserInfo.setCurCallOrder(CallOrderData.clearOrderData());
                                    isHaveOrder(false);
                                    tab02.RemoveCallOrderInfo(msg.arg2);
                                    tab02.CompleteOrder();
                                    refreshLocation();
                                } else if(mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_GETIN) {
                                    tab02.PasengerGetIn();
                                } else if(mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_ACCESS) {
                                    playTTS("乘客未确认上车");
                                    tab02.ShowFinalCallOrder(mUserInfo.getCurCallOrder(), true);
                                    if((CommonUtils.cashBookDialog != null) && CommonUtils.cashBookDialog.isShowing()) {
                                        CommonUtils.cashBookDialog.dismiss();
                                        CommonUtils.cashBookDialog = null;
                                    }
                                    if((CommonUtils.showPayImgDialog != null) && CommonUtils.showPayImgDialog.isShowing()) {
                                        CommonUtils.showPayImgDialog.dismiss();
                                        CommonUtils.showPayImgDialog = null;
                                    }
                                }
                                application.setUserInfo(mUserInfo);
                            }
                        }
                        break;
                    case MsgID.UP_FEEDBACK: { //意见反馈
                        showProgressDialog("正在将您的意见反馈，请稍候...");
                        String str = "";
                        try {
                            // A missing "msg" extra leaves the empty string. The reply only closes
                            // the progress dialog, with no success or failure message.
                            str = bundle.getString("msg");
                        } catch (Exception e1) {
                        }
                        NetWorks.feedBackPost(mUserInfo.getPhone(), str, new Observer<CommenResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                stopProgressDialog();
                            }

                            @Override
                            public void onNext(CommenResult commenResult) {
                                stopProgressDialog();
                            }
                        });
                        break;
                    }
                    case MsgID.DOWNLOAD_DRIVER_PIC: //下载司机头像
                        CommonUtils.debug(TAG, "download driver head pic");
                        // The result comes back as DOWNLOAD_DRIVER_PIC_RESULT with RESULT and the
                        // image bytes in VALUE.
                        CommonUtils.getBmpFromServer(mContext, mUserInfo, mHandler,
                                MsgID.DOWNLOAD_DRIVER_PIC_RESULT, "http://images.example/Image/HeadImageServer", mUserInfo.getPhone(), "1");
                        break;
                    case MsgID.DOWNLOAD_DRIVER_PIC_RESULT:  //司机头像下载结果
                        // A nonzero RESULT with bytes present is decoded, cached in SQLite, shown
                        // in the drawer and on tab01, and the user info is persisted.
                        if(bundle.getInt("RESULT") != 0) {
                            byte[] value = bundle.getByteArray("VALUE");
                            if(value != null) {
                                Bitmap bmp = BitmapFactory.decodeByteArray(value, 0, value.length, null);
                                SqliteUtils.saveImageData(mContext, "DriverPic", mUserInfo, "image_pic", bmp);

                                main_drawer_icon.setImageBitmap(bmp);
                                tab01.refreshDriverPic(bmp);

                                UserInfoData.SetUserInfo(mUserInfo, mContext);
                            }
                        }else{
                            CommonUtils.debug(TAG, "download driver pic fail");
                        }
                        break;
                    case MsgID.EXIT_YES: //退出程序
                        // Sign-off is persisted locally before the service is stopped and the
                        // activity finishes. No sign-off message is sent to the server here.
                        if((mUserInfo != null) && mUserInfo.getSignOnOff()) {
                            mUserInfo.setSignOnOff(false);
                            UserInfoData.SetUserInfo(mUserInfo, mContext);
                        }

                        //停止服务
                        bundl1 = new Bundle();
                        bundl1.putString("MSG_TYPE", "STOP_SERVICE");
                        sendDataToService(null, bundl1);
                        finish();
                        break;
                    case MsgID.EXIT_BACKGROUND_RUN: { //后台运行
                        // Brings the launcher's home activity to the front instead of finishing,
                        // so this screen and its service keep running in the background.
                        PackageManager pm = MenuActivity.this.getPackageManager();
                        ResolveInfo homeInfo = pm.resolveActivity(
                                new Intent(Intent.ACTION_MAIN).addCategory(
                                        Intent.CATEGORY_HOME), 0);
                        ActivityInfo ai = homeInfo.activityInfo;
                        Intent startIntent = new Intent(Intent.ACTION_MAIN);
                        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
                        startActivitySafely(startIntent);
                        break;
                    }
                    case MsgID.MSG_SHOW_NOTICE:
                        CommonUtils.MsgShow(mContext, mHandler, "号 外 号 外", 0, "\u3000\u3000"+application.getNotice(),
                                StaticData.POPUP_STYLE.NOLY_YES, "", true);
                        break;
                    case MsgID.USER_EXIT: { //返回登陆 恢复初始状态
                        Intent intent2 = new Intent();
                        intent2.setClass(MenuActivity.this, LoginNewActivity.class);
                        startActivity(intent2);
                        setSocketConnectEn(false);
                        finish();
                        mUserInfo.setSignOnOff(false);
                        mUserInfo.setCheck(false);
                        mUserInfo.setPassword("");
                        mUserInfo.setCurCallOrder(new CallOrderCalss());
                        mUserInfo.setCurBookCallOrder(new CallOrderCalss());
                        UserInfoData.SetUserInfo(mUserInfo, mContext);
                        break;
                    }
                    // Reads the current order through the SOAP client. A failed read (null
                    // ORDER_LIST) clears both slots and retries after 10 s.
                    case MsgID.GET_CUR_ORDER:
                        JsonData.webServiceGetCurOrder(application.getWebServiceSoap(), null,
                                "getOrder", new String[]{"0", "1", mUserInfo.getPhone()}, mHandler, MsgID.GET_CUR_ORDER_RES,1);
                        break;
                    case MsgID.GET_CUR_ORDER_RES: {
                        HistoryOrderInfo orderInfo;
                        orderInfo = (HistoryOrderInfo)bundle.getSerializable("ORDER_LIST");
                        if(orderInfo != null){
                            if(orderInfo.type == 0) {
                                if (!orderInfo.list.isEmpty()) {
                                    for (int i = 0; i < orderInfo.list.size(); i++) {
                                        CallOrderCalss order1 = orderInfo.list.get(i);
                                        // type and status are masked into the scratch order, which
                                        // only decides the slot. The unmasked order1 is what gets
                                        // stored, and later list entries overwrite earlier ones of
                                        // the same kind.
                                        order.type = (byte) (order1.type & 0xFF);
                                        order.status = (byte) (order1.status & 0xFF);
                                        CommonUtils.debug("GetOrderMenu", CallOrderData.getOrderInfo(order1));
                                        if (order.type == 1) {
                                            mUserInfo.setCurBookCallOrder(order1);
                                        } else {
                                            mUserInfo.setCurCallOrder(order1);
                                        }
                                    }
                                } else {
                                    Log.i("GetOrderMenu", "当前无订单");
                                    mUserInfo.setCurCallOrder(new CallOrderCalss());
                                    mUserInfo.setCurBookCallOrder(new CallOrderCalss());
                                }
                            }else{
                                Log.i("GetOrderMenu", "当前无订单");
                                mUserInfo.setCurCallOrder(new CallOrderCalss());
                                mUserInfo.setCurBookCallOrder(new CallOrderCalss());
                            }
                            application.setUserInfo(mUserInfo);
                        }else{
                            Log.i("GetOrderMenu", "获取订单失败");
                            mUserInfo.setCurCallOrder(new CallOrderCalss());
                            mUserInfo.setCurBookCallOrder(new CallOrderCalss());
                            mHandler.sendEmptyMessageDelayed(MsgID.GET_CUR_ORDER, 10000);
                        }
                        break;
                    }
                    case MsgID.SET_ACCEPT_RANK:
                        // The chosen range comes back as GETONLINESTATUS, whose TYPE extra is
                        // saved as the accept-order range.
                        CommonUtils.selectAcceptOrderRange(MenuActivity.this,"接单范围(半经)", new String[]{"1 公里内", "2 公里内",  "3 公里内"}, mUserInfo.getAcceptOrderRange(), mHandler, MsgID.GETONLINESTATUS);
                        break;
                    case MsgID.CHECK_GPS_WIFI_STATUS: {
                        boolean isOpenGps = PhoneStateUtils.isGpsEnabled(MenuActivity.this);
                        boolean isOpenWifi = PhoneStateUtils.isWifiEnabled(MenuActivity.this);

                        // Start of the sign-on chain. Every button of every prompt ends with
                        // SET_ACCEPT_RANK, so declining to enable GPS or Wi-Fi does not block
                        // sign-on.
                        if(isOpenGps && isOpenWifi){
                            mHandler.sendEmptyMessage(MsgID.SET_ACCEPT_RANK);
                        }else {
                            final AlertDialog myDialog = new AlertDialog.Builder(MenuActivity.this).create();
                            if (!isOpenGps && !isOpenWifi) {
                                CommonUtils.checkGPSWifiEnable(myDialog, getResources().getString(R.string.popup_tile_normal), "打开GPS和WIFI可提高定位准确度,是否开启?", "开启",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //开启Wifi
                                                PhoneStateUtils.setWifiEnabled(MenuActivity.this, true);

                                                Intent intent = new Intent();
                                                intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                // Falls back to the general settings screen when no
                                                // activity handles the location settings action. A
                                                // second failure is ignored.
                                                try {
                                                    MenuActivity.this.startActivityForResult(intent, 0);
                                                } catch (ActivityNotFoundException ex) {
                                                    intent.setAction(android.provider.Settings.ACTION_SETTINGS);
                                                    try {
                                                        MenuActivity.this.startActivityForResult(intent, 0);
                                                    } catch (Exception e) {

                                                    }
                                                }
                                                myDialog.dismiss();
                                                mHandler.sendEmptyMessage(MsgID.SET_ACCEPT_RANK);
                                            }
                                        }, "下次再说", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                myDialog.dismiss();
                                                mHandler.sendEmptyMessage(MsgID.SET_ACCEPT_RANK);
                                            }
                                        });
                            } else if (isOpenGps && !isOpenWifi) {
                                CommonUtils.checkGPSWifiEnable(myDialog, getResources().getString(R.string.popup_tile_normal), "打开WIFI可提高定位准确度,是否开启?", "开启",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //开启Wifi
                                                PhoneStateUtils.setWifiEnabled(MenuActivity.this, true);

                                                myDialog.dismiss();
                                                mHandler.sendEmptyMessage(MsgID.SET_ACCEPT_RANK);
                                            }
                                        }, "下次再说", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                myDialog.dismiss();
                                                mHandler.sendEmptyMessage(MsgID.SET_ACCEPT_RANK);
                                            }
                                        });
                            } else if (!isOpenGps && isOpenWifi) {
                                CommonUtils.checkGPSWifiEnable(myDialog, getResources().getString(R.string.popup_tile_normal), "打开GPS可提高定位精准度,是否设置?", "去设置",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent();
                                                intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                try {
                                                    MenuActivity.this.startActivityForResult(intent, 0);
                                                } catch (ActivityNotFoundException ex) {
                                                    intent.setAction(android.provider.Settings.ACTION_SETTINGS);
                                                    try {
                                                        MenuActivity.this.startActivityForResult(intent, 0);
                                                    } catch (Exception e) {

                                                    }
                                                }
                                                myDialog.dismiss();
                                                mHandler.sendEmptyMessage(MsgID.SET_ACCEPT_RANK);
                                            }
                                        }, "下次再说", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                myDialog.dismiss();
                                                mHandler.sendEmptyMessage(MsgID.SET_ACCEPT_RANK);
                                            }
                                        });
                            }
                        }
                        break;
                    }
                    case MsgID.FUNCTION_TEST:
                        startTrace();
                        break;
                    case MsgID.BAIDU_START_NAVI:
                        routeplanToNavi((LatLng) bundle.getParcelable("LOCATION"), bundle.getString("ADDRESS"), BNRoutePlanNode.CoordinateType.BD09LL);
                        break;
                    case MsgID.START_TRARE:
                        startTrace();
                        break;
                    case MsgID.STOP_TRARE:
                        stopTrace();
                        break;
                    case MsgID.FORCE_OFFLINE: { //推下线
                        int reason = bundle.getInt("REASON");
                        String account = bundle.getString("ACCOUNT");
                        // Reason 0 (account used elsewhere) shows a dialog whose OK posts
                        // MSGWIN_OK and returns to login. Reason 1 (vehicle signed on by another
                        // driver) goes back to page 0, drops the socket and locks the pager.
                        if(reason == 0){
                            CommonUtils.MsgShow(mContext, mHandler, getResources().getString(R.string.popup_tile_normal), MsgID.MSGWIN_OK,
                                    "您的帐号已在其他地方登陆！如非本人操作请及时修改密码！",
                                    StaticData.POPUP_STYLE.NOLY_YES, "", true);
                        }else if(reason == 1){
                            CommonUtils.MsgShow(mContext, null, getResources().getString(R.string.popup_tile_normal), 0,
                                    "您所开车辆，已有司机：" + account + " 签到营运！",
                                    StaticData.POPUP_STYLE.NOLY_YES, "", true);
                            tab01.signOnDisplay(false);
                            mViewPager.setCurrentItem(0);
                            setSocketConnectEn(false);
                            LinkStatusFail.setVisibility(View.GONE);
                            LinkStatusOK.setVisibility(View.GONE);
                            isHaveOrder(false);
                            mViewPager.setScanScroll(false);
                        }
                        // In both cases the driver is marked signed off and this is persisted.
                        mUserInfo.setSignOnOff(false);
                        UserInfoData.SetUserInfo(mUserInfo, mContext);
                        break;
                    }
                    case MsgID.ORDER_GENERIC_ACK: { //订单操作响应
                        int ack = bundle.getInt("ORDER");
                        int result1 = bundle.getInt("RESULT");
                        int id = bundle.getInt("ID");
                        // A completion ack dismisses the popups and the progress dialog. On
                        // success it opens a display-only payment window (null handler) and clears
                        // whichever slot matches the id. Any other result re-shows the alighting
                        // controls.
                        if(ack == MsgID.CALLORDER_DRIVER_COMPLETE){
                            playTTS("订单已完成，已为您等待下一次接单");
                            if ((popupWindow != null) && (popupWindow.isShowing())) {
                                popupWindow.dismiss();
                                // popupWindow is set to null so the next moreOperatePopupShow
                                // builds a fresh popup.
                                popupWindow = null;
                            }

                            if ((CommonUtils.cancelOrderDialog != null) && CommonUtils.cancelOrderDialog.isShowing()) {
                                CommonUtils.cancelOrderDialog.dismiss();
                                CommonUtils.cancelOrderDialog = null;
                            }

                            stopProgressDialog();
                            CommonUtils.debug(TAG, "complete ack cur:" + CallOrderData.getOrderInfo(mUserInfo.getCurCallOrder()));
                            CommonUtils.debug(TAG, "complete ack book:" + CallOrderData.getOrderInfo(mUserInfo.getCurBookCallOrder()));
                            if (result1 == MsgID.MSG_ACK_OK) {
                                isHaveOrder(false);
                                CommonUtils.showGetPayWindow(mContext, mUserInfo.getPhone(), null, 0, mUserInfo.getCurCallOrder(), false);

                                // The booked and current slots are checked separately. A promoted
                                // booking sits in the current slot with type 1, so its button is
                                // hidden there too.
                                if(id == mUserInfo.getCurBookCallOrder().id) {
                                    mUserInfo.setCurBookCallOrder(CallOrderData.clearOrderData());
                                    RIV_bookOrder.clearAnimation();
                                    RIV_bookOrder.setVisibility(View.GONE);
                                }
                                if(id == mUserInfo.getCurCallOrder().id) {
                                    if (mUserInfo.getCurCallOrder().type == 1) {
                                        RIV_bookOrder.clearAnimation();
                                        RIV_bookOrder.setVisibility(View.GONE);
                                    }
                                    mUserInfo.setCurCallOrder(CallOrderData.clearOrderData());
                                }
                                tab02.RemoveCallOrderInfo(id);
                                tab02.CompleteOrder();

                                application.setUserInfo(mUserInfo);
                                mHandler.sendEmptyMessage(MsgID.REFRESH_DRIVERINFO);
                                refreshLocation();

                                CommonUtils.debug(TAG, "complete ack cur1:" + CallOrderData.getOrderInfo(mUserInfo.getCurCallOrder()));
                                CommonUtils.debug(TAG, "complete ack book1:" + CallOrderData.getOrderInfo(mUserInfo.getCurBookCallOrder()));
                            } else if(result1 == MsgID.MSG_ACK_TIMEOUT){
                                tab02.reShowGetOut();
                            }else {
                                tab02.reShowGetOut();
                            }
                        }else if(ack == MsgID.CALLORDER_DRIVER_CANCEL){
                            // For cancel acks the progress dialog is closed whatever the result,
                            // but the order is cleared only on MSG_ACK_OK.
                            stopProgressDialog();
                            if (result1 == MsgID.MSG_ACK_OK) {
                                playTTS("订单已取消，已为您等待下一次接单");
                                if ((popupWindow != null) && (popupWindow.isShowing())) {
                                    popupWindow.dismiss();
                                    popupWindow = null;
                                }

                                if ((CommonUtils.cancelOrderDialog != null) && CommonUtils.cancelOrderDialog.isShowing()) {
                                    CommonUtils.cancelOrderDialog.dismiss();
                                    CommonUtils.cancelOrderDialog = null;
                                }

                                CommonUtils.debug(TAG, "cancel cur:" + CallOrderData.getOrderInfo(mUserInfo.getCurCallOrder()));
                                CommonUtils.debug(TAG, "cancel book:" + CallOrderData.getOrderInfo(mUserInfo.getCurBookCallOrder()));
                                isHaveOrder(false);

                                if(id == mUserInfo.getCurBookCallOrder().id) {
                                    mUserInfo.setCurBookCallOrder(CallOrderData.clearOrderData());
                                    RIV_bookOrder.clearAnimation();
                                    RIV_bookOrder.setVisibility(View.GONE);
                                }
                                if(id == mUserInfo.getCurCallOrder().id) {
                                    if (mUserInfo.getCurCallOrder().type == 1) {
                                        RIV_bookOrder.clearAnimation();
                                        RIV_bookOrder.setVisibility(View.GONE);
                                    }
                                    mUserInfo.setCurCallOrder(CallOrderData.clearOrderData());
                                }
                                tab02.RemoveCallOrderInfo(id);
                                tab02.CompleteOrder();

                                application.setUserInfo(mUserInfo);
                                mHandler.sendEmptyMessage(MsgID.REFRESH_DRIVERINFO);

                                refreshLocation();
                                CommonUtils.debug(TAG, "cancel cur1:" + CallOrderData.getOrderInfo(mUserInfo.getCurCallOrder()));
                                CommonUtils.debug(TAG, "cancel book1:" + CallOrderData.getOrderInfo(mUserInfo.getCurBookCallOrder()));
                            }
                        }else if(ack == MsgID.CALLORDER_DRIVER_COMFIRE){
                            CommonUtils.debug(TAG, "Recv comfire ack11:" + result1);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        // The TimerTask runs on the Timer's own thread. It only posts TIMER_TISK, so all order
        // logic stays on the main thread.
        secTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(MsgID.TIMER_TISK);
            }
        }, 5000, 5000);
        // The application keeps this context and handler so other components can post into this
        // state machine. The cancel dialog is opened with getMenuContext.
        application.setMenuContext(this);
        application.setMenuHandler(mHandler);
    }

    private void initView() {
        main_root = (DrawerLayout) findViewById(R.id.Main_Root);
        mBottomLayout = (RelativeLayout) findViewById(R.id.ly_tab_buttom);
        mTabBtnshouye = (LinearLayout) findViewById(R.id.ly_tab_btn_shouye);
        mTabBtndingdan = (LinearLayout) findViewById(R.id.ly_tab_btn_dingdan);

        mTabBtnshouye.setOnClickListener(this);
        mTabBtndingdan.setOnClickListener(this);

        mViewPager = (IndexViewPager) findViewById(R.id.main_viewpager);//主ViewPager
        // Swiping is locked at start. Sign-on success or an active order unlocks it.
        mViewPager.setScanScroll(false);

        LinkStatusOK = (ImageView) findViewById(R.id.imageView_linkok);
        LinkStatusFail = (ImageView) findViewById(R.id.imageView_linkfail);

        RIV_bookOrder = (RoundImageView) findViewById(R.id.RIV_bookOrder);
        // The booking button starts hidden, with its blink animation attached but stopped, until a
        // booked order exists.
        RIV_bookOrder.setVisibility(View.GONE);
        RIV_bookOrder.setAnimation(CommonUtils.getFreshAnimation());
        RIV_bookOrder.clearAnimation();
        RIV_bookOrder.setOnClickListener(this);

        RL_moreOperate = (TextView) findViewById(R.id.order_more_operate);
        RL_moreOperate.setOnClickListener(this);

        main_drawer_layout=(LinearLayout)findViewById(R.id.Main_Drawer_TopLayout);
        main_drawer_layout.setOnClickListener(this);
        main_drawer_icon =(RoundImageView)findViewById(R.id.Main_Drawer_Icon);
        main_drawer_icon.setOnClickListener(this);
        main_drawer_phone =(TextView)findViewById(R.id.Main_Drawer_Phone);
        main_drawer_carnum =(TextView)findViewById(R.id.Main_Drawer_CarNum);
        main_drawer_name =(TextView)findViewById(R.id.Main_Drawer_Name);
        main_drawer_menu=(ListView)findViewById(R.id.Main_Drawer_List);
        main_drawer_menu.setOnItemClickListener(this);

        findViewById(R.id.btn_daynigth_switch).setOnClickListener(this);
        sv_backlight = (SwitchView)findViewById(R.id.sv_backlight);
        sv_nightmode = (SwitchView)findViewById(R.id.sv_nightmode);
        // The switches start from the stored preferences that onCreate already applied to the
        // window and theme.
        sv_backlight.setOpened(mUserInfo.getLightOn());
        sv_nightmode.setOpened(mUserInfo.getNightMode());
        sv_backlight.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                sv_backlight.setOpened(true);
                mUserInfo.setLightOn(true);
                // Each toggle saves the preference, sets the theme-change flag and recreates the
                // activity. The flag makes onCreate skip the notice, greeting, navigation and
                // trace init, and makes onDestroy keep tracking running.
                application.setThemeChange(true);
                application.setUserInfo(mUserInfo);
                UserInfoData.SetUserInfo(mUserInfo, MenuActivity.this);
                main_root.closeDrawer(Gravity.LEFT);
                recreate();
            }

            @Override
            public void toggleToOff(View view) {
                sv_backlight.setOpened(false);
                mUserInfo.setLightOn(false);
                application.setThemeChange(true);
                application.setUserInfo(mUserInfo);
                UserInfoData.SetUserInfo(mUserInfo, MenuActivity.this);
                main_root.closeDrawer(Gravity.LEFT);
                recreate();
            }
        });

        sv_nightmode.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                sv_nightmode.setOpened(true);
                mUserInfo.setNightMode(true);
                application.setThemeChange(true);
                application.setUserInfo(mUserInfo);
                UserInfoData.SetUserInfo(mUserInfo, MenuActivity.this);
                main_root.closeDrawer(Gravity.LEFT);
                recreate();
            }

            @Override
            public void toggleToOff(View view) {
                sv_nightmode.setOpened(false);
                mUserInfo.setNightMode(false);
                application.setThemeChange(true);
                application.setUserInfo(mUserInfo);
                UserInfoData.SetUserInfo(mUserInfo, MenuActivity.this);
                main_root.closeDrawer(Gravity.LEFT);
                recreate();
            }
        });

        setDrawerMenu();

        titleBtnSetting = (ImageView)findViewById(R.id.title_setting);
        titleBtnSetting.setOnClickListener(this);
        // 连续长按三次切换调试模式
        titleBtnSetting.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Each long press increases debugEnCnt. On the third it is reset and debug mode
                // flips, and CommonUtils.setDebugEn receives the new value.
                debugEnCnt++;
                if(debugEnCnt > 2){
                    debugEnCnt = 0;
                    if(debugEn){
                        Log.i(TAG, "==========Debug Mode Stop=========");
                        Toast.makeText(mContext, "退出调试模式", Toast.LENGTH_SHORT).show();
                        debugEn = false;
                        CommonUtils.setDebugEn(debugEn);
                        LinkStatusFail.setVisibility(View.GONE);
                        LinkStatusOK.setVisibility(View.GONE);
                    }else{
                        Log.i(TAG, "==========Debug Mode Start=========");
                        Toast.makeText(mContext, "进入调试模式", Toast.LENGTH_SHORT).show();
                        debugEn = true;
                        CommonUtils.setDebugEn(debugEn);
                    }
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        // Tabs are created here and appended in page order, so tab01 is index 0 and tab02 is index
        // 1 for setCurrentItem calls.
        tab01 = MainTab01.newInstance(null);
        tab02 = MainTab02.newInstance(null);

        mFragments.add(tab01);
        mFragments.add(tab02);
    }

    private ImageView titleBtnSetting;
    private void initDriverInfo(Intent intent){
        // StarLevel defaults to 5 when the intent has no extra. picTime prefers the intent's
        // PicTime and falls back to the stored value.
        DriverInfo driverInfo = new DriverInfo();
        driverInfo.DriverName = mUserInfo.getName();
        driverInfo.StarLevel = intent.getIntExtra("StarLevel", 5);
        driverInfo.OrderNum = mUserInfo.getOrderCount();
        driverInfo.rank = mUserInfo.getRank();
        driverInfo.Income = mUserInfo.getIncome();
        driverInfo.Company = mUserInfo.getCompany();
        driverInfo.picTime = intent.hasExtra("PicTime") ? intent.getStringExtra("PicTime") : mUserInfo.getPicTime();
        driverInfo.collection = mUserInfo.getCollection();

        if(mUserInfo != null){
            refreshMDrawerInfo(driverInfo);
            HeadImageInfo hii = SqliteUtils.readImageData(mContext, SqliteUtils.PIC_TABLE_NAME, mUserInfo, "image_pic");
            Log.i(TAG, "old:"+hii.getImgTime()+" new:"+driverInfo.picTime);
            // The cached avatar is used only when its stored time is non-null and equal to
            // picTime. A missing or different time schedules a download 500 ms later and stores
            // the new time.
            if(!((hii.getImgTime() == null) || !hii.getImgTime().equals(driverInfo.picTime))){
                if(hii.getImg()!=null) {
                    main_drawer_icon.setImageBitmap(hii.getImg());
                    tab01.refreshDriverPic(hii.getImg());
                }else{
                    main_drawer_icon.setImageResource(R.mipmap.pic);
                }
            }else{
                CommonUtils.debug(TAG, "本地头像旧，需要更新. ");
                mHandler.sendEmptyMessageDelayed(MsgID.DOWNLOAD_DRIVER_PIC, 500);
                mUserInfo.setPicTime(driverInfo.picTime);
            }
        }
        // tab01 gets the driver info on both paths, after the drawer has been filled.
        tab01.SetDriverInfo(driverInfo);
    }

    /**
     * 将全部的切换按钮样式统一为原始样式
     */
    private void resetTabBtn() {
        // Unselected tabs use the title background colour, or the night background in night mode.
        // onPageSelected then highlights one of them.
        if(mUserInfo.getNightMode()){
            mTabBtnshouye.findViewById(R.id.ly_tab_btn_shouye).setBackgroundColor(getResources().getColor(R.color.night_bk_color));
        }else{
            mTabBtnshouye.findViewById(R.id.ly_tab_btn_shouye).setBackgroundColor(getResources().getColor(R.color.titlebk));
        }
        ((ImageButton) mTabBtnshouye.findViewById(R.id.ibtn_tab_shouye)).setImageResource(R.mipmap.main_nor);
        ((TextView) mTabBtnshouye.findViewById(R.id.bottom_text_main)).setTextColor(getResources().getColor(R.color.gray));

        if(mUserInfo.getNightMode()){
            mTabBtndingdan.findViewById(R.id.ly_tab_btn_dingdan).setBackgroundColor(getResources().getColor(R.color.night_bk_color));
        }else{
            mTabBtndingdan.findViewById(R.id.ly_tab_btn_dingdan).setBackgroundColor(getResources().getColor(R.color.titlebk));
        }
        ((ImageButton) mTabBtndingdan.findViewById(R.id.ibtn_tab_dingdan)).setImageResource(R.mipmap.order_nor);
        ((TextView) mTabBtndingdan.findViewById(R.id.bottom_text_order)).setTextColor(getResources().getColor(R.color.gray));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_tab_btn_shouye:
                mViewPager.setCurrentItem(0);
                break;

            case R.id.ly_tab_btn_dingdan:
                // The orders page opens only when signed on. Otherwise a message asks the driver
                // to start work first.
                if(mUserInfo.getSignOnOff()) {
                    mViewPager.setCurrentItem(1);
                }else{
                    CommonUtils.MsgShow(MenuActivity.this, null, getResources().getString(R.string.popup_tile_normal), 0, "您现在处于下班状态，无法接单，请点击“开始上班”按钮进行接单！",
                            StaticData.POPUP_STYLE.NOLY_YES, "", true);
                }
                break;

            case R.id.order_more_operate:
                moreOperatePopupShow(v);
                break;
            case R.id.Main_Drawer_Icon:
                Intent intent=new Intent();
                intent.setClass(this, UserCenterActivity.class);
                // Opened for a result so REFRESH_DRIVER_PIC can reload the avatar after the
                // profile is edited.
                startActivityForResult(intent, REFRESH_DRIVER_PIC);
                main_root.closeDrawer(Gravity.LEFT);
                break;
            case R.id.title_setting:
                // A normal tap on the settings icon resets the long-press counter and opens the
                // drawer.
                debugEnCnt = 0;

                mHandler.sendEmptyMessage(MsgID.OPEN_MENU);
                break;
            case R.id.RIV_bookOrder:   //预约单按钮

                // Goes through the handler, which opens the booking popup only when a booked order
                // is held.
                mHandler.sendEmptyMessage(MsgID.SHOW_BOOK_ORDER);
                break;
            default:
                break;
        }

    }

    private void refreshMDrawerInfo(DriverInfo driverInfo) {
        String temp = "";

        // Only an 11-character phone is masked and shown: the first 3 and last 4 are kept, so
        // "12345678901" becomes "123****8901". Any other length shows an empty text.
        if (mUserInfo.getPhone().length() == 11) {
            temp = mUserInfo.getPhone().substring(0, 3) + "****" + mUserInfo.getPhone().substring(7);
        }
        main_drawer_phone.setText(temp);

        if(mUserInfo.getCarNum() != null && !mUserInfo.getCarNum().equals("")) {
            // Keeps the plate's first two characters, masks the next two and keeps the rest from
            // index 4, so "AB12345" becomes "AB**345".
            temp = mUserInfo.getCarNum().substring(0, 2) + "**" + mUserInfo.getCarNum().substring(4);
            main_drawer_carnum.setText(temp);
        }

        if(driverInfo.DriverName != null && !driverInfo.DriverName.equals("")) {
            // Shows the name's first character followed by an honorific suffix.
            main_drawer_name.setText(driverInfo.DriverName.substring(0, 1) + "师傅");
        }
    }

    private void setDrawerMenu(){
        // The list height is set from its children so the drawer's list does not scroll inside the
        // drawer layout.
        main_drawer_menu.setAdapter(new MenuAdapter(GetMenuData(), mContext));
        CommonUtils.setListViewHeightBasedOnChildren(main_drawer_menu);
    }

    private List<String> GetMenuData(){
        // The order of these five entries must match the positions 0 to 4 handled in onItemClick.
        List<String> list = new ArrayList<String>();
        String menu = new String();

        menu = "历史订单";
        list.add(menu);
        menu = "消息中心";
        list.add(menu);
        menu = "系统设置";
        list.add(menu);
        menu = "意见反馈";
        list.add(menu);
        menu = "推荐应用";
        list.add(menu);

        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            // The drawer closes before any of the chosen actions run.
            main_root.closeDrawer(Gravity.LEFT);

            switch(position){
                case 0:
                    this.startActivity(new Intent(this, HistoryActivity.class));
                    break;
                case 1:
                    ShowToast("当前无消息");
                    break;
                case 2:
                    this.startActivity(new Intent(this, SettingActivity.class));
                    break;
                case 3:
                    // The feedback dialog posts UP_FEEDBACK with the text under "msg".
                    CommonUtils.FeedbackScanShow(mContext, "意见反馈", mHandler, MsgID.UP_FEEDBACK, new Bundle());
                    break;
                case 4:
                    CommonUtils.MsgShow(mContext, null,
                            getResources().getString(R.string.popup_tile_normal),
                            0, "扫描二维码下载司机端、乘客端APP！",
                            StaticData.POPUP_STYLE.SHOW_QR, "http://download.example/zhuce/index.html", true);
                    break;
                default:
                    break;
            }
    }

    public void shareText(View view) {
        // Shares a fixed plain-text string through the system chooser.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        //纯文本
        shareIntent.putExtra(Intent.EXTRA_TEXT, "This is my Share text.");
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CommonUtils.debug(TAG, "ActivityResult:"+requestCode+" "+resultCode);
        switch (requestCode) {
            case REFRESH_DRIVER_PIC:  //修改司机信息
                if(data != null){
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // A missing "result" extra counts as 0 and does nothing.
                        int result = bundle.getInt("result", 0);

                        if(result == 1){
                            HeadImageInfo hii = SqliteUtils.readImageData(mContext, SqliteUtils.PIC_TABLE_NAME, mUserInfo, "image_pic");
                            if(hii.getImg()!=null) {
                                main_drawer_icon.setImageBitmap(hii.getImg());
                                tab01.refreshDriverPic(hii.getImg());
                            }else{
                                main_drawer_icon.setImageResource(R.mipmap.pic);
                            }
                        }
                    }
                }
                break;
            case VERIFY_GREQUEST_CODE:
                if(data != null){
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        int result = bundle.getInt("result", 0);
                        CommonUtils.debug(TAG, "register result:"+result);

                        if(result == 1){
                            mUserInfo.setCheck(true);
                            CommonUtils.MsgShow(mContext, mHandler,
                                    getResources().getString(R.string.popup_tile_normal), MsgID.RELOGIN,
                                    "审核信息已提交，请重新登陆！",
                                    StaticData.POPUP_STYLE.NOLY_YES, "", false);

                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 获得当前的音量
        boolean handled = true;
        // The volume keys below change STREAM_MUSIC, the stream that setParam tells the speech
        // synthesizer to play on, so they control the voice prompts.
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open drawer. Otherwise it asks whether to keep running in the
            // background (EXIT_BACKGROUND_RUN) or quit (EXIT_YES).
            if(main_root.isDrawerOpen(Gravity.LEFT)){
                main_root.closeDrawer(Gravity.LEFT);
            }else {
                CommonUtils.MsgShow(this, mHandler, "提     示",
                        "您将要退出95128，是否需要后台运行？", MsgID.EXIT_BACKGROUND_RUN, "后台运行", MsgID.EXIT_YES, "继续退出", null, true);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume steps by one with the system volume UI shown. Back and the volume keys return
            // true, so the system does not also handle them.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1,
                    AudioManager.FLAG_SHOW_UI);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1,
                    AudioManager.FLAG_SHOW_UI);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void startActivitySafely(Intent intent) {
        // NEW_TASK is added because the home activity belongs to another app's task. A missing
        // activity or a denied launch is only logged.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "ActivityNotFoundException"+e.toString());
        } catch (SecurityException e) {
            Log.i(TAG, "SecurityException"+e.toString());
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        // Marks the app as in the background, both in the static field and in the application's
        // table for this instance.
        activityStatus = StaticData.ACTIVITY_STATUS_PAUSE;
        application.setApplicationStatus(MenuActivity.this.hashCode(), StaticData.ACTIVITY_STATUS_PAUSE);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        activityStatus = StaticData.ACTIVITY_STATUS_WORKING;
        application.setApplicationStatus(MenuActivity.this.hashCode(), StaticData.ACTIVITY_STATUS_WORKING);
        // On every return to the foreground the service is asked, by a broadcast limited to this
        // package, to resend pending orders.
        Intent intent = new Intent("REQUST_ORDER");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        super.onResume();
        // A relogin request raised elsewhere while this screen was hidden is acted on as soon as
        // it is visible.
        if(application.reLogin){
            mHandler.sendEmptyMessage(MsgID.RELOGIN);
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy."+"Change Theme:"+application.getThemeChange());
        super.onDestroy();
        // Tracking and the trace client are shut down only on a real destroy. A theme-change
        // recreate keeps them running for the new instance.
        if(!application.getThemeChange()) {
            stopTrace();
            application.getClient().onDestroy();
        }
        activityStatus = StaticData.ACTIVITY_STATUS_DESTROY;
        activityList.remove(this);
        application.setApplicationStatus(MenuActivity.this.hashCode(), StaticData.ACTIVITY_STATUS_DESTROY);

        // The synthesizer is stopped and destroyed here, but the application still holds the
        // reference given to it in initXunFeiTTS.
        if(mTts != null) {
            mTts.stopSpeaking();
            // 退出时释放连接
            mTts.destroy();
        }

        if(waitDialog != null && waitDialog.isShowing()){
            waitDialog.dismiss();
        }
        // The timer is cancelled first. If unregistering the order receiver throws, the location
        // receiver is not unregistered, and the exception is only logged.
        try {
            secTimer.cancel();
            if(mMenuBroadcastReceiver != null) {
                unregisterReceiver(mMenuBroadcastReceiver);
            }
            BroadcastRecvUnregister();
        }catch (Exception e){
            Log.i(TAG, e.toString());
        }

    }

    /**
     * 语音播报
     */
    private MapBroadcastReceive mBroadcastReceiver;
    private SpeechSynthesizer mTts;
    /**
     * Last location forwarded to the map. It starts as an empty BDLocation, so the first real fix
     * is always forwarded.
     */
    private BDLocation lastLocation = new BDLocation();

    private void showTip(final String str) {
        // One Toast is reused, so quick successive errors replace its text instead of stacking
        // toasts.
        if (mToast == null) {
            mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(str);
        mToast.show();
    }

    /**
     * 语音合成监听。
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            // 合成进度
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度
        }

        @Override
        public void onCompleted(SpeechError error) {
            // Only errors are shown. A successful utterance produces no callback effect.
            if (error != null) {
                if (null != error) {
                    showTip(error.getPlainDescription(true));
                }
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    private void initXunFeiTTS(){
        //讯飞语音，设置申请的应用appid
        SpeechUtility.createUtility(mContext, "appid=YOUR_IFLYTEK_APPID");
        // 初始化合成对象
        mTts = SpeechSynthesizer.createSynthesizer(mContext, null);
        setParam();

        // The application keeps the synthesizer so other screens can use the same instance.
        application.setTTS(mTts);
    }

    private Boolean playTTS(String txt){
        int code;

        // Returns false with no synthesizer, while PhoneStatReceiver reports the phone is in use,
        // or when startSpeaking returns a nonzero code. The last case is also logged.
        if (mTts == null){
            return false;
        }

        if(PhoneStatReceiver.phoneInUsed){
            return false;
        }

        code = mTts.startSpeaking(txt, mTtsListener);

        if (code != 0) {
            Log.i(TAG, "语音合成失败,错误码: " + code);
            return false;
        }

        return true;
    }

    // 语音合成参数设置
    private String voicer="xiaoyan";

    private void setParam(){
        // 清空参数
        mTts.setParameter("params", null);
        // 在线合成
        mTts.setParameter("engine_type", "cloud");
        // 设置在线合成发音人
        mTts.setParameter("voice_name",voicer);
        //设置合成语速
        mTts.setParameter("speed", "70");
        //设置合成音调
        mTts.setParameter("pitch", "50");
        //设置合成音量
        mTts.setParameter("volume", "200");
        //设置播放器音频流类型
        mTts.setParameter("stream_type", "3");
        // 设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");
    }

    /**
     * *******************服务与界面之间的广播*****************************************
     */
    private MenuBroadcastReceive mMenuBroadcastReceiver;

    private class MenuBroadcastReceive  extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallOrderCalss order;
            int msgCode = -1;
            Log.i(TAG, "Recv from "+intent.getAction());
            switch (intent.getAction()){
                case "ANSWER_ORDER":
                    // A batch of pending orders is added without the flag used for single offers,
                    // then the list is asked to show them.
                    CallOrderList orderList = (CallOrderList) intent.getExtras().getSerializable("LIST");
                    Log.i(TAG, "orderSize:"+orderList.orderList.size());
                    for(int j = 0; j < orderList.orderList.size(); j++) {
                        tab02.AddNewCallOrderInfo(orderList.orderList.get(j), false);
                    }
                    tab02.showMoreOrder();
                    break;
                case "SERVICE2MENU":
                    Bundle bundle = intent.getExtras();
                    String msgType = bundle.getString("MSG_TYPE");
                    Log.i(TAG, "msgType:"+msgType);
                    // Unknown MSG_TYPE values leave msgCode at -1 and are ignored.
                    switch(msgType){
                        case "ACK":
                            msgCode = 0;
                            break;
                        case "ACK_ORDER":
                            msgCode = 1;
                            break;
                        case "ORDER_DOWN":
                            msgCode = 2;
                            break;
                        case "ORDER_COMFIRE":
                            msgCode = 3;
                            break;
                        case "TXTINFO_DOWN":   //通知下发
                            msgCode = 4;
                            break;
                        case "ORDER_OPERATE":  //订单操作
                            msgCode = 5;
                            break;
                        case "FORCE_OFFLINE":
                            msgCode = 6;
                            break;
                        case "SOCKET_STATUS":
                            msgCode = 7;
                            break;
                        case "SHOW_UNDEAL_ORDER":
                            msgCode = 8;
                            break;
                        case "DRIVER_CANCEL":  //司机根据异常情况自动取消订单
                            msgCode = 9;
                            break;
                        default:
                            break;
                    }

                    switch(msgCode){
                        case 0:   //签到、签退ACK
                            // Sign-on, sign-off and passenger acks are renamed to the ORDER/RESULT
                            // keys that GENERIC_ACK reads.
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("RUNNUM", bundle.getInt("RUNNUM"));
                            bundle1.putInt("ORDER", bundle.getInt("ACK_ORDER"));
                            bundle1.putInt("RESULT", bundle.getInt("RESULT"));
                            Message msg = new Message();
                            msg.what = MsgID.GENERIC_ACK;
                            msg.setData(bundle1);
                            mHandler.sendMessage(msg);
                            break;
                        case 1:   //订单操作响应
                            bundle1 = new Bundle();
                            bundle1.putInt("RUNNUM", bundle.getInt("RUNNUM"));
                            bundle1.putInt("ORDER", bundle.getInt("ACK_ORDER"));
                            bundle1.putInt("RESULT", bundle.getInt("RESULT"));
                            // The ack carries the whole order object, but only its id is passed on
                            // to ORDER_GENERIC_ACK.
                            bundle1.putInt("ID", ((CallOrderCalss)bundle.getSerializable("ORDER")).id);
                            msg = new Message();
                            msg.what = MsgID.ORDER_GENERIC_ACK;
                            msg.setData(bundle1);
                            mHandler.sendMessage(msg);
                            break;
                        case 2:   //订单下发
                            msg = new Message();
                            msg.what = MsgID.CALLORDER_DOWN;
                            order = (CallOrderCalss) bundle.getSerializable("ORDER");

                            // A null order is only logged before being handed to
                            // putOrderDataBundle.
                            if(order == null){
                                Log.i(TAG, "order is null");
                            }

                            Bundle bundl1 = CallOrderData.putOrderDataBundle(order);
                            CommonUtils.debug(TAG, CallOrderData.getOrderInfo(order));
                            msg.setData(bundl1);
                            mHandler.sendMessage(msg);
                            break;
                        case 3: //抢单结果
                            msg = new Message();
                            msg.what = MsgID.CALLORDER_COMFIRE;
                            order = (CallOrderCalss) bundle.getSerializable("ORDER");
                            bundl1 = CallOrderData.putOrderDataBundle(order);
                            msg.setData(bundl1);
                            mHandler.sendMessage(msg);
                            break;
                        case 4: //消息通知
                            msg = new Message();
                            msg.what = MsgID.TXTINFO_DOWN;
                            bundl1 = new Bundle();
                            bundl1.putString("TXT", bundle.getString("TXT"));
                            // The service's bundle itself is attached, so TXTINFO_DOWN reads TYPE
                            // and TXT directly from it.
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                            break;
                        case 5: //订单操作
                            msg = new Message();
                            msg.what = MsgID.CALLORDER_CANCEL;
                            order = (CallOrderCalss) bundle.getSerializable("ORDER");

                            bundl1 = CallOrderData.putOrderDataBundle(order);
                            // The service's DECRIPTION key is passed on as Description, the key
                            // CALLORDER_CANCEL reads.
                            bundl1.putString("Description", bundle.getString("DECRIPTION"));
                            msg.setData(bundl1);
                            mHandler.sendMessage(msg);
                            break;
                        case 6:  //推下线
                            msg = new Message();
                            msg.what = MsgID.FORCE_OFFLINE;
                            bundl1 = new Bundle();
                            bundl1.putInt("REASON", bundle.getInt("REASON"));
                            bundl1.putString("ACCOUNT", bundle.getString("ACCOUNT"));
                            msg.setData(bundl1);
                            mHandler.sendMessage(msg);
                            break;
                        case 7:  //链路连接情况
                            // Updates the flag that waitSocketLink polls. It does not touch the
                            // link icons.
                            socketLinked = bundle.getBoolean("LINKED");
                            Log.i(TAG, "Socket linked:"+socketLinked);
                            break;
                        case 8:
                            tab02.showMoreOrder();
                            break;
                        case 9:  //司机根据异常自动取消订单
                            // A driver cancel requested by the service opens the same reason
                            // dialog as the popup's cancel entry.
                            CommonUtils.cancelOrderShow(application.getMenuContext(), mHandler, MsgID.CALLORDER_DRIVER_CANCEL);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

        }

    }

    private void sendDataToService(CallOrderCalss order, Bundle mBundle){
        // ORDER is always set, even to null. MSG_TYPE inside the bundle tells the service which
        // action to take. The caller's bundle is modified in place.
        mBundle.putSerializable("ORDER", order);
        Intent mIntent = new Intent("MENU2SERVICE");
        // setPackage keeps the broadcast within this app.
        mIntent.setPackage(getPackageName());
        mIntent.putExtras(mBundle);
        //发送广播
        sendBroadcast(mIntent);
    }
    
    private void refreshLocation(){
        Bundle bundl1 = new Bundle();
        bundl1.putString("MSG_TYPE", "UPLOAD_LOCATION");
        sendDataToService(null, bundl1);
    }
    
    private void setSocketConnectEn(boolean en){
        // Disabling clears socketLinked at once so a later waitSocketLink cannot see an old true.
        // Enabling leaves it for the service to report.
        if(!en){
            socketLinked = false;
        }
        Bundle bundl1 = new Bundle();
        bundl1.putString("MSG_TYPE", "SOCKET_CONNECT");
        bundl1.putBoolean("ENABLE", en);
        sendDataToService(null, bundl1);
    }

    // 定位相关声明
    private int gatherInterval = 5;
    private int lastGatherInterval = gatherInterval;
    private int packInterval = 15;
    /**
     * lastPackInterval starts at 5 while packInterval is 15, so the first setInterval call always
     * pushes values: with gather at 5 for both, the pack mismatch sends setInterval(5, 15).
     */
    private int lastPackInterval = 5;

    /* 鹰眼 */
    protected static OnStartTraceListener startTraceListener = null; // 开启轨迹服务监听器
    protected static OnStopTraceListener stopTraceListener = null; // 停止轨迹服务监听器
    private static OnEntityListener entityListener = null;

    /**
     * 设置日志上报服务的周期及单次上报轨迹点数量
     */
    private void setInterval() {

        // The trace client is called only when either value changed, so location broadcasts at a
        // steady speed cause no repeated calls.
        if ((lastGatherInterval != gatherInterval) || (lastPackInterval != packInterval)) {
            lastGatherInterval = gatherInterval;
            lastPackInterval = packInterval;
            application.getClient().setInterval(gatherInterval, packInterval);
        }
    }

    /**
     * 设置日志上报通信协议类型
     */
    protected void setRequestType() {
        // Passes protocol type 0 to the trace client.
        int type = 0;

        application.getClient().setProtocolType(type);
    }

    /**
     * 轨迹上报初始化
     */
    private void initTrace() {
        CommonUtils.debug(TAG, "初始化百度鹰眼");
        // Listeners are created before the intervals are set. Tracking starts through START_TRARE
        // 5 s later.
        initListener();

        // 设置采集周期和数据打包周期
        setInterval();

        // 设置上报协议
        setRequestType();

        mHandler.sendEmptyMessageDelayed(MsgID.START_TRARE, 5000);
    }

    /**
     * 初始化轨迹服务监听器
     */
    private void initListener() {
        if (startTraceListener == null) {
            // 初始化开启轨迹服务的监听器
            initOnStartTraceListener();
        }

        if (stopTraceListener == null) {
            // 初始化停止轨迹服务的监听器
            initOnStopTraceListener();
        }
    }

    /**
     * 开始轨迹
     */
    private void startTrace() {
        Log.i(TAG, "start Trace");
        // The entity name is set to the current plate just before each start, so a profile refresh
        // that changed the plate takes effect.
        application.setEntityName(mUserInfo.getCarNum());
        application.getClient().startTrace(application.getTrace(), startTraceListener);
        // RecommendService is started and stopped together with tracking.
        startService(new Intent(getApplicationContext(), RecommendService.class));
    }

    /**
     * 停止轨迹服务
     */
    private void stopTrace() {
        Log.i(TAG, "stop Trace");
        // On success the stop listener also calls the client's onDestroy.
        application.getClient().stopTrace(application.getTrace(), stopTraceListener);
        stopService(new Intent(getApplicationContext(), RecommendService.class));
    }

    /**
     * 开启服务回调接口
     */
    private void initOnStartTraceListener() {
        startTraceListener = new OnStartTraceListener() {
            @Override
            public void onTraceCallback(int arg0, String arg1) {
                CommonUtils.debug(TAG, arg0+ " 开启轨迹服务回调接口消息 [消息编码 : " + arg0 + "，消息内容 : " + arg1 + "]");
            }

            @Override
            public void onTracePushCallback(byte arg0, String arg1) {

            }
        };
    }

    /**
     * 初始化停止轨迹服务监听器
     */
    private void initOnStopTraceListener() {
        stopTraceListener = new OnStopTraceListener() {
            /**
             * 轨迹服务停止成功
             */
            @Override
            public void onStopTraceSuccess() {
                CommonUtils.debug(TAG, "停止轨迹服务成功");
                // The client is released only after the trace has actually stopped.
                application.getClient().onDestroy();
            }

            /**
             * 轨迹服务停止失败
             */
            @Override
            public void onStopTraceFailed(int errorNo, String message) {
                CommonUtils.debug(TAG, "停止轨迹服务接口消息 [错误编码 : " + errorNo + "，消息内容 : " + message + "]");
            }
        };
    }

    private class MapBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Location updates are used only while signed on. Speed sets the collection and
            // packing periods.
            if(intent.getAction().equals("LOCATION") && mUserInfo.getSignOnOff()){
                // 根据车速调整采集和打包周期
                BDLocation location = intent.getParcelableExtra("LOCATION");
                // Below 1 gives 15/60, strictly between 1 and 2 gives 10/30, and everything else
                // gives 5/15. A speed of exactly 1 fails both first tests and falls to 5/15. For
                // example, 0.5 gives 15/60 and 1.5 gives 10/30.
                if(location.getSpeed() < 1){
                    gatherInterval = 15;
                    packInterval = 60;
                    setInterval();
                }else if((location.getSpeed() > 1) && (location.getSpeed() < 2)){
                    gatherInterval = 10;
                    packInterval = 30;
                    setInterval();
                }else{
                    gatherInterval = 5;
                    packInterval = 15;
                    setInterval();
                }

                // The map moves only when lastLocation.equals(location) is false. The new object
                // then becomes the reference for the next comparison.
                if(!lastLocation.equals(location)){
                    tab02.refreshMapLocation(location);
                    lastLocation = location;
                }
            }
        }
    }

    private void BroadcastRecvInit(){
        Log.i(TAG, "BroadcastRecvInit");
        mBroadcastReceiver = new MapBroadcastReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LOCATION");
        // Only senders holding StaticData.INTENT_PERMISSION can deliver LOCATION here.
        registerReceiver(mBroadcastReceiver, intentFilter, StaticData.INTENT_PERMISSION, null);
    }

    private void BroadcastRecvUnregister(){
        // Matches BroadcastRecvInit and is called from onDestroy's try block.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 通过WebService获取司机当前订单
     */
    private class getCurrentOrder extends Thread {
        /**
         * Reads the driver's current order through SOAP on its own thread and applies the results
         * on the UI thread. getResult becomes true once a non-empty reply arrives, even if parsing
         * later fails, and then the finally block posts SOCKET_LINK with onlineStatus.
         */
        private int onlineStatus = 0;
        private boolean getResult = false;
        private WebService_Soap webServiceSoap;
        private Context context;
        private String[] params;

        public getCurrentOrder(WebService_Soap webService_soap, Context context, int status, String[] params) {
            webServiceSoap = webService_soap;
            this.context = context;
            this.params = params;
            onlineStatus = status;
        }

        @Override
        public void run() {
            try {
                String json = webServiceSoap.getString("getOrder", params);
                // An empty reply clears both slots and leaves getResult false, so no connection is
                // attempted.
                if (json.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mUserInfo.setCurCallOrder(new CallOrderCalss());
                            mUserInfo.setCurBookCallOrder(new CallOrderCalss());
                        }
                    });
                } else {
                    CommonUtils.debug("GetOrder", json);
                    getResult = true;
                    final HistoryOrderInfo result = (HistoryOrderInfo) JsonData.process(json);
                    if (result != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // type 0 replies fill the slots by order type, with later entries
                                // overwriting earlier ones of the same kind. Any other type clears
                                // both slots.
                                if (result.type == 0) {
                                    if (!result.list.isEmpty()) {
                                        for (int i = 0; i < result.list.size(); i++) {
                                            CallOrderCalss order = result.list.get(i);
                                            order.type &= 0xFF;
                                            order.status &= 0xFF;
                                            CommonUtils.debug("GetOrder", CallOrderData.getOrderInfo(order));
                                            if (order.type == 1) {
                                                mUserInfo.setCurBookCallOrder(order);
                                            } else {
                                                mUserInfo.setCurCallOrder(order);
                                            }
                                        }
                                    } else {
                                        Log.i("GetOrder", "当前无订单");
                                        mUserInfo.setCurCallOrder(new CallOrderCalss());
                                        mUserInfo.setCurBookCallOrder(new CallOrderCalss());
                                    }
                                } else {
                                    Log.i("GetOrder", "当前无订单");
                                    mUserInfo.setCurCallOrder(new CallOrderCalss());
                                    mUserInfo.setCurBookCallOrder(new CallOrderCalss());
                                }
                            }
                        });
                    } else {
                        mUserInfo.setCurCallOrder(new CallOrderCalss());
                        mUserInfo.setCurBookCallOrder(new CallOrderCalss());
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not an exception occurred, so the progress dialog is always
                // dismissed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("GetOrder", "finally");
                        if (getCurrentOrder.this.getResult) {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("ONLINE", getCurrentOrder.this.onlineStatus);
                            msg.what = MsgID.SOCKET_LINK;
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                        stopProgressDialog();
                    }
                });
            }
        }
    }

    private class WaitTimeCount extends CountDownTimer {
        /**
         * abort tells onFinish whether it was reached by expiry (false, show the resend dialog) or
         * by stopWait (true, only close the progress dialog).
         */
        private boolean abort = false;
        private byte type;
        private int orderId;

        public WaitTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // The progress dialog is dismissed on both paths, before the resend dialog is posted.
            stopProgressDialog();
            if(!abort) {
                Message msg = new Message();
                Bundle bundle = new Bundle();

                msg.what = MsgID.SHOW_RESEND_DIALOG;
                bundle.putByte("TYPE", type);
                bundle.putInt("ID", orderId);
                msg.setData(bundle);
                Log.i(TAG, "type:" + type + " id:" + orderId + "  " + bundle.getByte("TYPE") + " " + bundle.getInt("ID"));
                mHandler.sendMessage(msg);
            }
        }

        public void stopWait(){
            // abort is set before onFinish is called by hand, since cancel() alone would leave the
            // progress dialog open.
            abort = true;
            cancel();
            onFinish();
        }

        public void startWait(byte type, int orderid){
            Log.i(TAG, "type:" + type + " id:" + orderid);
            // Stores the order identity for the timeout message, clears abort and starts the 10 s
            // countdown.
            this.type = type;
            orderId = orderid;
            abort = false;
            this.start();
        }
    }

}
