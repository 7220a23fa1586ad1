/*
 * Runs as a long-lived foreground Android service that keeps a framed binary TCP link to a
 * dispatch server through Apache MINA, reports the vehicle's position and driver state over it,
 * takes in order offers and order updates, and passes everything on to the app's screens through
 * permission-protected broadcasts. A one-second timer thread drives serviceHandler on the main
 * looper, which counts down pending offers, keeps the notification and floating window current,
 * and runs the HTTP lookups. networkTask runs a connection state machine on its own thread.
 * LooperThread sends every outgoing frame one at a time and waits for acknowledgements, which
 * ProtocolAnaly writes into the shared Wait* fields. The link stays idle until
 * setSocketConnectEn(true) clears disconnectEn, either after the current-order lookup succeeds or
 * when a screen sends SOCKET_CONNECT.
 */
package www.wushenginfo.com.taxidriver95128.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import rx.Observer;

import www.wushenginfo.com.taxidriver95128.DataProcess.CallOrderData;
import www.wushenginfo.com.taxidriver95128.DataProcess.JsonData;
import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.utils.Entity.MsgID;
import www.wushenginfo.com.taxidriver95128.DataProcess.UserInfoData;
import www.wushenginfo.com.taxidriver95128.ProcessService;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.Views.MyWindowManager;
import www.wushenginfo.com.taxidriver95128.activity.LoginNewActivity;
import www.wushenginfo.com.taxidriver95128.activity.MenuActivity;
import www.wushenginfo.com.taxidriver95128.activity.PopupActivity;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.network.NetWorks;
import www.wushenginfo.com.taxidriver95128.network.bean.CommenResult;
import www.wushenginfo.com.taxidriver95128.network.bean.HistoryListBean;
import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.ConvertUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.CoordinateConvert;
import www.wushenginfo.com.taxidriver95128.utils.Common.ForegroundProcess;
import www.wushenginfo.com.taxidriver95128.utils.Common.PhoneStateUtils;
import www.wushenginfo.com.taxidriver95128.utils.Entity.CallOrderCalss;
import www.wushenginfo.com.taxidriver95128.utils.Entity.CallOrderList;
import www.wushenginfo.com.taxidriver95128.utils.Entity.GpsDataClass;
import www.wushenginfo.com.taxidriver95128.utils.Entity.HistoryOrderInfo;
import www.wushenginfo.com.taxidriver95128.utils.Entity.OrderExpandData;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;

/**
 * Fields are shared without locks among the main looper, the network thread, the send thread and
 * the receive path that calls ProtocolAnaly. LinkStatus, session, the Wait* fields and SendErrCnt
 * are where these threads hand state to each other.
 */
public class SocketService extends Service
{
    private static final String TAG = "SocketService";
    private ServiceBroadcastReciver mBroadcastReciver;
    /**
     * This is the send thread. ProtocolSendData posts to its handler, so no frame can go out until
     * message 1 in serviceHandler has started it.
     */
    private LooperThread mSendThread;
    /**
     * Runs networkTask and ends once isRunning turns false.
     */
    private Thread NetWorkThread;
    /**
     * Runs ThreadShow, which posts message 100 (0x64) to serviceHandler about once a second.
     */
    private Thread TimerThread;
    /**
     * Built again when needed: MinaClientClose disposes it and sets it to null, and both
     * MinaClientConnect and the Linking error path create a new NioSocketConnector when they find
     * null.
     */
    private SocketConnector connector;
    private MinaClientHandler mMinaClientHandler;
    private ConnectFuture future;
    @Override
    @Nullable
    public IBinder onBind(Intent intent)
    {
        // Returns the AIDL stub made in onCreate; MsgBinder is not what binding clients receive.
        return binder;
    }
    private MyBinder binder;
    private MyConn conn;
    private Handler serviceHandler;
    /**
     * The server endpoint is read from UserInfo in onCreate and again on the UPDATE_USERINFO
     * broadcast. networkTask reads these values on each connect attempt, so a change takes effect
     * on the next connect, not on a live session.
     */
    private String SocketIP = "";
    private int SocketPort = 0;
    /**
     * Starts true, so networkTask waits in Idle until setSocketConnectEn(true). Setting it back to
     * true while the link is Working sends the state machine to Disconnect.
     */
    private boolean disconnectEn = true;
    /**
     * Session from the last successful connect. The network thread writes it and tests isConnected
     * on it; the send thread writes through it in MinaClientSend.
     */
    private IoSession session;
    /**
     * Loop flag for networkTask and ThreadShow. onDestroy clears it, so each thread finishes its
     * current pass and then returns.
     */
    private boolean isRunning = false;

    /**
     * Latest fix in wire units: degrees times 600000 and speed times 10. The location listener
     * writes it; GetGPSDataPagket reads it for every status report and sign-on.
     */
    private GpsDataClass GPSdata = new GpsDataClass();
    /**
     * Pending offers keyed by order id, kept in step with orderList. It lets a repeated
     * CALLORDER_DOWN be recognised, and lets a CALLORDER_COMFIRE or CallOrderReAnswer carry over
     * details of the offer.
     */
    private Map<Integer,CallOrderCalss> CallOrderMap;
    /**
     * Its first six bytes go into every frame header at offsets 5 to 10. While it is null or
     * shorter than 6 bytes, MinaClinetDataPacket returns null and the send thread sends nothing.
     */
    private byte [] TerminalID;
    /**
     * Last fix delivered by the location callback; it is public so other code can read it.
     */
    public BDLocation CurLocation;
    private LocationClient mLocationClient;
    MyBDLocationListener mBDLocationListener;
    /**
     * Offers still waiting for the driver, in arrival order. Each entry's process field counts
     * timer ticks since it arrived or was last repeated. REQUST_ORDER replies with this whole
     * object.
     */
    CallOrderList orderList = new CallOrderList();

    private UserInfo mUserInfo;

    /**
     * Only the STOP_SERVICE broadcast sets this. onDestroy starts the service again whenever it is
     * still false.
     */
    private boolean exitEn = false;
    /**
     * Limits the background voice prompt to once per stay in the background. It is cleared on any
     * tick where the application reports WORKING.
     */
    private boolean backgroundRunWarning = false;
    /**
     * lastSignOnStatus, lastAppStatus and lastMenuStatus hold what the previous timer tick saw.
     * The notification is rebuilt only when the menu screen state or the sign-on flag differs from
     * these.
     */
    private boolean lastSignOnStatus = false;
    private int lastAppStatus = 0;
    private int lastMenuStatus = 0;
    /**
     * Online status taken from the HTTP lookup. DriverSignOn sends it as the last byte of the
     * sign-on body.
     */
    private int onlineStatus = 0;
    /**
     * Counts timer ticks spent paused. At 1800 ticks, about 30 minutes at one tick per second, a
     * random notice is spoken and the count restarts.
     */
    private int ttsCtrlCnt = 0;
    /**
     * WaitOrder, WaitRunNum, WaitResult and WaitOrderID are written by ProtocolAnaly when an
     * acknowledgement arrives. The send thread polls WaitOrder and reports WaitOrderID; it also
     * resets WaitOrder, WaitRunNum and WaitResult before each send that waits.
     */
    private int WaitOrder;
    private int WaitRunNum;
    private int WaitResult;
    private int WaitOrderID;
    /**
     * Counts sends that failed or got no acknowledgement in time. Once it passes 30, networkTask
     * closes the session, resets the count and reconnects.
     */
    private int SendErrCnt;

    private mApplication application;
    /**
     * Result holder for getTopActivityInfo. Both names stay empty when no foreground process is
     * found.
     */
    class TopActivityInfo
    {
        public String packageName = "";
        public String topActivityName = "";
    }
    /**
     * The order of setup matters. initData has to run first because it creates serviceHandler,
     * which the sign-on branches below post to. User info comes from the application object or,
     * failing that, from UserInfoData, and it supplies the server address and terminal id. A
     * checked, signed-on user starts the GETONLINESTATUS chain, which ends by enabling the socket.
     * Message 1 then starts the network and send threads.
     */
    @Override
    public void onCreate()
    {
        binder = new MyBinder();
        if(conn == null)
        {
            conn = new MyConn();
        }
        Log.i(TAG,"onCreate");
        isRunning = true;
        WaitOrder = 0;
        WaitRunNum = 0;
        // 0xff means no acknowledgement result has been seen yet. The send thread resets
        // WaitResult to the same value before each waited send.
        WaitResult = 0xff;
        WaitOrderID = 0;
        SendErrCnt = 0;
        exitEn = false;
        application = (mApplication)getApplication();
        mUserInfo = application.getUserInfo();

        //腾讯bug管理
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", application.DebugEn);

        //okHttp配置
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        // Every OkHttpUtils helper uses this shared client, with 10 s connect and read timeouts.
        OkHttpUtils.initClient(okHttpClient);

        // Must come before any use of serviceHandler below, because serviceHandler is created
        // inside initData.
        initData();
        if(mUserInfo != null)
        {
            SocketIP = mUserInfo.getSocketIP();
            SocketPort = mUserInfo.getSocketPort();
            String strID = mUserInfo.getTerminalID();
            application.setEntityName(mUserInfo.getCarNum());
            Log.i(TAG, "TerminalID:" +strID+" IP:"+SocketIP+" port:"+SocketPort);
            // If the terminal id is empty or missing, TerminalID stays null and no frame can be
            // built until UPDATE_USERINFO brings one.
            if((strID != null) && (!strID.equals("")))
            {
                // Only the first six bytes of the converted id reach frame headers, so strToBytes
                // must produce at least six.
                TerminalID = ConvertUtils.strToBytes(strID);
                Log.i(TAG, "TerminalID:" + ConvertUtils.BytesToHexStr(TerminalID, 0, 6, true));
                // Only a checked user who is signed on starts the online-status lookup. Otherwise
                // disconnectEn stays true until a screen sends SOCKET_CONNECT with ENABLE true.
                if(mUserInfo.getCheck())
                {
                    if (mUserInfo.getSignOnOff())
                        serviceHandler.sendEmptyMessage(MsgID.GETONLINESTATUS);
                }
            }
        }
        else
        {
            // The application object holds no user info here, so it is loaded through UserInfoData
            // and stored back into the application together with the current phone state.
            mUserInfo = UserInfoData.getUserInfo(getApplicationContext());
            application.setUserInfo(mUserInfo);
            application.setPhoneStateInfo(PhoneStateUtils.getPhoneState(getApplicationContext()));
            if(mUserInfo != null) {
                SocketIP = mUserInfo.getSocketIP();
                SocketPort = mUserInfo.getSocketPort();
                String strID = mUserInfo.getTerminalID();
                application.setEntityName(mUserInfo.getCarNum());
                Log.i(TAG, "TerminalID:" + strID + " IP:" + SocketIP + " port:" + SocketPort);
                if ((strID != null) && (!strID.equals(""))) {
                    TerminalID = ConvertUtils.strToBytes(strID);
                    Log.i(TAG, "TerminalID:" + ConvertUtils.BytesToHexStr(TerminalID, 0, 6, true));
                    if (mUserInfo.getCheck()) {
                        if (mUserInfo.getSignOnOff())
                            serviceHandler.sendEmptyMessage(MsgID.GETONLINESTATUS);
                    }
                }
            }
        }
        // Message 1 starts networkTask and LooperThread. serviceHandler dispatches on the main
        // looper, so this runs only after onCreate has returned.
        serviceHandler.sendEmptyMessage(1);

        super.onCreate();
    }

    /**
     * Creates the connector, the location client, the timer thread, the broadcast receiver and
     * serviceHandler. The timer thread starts before serviceHandler exists, which is why
     * ThreadShow checks serviceHandler for null before posting.
     */
    private void initData()
    {
        connector = new NioSocketConnector();
        mMinaClientHandler = new MinaClientHandler();

        InitLocation();
        TimerThread = new Thread(new ThreadShow());
        TimerThread.start();

        exitEn = false;
        // Created before serviceHandler, so the first 0x64 tick that reaches the handler always
        // finds the map.
        CallOrderMap = new HashMap<Integer,CallOrderCalss>();

        /*广播接收*/
        mBroadcastReciver = new ServiceBroadcastReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("MENU2SERVICE");
        filter.addAction("REQUST_ORDER");
        filter.addAction("ORDER_OPERATE");

        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // Only senders holding StaticData.INTENT_PERMISSION can deliver these actions to the
        // receiver.
        registerReceiver(mBroadcastReciver,filter,StaticData.INTENT_PERMISSION,null);

        // Created here on the thread running onCreate, so every case below runs on the main
        // looper, one message at a time. HTTP callbacks come back into it by posting messages.
        serviceHandler = new Handler()
        {
            @Override
            public void handleMessage(final Message msg)
            {
                Bundle bundle = msg.getData();
                super.handleMessage(msg);
                // sendMsg and sendBundle are new for each message. The HTTP callbacks below
                // capture them, fill them in and send them later.
                Message sendMsg = new Message();
                Bundle sendBundle = new Bundle();
                switch(msg.what)
                {
                    // Posted once from onCreate. A second message 1 would start a second network
                    // thread and a second send thread on the same fields.
                    case 0x01:
                        Log.i(TAG,"start socket thread!");
                        /*启动TCP线程*/
                        NetWorkThread = new Thread( networkTask);
                        NetWorkThread.start();

                        mSendThread = new LooperThread();
                        mSendThread.start();
                        break;
                    // ProtocolAnaly posts this for each shown CALLORDER_DOWN, so the popup or
                    // broadcast starts from the main looper. The order is rebuilt from the bundle,
                    // so it is a copy, not the object held in orderList.
                    case 0xC:
                        showCallorderDialog(CallOrderData.getOrderDataFromBundle(bundle));
                        break;
                    // One-second tick from ThreadShow (0x64 is 100). It counts down and expires
                    // pending offers, keeps the floating window in step, plays a one-time prompt
                    // when the app stays in the background, refreshes the notification text on
                    // change, and speaks a periodic notice.
                    case 0x64:
                    {
                        boolean ispolling;
                        ArrayList<Integer> list = new ArrayList<>();
                        if (orderList.orderList.size() > 0)
                        {
                            if(MyWindowManager.isWindowShowing())
                            {
                                MyWindowManager.showFloatView();
                                MyWindowManager.updateOrderInfo(getApplicationContext(),orderList.orderList.size(),"");
                            }
                            ispolling = true;
                        }
                        else
                            ispolling = false;

                        if(ispolling)
                        {
                            /*订单倒计时*/
                            int size = orderList.orderList.size();
                            // Only offers in DOWN or UP status count down, and each tick adds 1 to
                            // process. Types 1 and 3 expire at 42 and other types at
                            // StaticData.MAX_TIME. Example: a type-1 offer that arrives with
                            // process 0 reaches 42 on the 42nd tick and is collected on the 43rd.
                            for(int i=0;i<size;i++)
                            {
                                CallOrderCalss callOrderCalss = orderList.orderList.get(i);
                                if((callOrderCalss.status == MsgID.CALLORDER_STATUS_DOWN) || (callOrderCalss.status == MsgID.CALLORDER_STATUS_UP))
                                {
                                    Log.i(TAG,"list:"+i+" orderID:"+callOrderCalss.id+" Progress:"+callOrderCalss.process);
                                    if((callOrderCalss.type == 1)||(callOrderCalss.type == 3))
                                    {
                                        if (callOrderCalss.process >= 42)
                                            list.add(i);
                                        else
                                            callOrderCalss.process++;
                                    }
                                    else
                                    {
                                        if(callOrderCalss.process>=StaticData.MAX_TIME)
                                            list.add(i);
                                        else
                                            callOrderCalss.process++;
                                    }
                                }
                            }
                            // Indices were collected in ascending order. Walking them from the end
                            // keeps the remaining lower indices pointing at the same entries while
                            // items are removed.
                            if(!list.isEmpty()) {
                                for (int k = (list.size() - 1); k >= 0; k--) {
                                    CallOrderCalss callOrderCalss = orderList.orderList.get(list.get(k));
                                    Log.i(TAG, "remove:" + String.valueOf(list.get(k)) + " " + callOrderCalss.id);
                                    // An expired type-2 offer gets an explicit reply. Message
                                    // 0xA01 with OPERATE 0 makes CallOrderAnswer send a 5-byte
                                    // body whose result byte is 0.
                                    if (callOrderCalss.type == 2)
                                    {
                                        CommonUtils.debug(TAG,"send unAccess operation.");
                                        Message mmsg = new Message();
                                        bundle = new Bundle();
                                        mmsg.what = 0xA01;
                                        bundle.putByte("TYPE",callOrderCalss.type);
                                        bundle.putInt("ID",callOrderCalss.id);
                                        bundle.putByte("OPERATE",(byte)0);
                                        mmsg.setData(bundle);
                                        serviceHandler.sendMessage(mmsg);
                                    }
                                    // The offer leaves both the list and the map, so a later
                                    // CALLORDER_DOWN with the same id is treated as a new offer.
                                    orderList.orderList.remove(callOrderCalss);
                                    CallOrderMap.remove(callOrderCalss.id);
                                }
                                if(MyWindowManager.isWindowShowing())
                                {
                                    MyWindowManager.updateOrderInfo(getApplicationContext(),orderList.orderList.size(),"");
                                }
                            }
                        }
                        else
                        {
                            // With no pending offers the floating window is scheduled to hide.
                            MyWindowManager.delayHideFloatView();
                        }
                        if(application.getApplicationStatus() == StaticData.APPLICATION_STATUS_WORKING)
                        {
                            backgroundRunWarning = false;
                        }
                        else if(application.getApplicationStatus() == StaticData.APPLICATION_STATUS_PAUSE)
                        {
                            // lastAppStatus is written only inside this PAUSE branch, so the very
                            // first PAUSE tick after start only records it. From later PAUSE ticks
                            // the one-time prompt can play, but only with no pending offer or
                            // current order, the menu screen not destroyed, and the user checked
                            // and signed on.
                            if(application.getApplicationStatus() == lastAppStatus)
                            {
                                if(!backgroundRunWarning)
                                {
                                    backgroundRunWarning = true;
                                    if((application.getTTS()!= null)&&(orderList.orderList.size() == 0)&&(mUserInfo.getCurCallOrder().id == 0)&&(MenuActivity.activityStatus != StaticData.ACTIVITY_STATUS_DESTROY)&&(mUserInfo.getCheck())&&(mUserInfo.getSignOnOff()))
                                    {
                                        application.getTTS().startSpeaking("95128将持续为您派单",null);
                                    }
                                }
                                // While the app is paused and no offers are pending, the floating
                                // window is hidden.
                                if(orderList.orderList.size() == 0)
                                {
                                    MyWindowManager.delayHideFloatView();
                                }
                            }
                            lastAppStatus = application.getApplicationStatus();
                        }

                        // The foreground notification is rebuilt only when the menu screen state
                        // or the sign-on flag changed since the last tick. A destroyed menu screen
                        // means a tap on the notification opens the login screen; otherwise it
                        // opens the menu, with text that depends on the sign-on state.
                        if((lastMenuStatus != MenuActivity.activityStatus)||((mUserInfo!= null)&&(lastSignOnStatus != mUserInfo.getSignOnOff())))
                        {
                            lastMenuStatus = MenuActivity.activityStatus;
                            lastSignOnStatus = mUserInfo.getSignOnOff();
                            if(MenuActivity.activityStatus != StaticData.ACTIVITY_STATUS_DESTROY)
                            {
                                if(mUserInfo.getSignOnOff())
                                {
                                    Log.i(TAG, "SetNotificationText:Menu" + MenuActivity.activityStatus + " 接单中");
                                    SetNotificationText(MenuActivity.class, "正在接单中...");
                                }
                                else
                                {
                                    Log.i(TAG, "SetNotificationText:Menu" + MenuActivity.activityStatus + " 下班");
                                    SetNotificationText(MenuActivity.class, "您当前处于下班休息状态！");
                                }
                            }
                            else
                            {
                                Log.i(TAG,"SetNotificationText:Login"+MenuActivity.activityStatus+" 欢迎");
                                SetNotificationText(LoginNewActivity.class,"95128欢迎您！");
                            }
                        }
                        // ttsCtrlCnt grows only while the user is checked, the app is paused and
                        // PhoneStatReceiver reports no call in use. It is not reset when those
                        // conditions lapse, so ticks add up across separate pauses until the count
                        // reaches 1800.
                        if((mUserInfo != null)&&(mUserInfo.getCheck())&&(application.getApplicationStatus() == StaticData.APPLICATION_STATUS_PAUSE)&&(!PhoneStatReceiver.phoneInUsed))
                        {
                            ttsCtrlCnt++;
                            if(ttsCtrlCnt >= 1800)
                            {
                                ttsCtrlCnt = 0;
                                if(application.getTTS()!= null)
                                {
                                    // Picks one string resource id at random from
                                    // StaticData.strNoticeList and speaks it.
                                    application.getTTS().startSpeaking(getResources().getString(StaticData.strNoticeList[new Random().nextInt(StaticData.strNoticeList.length)]),null);
                                }
                            }
                        }
                        break;
                    }
                    // Asks the HTTP backend for the online status. A network error retries after 5
                    // s. A result other than "0" stores the status and chains to GET_CUR_ORDER. A
                    // result of "0" ends the chain, so the socket stays disabled.
                    case MsgID.GETONLINESTATUS:
                    {
                        NetWorks.getAppOnlineStatusPost(mUserInfo.getPhone(),new Observer<CommenResult>() {
                            @Override
                            public void onCompleted()
                            {}

                            @Override
                            public void onError(Throwable e)
                            {
                                serviceHandler.sendEmptyMessageDelayed(MsgID.GETONLINESTATUS,5000);
                            }

                            @Override
                            public void onNext(CommenResult commenResult)
                            {
                                Log.i(TAG,"Http Recv: "+commenResult.toString());
                                if(!commenResult.getResult().equals("0"))
                                {
                                    // The data field must be a decimal integer, or
                                    // Integer.parseInt throws inside this callback.
                                    onlineStatus = Integer.parseInt(commenResult.getData());
                                    sendBundle.putInt("ONLINE_STATUA",Integer.parseInt(commenResult.getData()));
                                    sendMsg.what = MsgID.GET_CUR_ORDER;
                                    sendMsg.setData(sendBundle);
                                    serviceHandler.sendMessage(sendMsg);
                                }
                            }
                        });
                    }
                    break;
                    // Fetches order history with the arguments "0" and "1" to find the order in
                    // progress. A result of "0" clears both current orders without enabling the
                    // socket. With subType "0", the first listed order becomes the booking order
                    // if its type is 1, otherwise the current order, and only then is the socket
                    // enabled, so the link starts with the order state already known.
                    case MsgID.GET_CUR_ORDER:
                    {
                        /*获取订单*/
                        NetWorks.getHistoryOrderListPost("0","1",mUserInfo.getPhone(),new Observer<HistoryListBean>() {
                            @Override
                            public void onCompleted()
                            {}

                            @Override
                            public void onError(Throwable e)
                            {
                                serviceHandler.sendEmptyMessageDelayed(MsgID.GET_CUR_ORDER,5000);
                            }

                            @Override
                            public void onNext(HistoryListBean bean)
                            {
                                Log.i(TAG,bean.toString());
                                if(bean.getResult().equals("0"))
                                {
                                    mUserInfo.setCurCallOrder(new CallOrderCalss());
                                    mUserInfo.setCurBookCallOrder(new CallOrderCalss());
                                }
                                else
                                {
                                    if(bean.getSubType().equals("0"))
                                    {
                                        if(!bean.getOrderlist().isEmpty())
                                        {
                                            CallOrderCalss order = ConvertUtils.orderBeanToClass(bean.getOrderlist().get(0));
                                            order.type &= 0xff;
                                            order.status &= 0xff;
                                            CommonUtils.debug("GetOrder",CallOrderData.getOrderInfo(order));
                                            if(order.type == 1)
                                                mUserInfo.setCurBookCallOrder(order);
                                            else
                                                mUserInfo.setCurCallOrder(order);
                                        }
                                        else
                                        {
                                            Log.i("GetOrder", "当前无订单");
                                            mUserInfo.setCurCallOrder(new CallOrderCalss());
                                            mUserInfo.setCurBookCallOrder(new CallOrderCalss());
                                        }
                                        // Clears disconnectEn, so networkTask leaves Idle for
                                        // Linking on its next pass, within about a second.
                                        setSocketConnectEn(true);
                                        application.setUserInfo(mUserInfo);
                                    }
                                }

                            }
                        });
                    }
                    break;
                    // Bundle-based twin of the online-status lookup. DATA holds the result at
                    // index 0 and the status at index 1. When JsonData.checkException reports a
                    // problem, the lookup is asked again after 5 s.
                    case MsgID.GET_ONLINE_STATUS_RES:
                    {
                        String[] strings = bundle.getStringArray("DATA");
                        if(JsonData.checkException(strings) != "")
                        {
                            serviceHandler.sendEmptyMessageDelayed(MsgID.GETONLINESTATUS,5000);
                            break;
                        }
                        if(!strings[0].equals("0"))
                        {
                            Log.i("SocketService","online status:"+strings[1]);
                            sendBundle.putInt("ONLINE_STATUA",Integer.parseInt(strings[1]));
                            onlineStatus = Integer.parseInt(strings[1]);
                            sendMsg.what = MsgID.GET_CUR_ORDER;
                            sendMsg.setData(sendBundle);
                            serviceHandler.sendMessage(sendMsg);
                        }
                    }
                    break;
                    // Bundle-based twin of GET_CUR_ORDER. With type 0 the whole list is walked, so
                    // a later entry of the same kind overwrites an earlier one; any other type
                    // clears both orders. A null result retries GET_CUR_ORDER after 5 s, carrying
                    // ONLINE_STATUS over as ONLINE_STATUA. Only a non-null result enables the
                    // socket.
                    case MsgID.GET_CUR_ORDER_RES:
                    {
                        HistoryOrderInfo result = (HistoryOrderInfo) bundle.getSerializable("ORDER_LIST");
                        if(result != null)
                        {
                            if(result.type == 0)
                            {
                                if(!result.list.isEmpty())
                                {
                                    for(int i=0;i<result.list.size();i++)
                                    {
                                        CallOrderCalss order = result.list.get(i);
                                        order.type &= 0xff;
                                        order.status &= 0xff;
                                        CommonUtils.debug("GetOrder",CallOrderData.getOrderInfo(order));
                                        if(order.type == 1)
                                            mUserInfo.setCurBookCallOrder(order);
                                        else
                                            mUserInfo.setCurCallOrder(order);
                                    }
                                }
                                else
                                {
                                    Log.i("GetOrder", "当前无订单");
                                    mUserInfo.setCurCallOrder(new CallOrderCalss());
                                    mUserInfo.setCurBookCallOrder(new CallOrderCalss());
                                }
                            }
                            else
                            {
                                Log.i("GetOrder", "当前无订单");
                                mUserInfo.setCurCallOrder(new CallOrderCalss());
                                mUserInfo.setCurBookCallOrder(new CallOrderCalss());
                            }
                            setSocketConnectEn(true);
                            application.setUserInfo(mUserInfo);
                        }
                        else
                        {
                            Log.i("GetOrder", "获取订单失败");
                            mUserInfo.setCurCallOrder(new CallOrderCalss());
                            mUserInfo.setCurBookCallOrder(new CallOrderCalss());
                            sendBundle.putInt("ONLINE_STATUA",bundle.getInt("ONLINE_STATUS"));
                            sendMsg.what = MsgID.GET_CUR_ORDER;
                            sendMsg.setData(sendBundle);
                            serviceHandler.sendMessageDelayed(sendMsg,5000);
                        }
                    }
                    break;
                    // Answer to an order offer. The offer countdown posts this for expired type-2
                    // offers.
                    case 0xA01:
                    {
                        CallOrderAnswer(bundle.getByte("TYPE"),bundle.getInt("ID"),bundle.getByte("OPERATE"));
                    }
                    break;
                }
            }
        };
    }

    /**
     * Blocks the calling thread, here the network thread, until the connect attempt ends, up to
     * the 10 s timeout. It returns true once a session exists. A failed attempt makes MINA's
     * getSession throw, and the catch turns that into false. A handler must already be set on the
     * connector, which the Linking state does first.
     */
    public boolean MinaClientConnect(String IP,int PORT)
    {
        boolean res = false;
        try
        {
            if(connector == null)
            {
                connector = new NioSocketConnector();
            }
            // Socket buffers of 4096 bytes in both directions.
            connector.setConnectTimeoutMillis(10000);
            connector.getSessionConfig().setReceiveBufferSize(4096);
            connector.getSessionConfig().setSendBufferSize(4096);

            connector.getFilterChain();

            Log.i(TAG,"Start link:"+IP+":"+PORT);
            future = connector.connect(new InetSocketAddress(IP, PORT));//创建连接
            future.awaitUninterruptibly();// 等待连接创建完成
            session = future.getSession();//获得session
            res = true;
        }
        catch (Exception e)
        {
            Log.d("SocketServiceException:",e.toString());
        }

        return res;
    }

    /**
     * Waits up to 1 s on the current session's close future, then disposes the connector and sets
     * it to null, so the next connect builds a fresh NioSocketConnector. It returns true whatever
     * happens; exceptions are only printed.
     */
    public boolean MinaClientClose()
    {
        try
        {
            if (session != null)
                session.getCloseFuture().awaitUninterruptibly(1000);
            if(connector != null)
                connector.dispose();
            connector = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reconnects with the connector and handler left by the last Linking pass.
     */
    public boolean MinaClientReconnect(String IP,int PORT)
    {
        return MinaClientConnect(IP,PORT);
    }

    /**
     * connector must not be null here. Calling this before a connect attaches the handler that
     * delivers received frames.
     */
    public void setMinaClientHandlerr(IoHandler handler)
    {
        connector.setHandler(handler);
    }

    /**
     * MINA writes asynchronously, so true means the write was queued without throwing, not that
     * the server received it. A null session throws inside the try and gives false.
     */
    public boolean MinaClientSend(byte[] data)
    {
        boolean res=false;
        try
        {
            session.write(IoBuffer.wrap(data));
            res = true;
        }
        catch (Exception e)
        {
            Log.d("SocketService",e.toString());
        }
        return res;
    }


    /**
     * Frame serial number, static so it is shared by every instance. It goes up once per frame
     * built, and only its low 16 bits are sent, so on the wire it wraps after 65536 frames.
     */
    private static int runnum = 0;


    /**
     * Builds one frame, big-endian: 0x7e, 2-byte command, 2-byte body length, 6-byte terminal id,
     * 2-byte serial, body, a check byte from ConvertUtils.XOR over the bytes after the leading
     * 0x7e, and a closing 0x7e. Example: len 5 gives 20 bytes, with the body at 13..17, the check
     * at 18 and the flag at 19. The span between the flags then passes through Convert7ETo7D,
     * which ProtocolAnaly reverses with Convert7DTo7E.
     */
    public byte[] MinaClinetDataPacket(int order,byte[] data,int len)
    {
        byte []temp = new byte[len+15];
        temp[0] = 0x7e;
        temp[1] = (byte) ((order>>8)&0xff);
        temp[2] = (byte) (order&0xff);
        temp[3] = (byte) ((len>>8)&0xff);
        temp[4] = (byte) (len&0xff);
        if((TerminalID == null)||(TerminalID.length < 6))
            return null;
        System.arraycopy(TerminalID,0,temp,5,6);
        runnum++;
        temp[11] = (byte) ((runnum>>8)&0xff);
        temp[12] = (byte) (runnum&0xff);
        // A length of 0 sends an empty body even when data has bytes, as HeartBeat relies on.
        if(len!=0)
            System.arraycopy(data,0,temp,13,len);
        temp[len+13] = ConvertUtils.XOR(temp,1,len+12);
        temp[len+14] = 0x7e;
        byte [] bag = ConvertUtils.Convert7ETo7D(temp,1,temp.length-2);
        return bag;
    }

    /**
     * Queues a frame request on the send thread and returns at once, so true only means the
     * request was posted. With waitEn set, the send thread waits up to timeout ms for an
     * acknowledgement of this command and reports the outcome as an ACK or ACK_ORDER broadcast.
     * Before mSendThread exists, the exception is swallowed and the result is false.
     */
    public boolean ProtocolSendData(int order,byte[] data,int len,boolean waitEn,int timeout)
    {
        boolean res = false;
        Message msg = new Message();
        Bundle bundle = new Bundle();
        try
        {
            bundle.putInt("ORDER",order);
            bundle.putByteArray("DATA",data);
            bundle.putInt("LEN",len);
            bundle.putInt("WAITEN",(waitEn==true?1:0));
            bundle.putInt("TIMEOUT",timeout);
            msg.setData(bundle);
            // getHandler blocks until the send thread has created its handler, so an early call
            // waits rather than failing.
            mSendThread.getHandler().sendMessage(msg);
            res = true;
        }
        catch (Exception e)
        {
        }
        return res;
    }
    /**
     * Runs on every start, including the restart from onDestroy. It shows the welcome notification
     * when the menu screen is destroyed and creates both floating windows. A click on the small
     * window opens the single pending offer directly; otherwise it asks the menu to list unhandled
     * offers and brings MenuActivity forward when the app is not WORKING.
     */
    @Override
    public int onStartCommand(Intent intent,int flags,int startId)
    {
        Log.i(TAG,"onStartCommand");
        if(MenuActivity.activityStatus == StaticData.ACTIVITY_STATUS_DESTROY)
            SetNotificationText(LoginNewActivity.class,"95128欢迎您！");
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                if(orderList.orderList.size() == 1)
                {
                    showCallorderDialog(orderList.orderList.get(0));
                }
                else if(mUserInfo != null)
                {
                    bundle.putString("MSG_TYPE","SHOW_UNDEAL_ORDER");
                    sendDataToMenu(null,bundle);
                    Log.i(TAG,"app status:"+application.getApplicationStatus());
                    if(application.getApplicationStatus() != StaticData.APPLICATION_STATUS_WORKING) {
                        Intent dialogIntent = new Intent(getApplicationContext(), MenuActivity.class);
                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplication().startActivity(dialogIntent);
                    }
                }
            }
        };
        MyWindowManager.createSmallWindow(getApplicationContext(),listener);
        MyWindowManager.createHalfWindow(getApplicationContext());
        // The base implementation ignores the flags argument, calls onStart and returns
        // START_STICKY (or its compatibility variant for very old targets), so the system
        // recreates the service after killing it.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }
    /**
     * ServiceBroadcastReciver takes this lock when the screen turns off and releases it when the
     * screen turns on. Both branches skip a null lock.
     */
    protected static PowerManager.WakeLock wakeLock = null;

    /**
     * Connection state machine, run on NetWorkThread until isRunning is false. Idle waits in 1 s
     * steps while disconnectEn is set. Linking and ReLink connect, broadcast SOCKET_STATUS and
     * sign on again if the driver is signed on. Failures go through Wait (10 s) back to Idle.
     * Working sends timed reports and watches the session. Disconnect closes the link and returns
     * to Idle after 5 s.
     */
    Runnable networkTask= new Runnable()
    {
        @Override
        public void run() {
            LinkStatus = LinkStatus_Idle;
            byte[] LinkCheck = {2, 0, 0, 54, 17, 0, 0, 0, 0, 4, 0, 44, 0, 0, 0, 0, 0, 0, 1, 0, 0, -48, 23, 125, 4, 18, 11, 127,
                    0, 0, 0, 22, 3, 34, 1, 69, 7, 21, 27, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0};
            byte[] LinkCheck1 = {126, 2, 0, 0, 54, 16, 1, 0, 17, 0, 49, -122, 13, 0, 0, 0, 0, 0, 0, 3, 0, 1, 61, -27, 32, 4,
                    16, 3, -91, 0, 1, 86, 21, 9, 16, 8, 51, 4, 21, 27, 2, -123, 14, -39, 0, 0, 23, 0, 0, 0, 4, -92, 0,
                    0, 0, 2, 0, 0, 107, 39, 0, 0, 0, 0, 0, 0, 0, 5, 126};
            byte[] LinkCheck2 = {0, 0, 0, 0, 0, 0, 3, 0, 1, 61, -27, 32, 4, 16, 3, -91, 0, 1, 86, 21, 9, 16, 8, 51, 4, 21, 27,
                    2, -123, 14, -39, 0, 0, 23, 0, 0, 0, 4, -92, 0, 0, 0, 2, 0, 0, 107, 39, 0, 0, 0, 0, 0, 0, 0};

            // Ticks of about one second spent in Working since the last report or heartbeat.
            int cnt = 0;
            Log.d(TAG,"networkTask start.");
            while(isRunning)
            {
                switch(LinkStatus)
                {
                    case LinkStatus_Idle:
                        // Once disconnectEn is cleared, the next pass moves to Linking without
                        // sleeping.
                        if(disconnectEn)
                        {
                            try
                            {
                                Thread.sleep(1000);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                            LinkStatus = LinkStatus_Linking;
                        break;
                    case LinkStatus_Linking:
                        Log.d(TAG,"LinkStatus_Linking");
                        try
                        {
                            // The listener and handler are set before every fresh connect, because
                            // a connector rebuilt after MinaClientClose has no handler.
                            mMinaClientHandler.setOnProtocolListener(ProtocolAnaly);
                            setMinaClientHandlerr(mMinaClientHandler);
                            if(MinaClientConnect(SocketIP,SocketPort))
                            {
                                LinkStatus = LinkStatus_Working;
                                Bundle bundle = new Bundle();
                                bundle.putString("MSG_TYPE","SOCKET_STATUS");
                                bundle.putBoolean("LINKED",isSocketLink());
                                sendDataToMenu(null,bundle);
                                // Starting at 15 makes the first Working pass send a status report
                                // at once, because 15 is past both the 5- and 10-tick thresholds.
                                // A signed-off driver's first heartbeat comes only once the count
                                // passes 30, which takes 16 more ticks.
                                cnt = 15;
                                // substring(1) drops the first character of the car number before
                                // DriverSignOn packs it, and the company id is 16 zero bytes.
                                if(mUserInfo.getSignOnOff())
                                    DriverSignOn(mUserInfo.getCarNum().substring(1),new byte[16],mUserInfo.getIDCard(),onlineStatus);
                                Log.d(TAG,"Link success!");
                            }
                            else
                            {
                                LinkStatus = LinkStatus_LinkFail;
                                Log.d(TAG,"Link fail!");
                            }
                        }
                        catch (Exception e)
                        {
                            // If connector is null, it is rebuilt and the loop goes back to Idle.
                            // If it exists and is active, the next pass tries ReLink. Otherwise
                            // the state stays Linking and the next pass tries again.
                            Log.e(TAG,"LinkStatus_Linking Err:"+e.toString());
                            if(connector != null)
                            {
                                if(connector.isActive())
                                    LinkStatus = LinkStatus_ReLink;
                            }
                            else
                            {
                                connector = new NioSocketConnector();
                                LinkStatus = LinkStatus_Idle;
                            }
                        }
                        break;
                    case LinkStatus_ReLink:
                        Log.d(TAG,"LinkStatus_ReLink");
                        try
                        {
                            // Unlike Linking, this path does not reset cnt, so the first report
                            // after reconnecting follows the count left over from the old session.
                            if(MinaClientReconnect(SocketIP,SocketPort))
                            {
                                LinkStatus = LinkStatus_Working;
                                Bundle bundle = new Bundle();
                                bundle.putString("MSG_TYPE","SOCKET_STATUS");
                                bundle.putBoolean("LINKED",isSocketLink());
                                sendDataToMenu(null,bundle);
                                if(mUserInfo.getSignOnOff())
                                    DriverSignOn(mUserInfo.getCarNum().substring(1),new byte[16],mUserInfo.getIDCard(),onlineStatus);
                                Log.d(TAG,"LinkStatus_Working");
                            }
                            else
                            {
                                // A failed reconnect waits 10 s in Wait and then goes through Idle
                                // and Linking, which set the handler up again.
                                LinkStatus = LinkStatus_Wait;
                                Log.d(TAG,"LinkStatus_Wait");
                            }
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG,"LinkStatus_Linking Err:"+e.toString());
                        }

                        break;
                    case LinkStatus_LinkFail:
                        Log.d(TAG,"LinkStatus_LinkFail");
                        try
                        {
                            LinkStatus = LinkStatus_Wait;
                        }
                        catch (Exception e)
                        {
                        }
                        break;
                    case LinkStatus_UnLink:
                        Log.d(TAG,"LinkStatus_UnLink");
                        break;
                    case LinkStatus_Working:
                        try
                        {
                            // A dropped session is cleared, and after 3 s the next pass reconnects
                            // through ReLink.
                            if(!session.isConnected())
                            {
                                session = null;
                                Thread.sleep(3000);
                                LinkStatus = LinkStatus_ReLink;
                            }
                            else
                            {
                                // The send thread counts errors. Once more than 30 build up, the
                                // session is closed and ReLink follows, while this pass still
                                // finishes its report check.
                                if(SendErrCnt > 30)
                                {
                                    SendErrCnt = 0;
                                    session.closeNow();
                                    LinkStatus = LinkStatus_ReLink;
                                }
                                /*检测链路*/
                                if(mUserInfo.getSignOnOff())
                                {
                                    // While the driver is signed on, a 54-byte status report
                                    // (command 0x200) goes out every 5 ticks during an order and
                                    // every 10 ticks otherwise, each waiting 5 s for its ACK.
                                    // While signed off, only a heartbeat goes out, each time cnt
                                    // passes 30, about every 31 s.
                                    if(mUserInfo.getCurCallOrder().id != 0)
                                    {
                                        if(cnt>=5)
                                        {
                                            cnt = 0;
                                            ProtocolSendData(0x200,GetGPSDataPagket(), 54,true,5000);
                                        }
                                    }
                                    else
                                    {
                                        if(cnt>=10)
                                        {
                                            cnt = 0;
                                            ProtocolSendData(0x200,GetGPSDataPagket(), 54,true,5000);
                                        }
                                    }
                                }
                                else
                                {
                                    if(cnt > 30)
                                    {
                                        cnt = 0;
                                        HeartBeat();
                                    }
                                }
                                Thread.sleep(1000);
                                cnt++;
                            }
                            // Checked after each tick, so SOCKET_CONNECT with ENABLE false takes
                            // effect within about a second. The SOCKET_STATUS broadcast reads
                            // LINKED false, because LinkStatus has already moved to Disconnect.
                            if(disconnectEn)
                            {
                                LinkStatus = LinkStatus_Disconnect;
                                Bundle bundle = new Bundle();
                                bundle.putString("MSG_TYPE","SOCKET_STATUS");
                                bundle.putBoolean("LINKED",isSocketLink());
                                sendDataToMenu(null,bundle);
                            }
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    case LinkStatus_Fault:
                        Log.d(TAG,"LinkStatus_Fault");
                        break;
                    case LinkStatus_Wait:
                        Log.d(TAG,"LinkStatus_Wait");
                        try
                        {
                            // A fixed 10 s pause between failed attempts; the wait does not grow
                            // with repeated failures.
                            Thread.sleep(10000);
                            LinkStatus = LinkStatus_Idle;
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    case LinkStatus_Disconnect:
                        Log.d(TAG,"LinkStatus_Disconnect");
                        // Disposes the connector and sets it to null, so the next Linking pass
                        // starts on a new connector.
                        MinaClientClose();
                        try
                        {
                            Thread.sleep(5000);
                            LinkStatus = LinkStatus_Idle;
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        break;
                }
            }
            Log.d(TAG,"Socket Thread ending.");
        }
    };

    /**
     * States of networkTask. Only the network thread writes LinkStatus; isSocketLink reads it from
     * other threads too.
     */
    private static final int LinkStatus_Idle = 0;
    private static final int LinkStatus_Linking = 1;
    private static final int LinkStatus_ReLink = 2;
    private static final int LinkStatus_Working = 3;
    private static final int LinkStatus_LinkFail = 4;
    private static final int LinkStatus_UnLink = 5;
    private static final int LinkStatus_Wait = 6;
    private static final int LinkStatus_Fault = 7;
    private static final int LinkStatus_Disconnect = 8;
    private int LinkStatus = LinkStatus_Idle;
    /**
     * Called from MinaClientHandler for each received frame. It unescapes the frame and reads the
     * command, body length, terminal id and serial from the fixed 13-byte header. It drops frames
     * whose check byte does not match, acknowledges the frame, then handles it by command. Frames
     * are expected to use the layout that MinaClinetDataPacket writes.
     */
    private ProtocolInterface ProtocolAnaly = new ProtocolInterface()
    {
        @Override
        public void onDataAnaly(byte[] data)
        {
            byte[] afterData = ConvertUtils.Convert7DTo7E(data,0,data.length);
            CallOrderCalss callOrderCalss = new CallOrderCalss();
            // Header fields are big-endian and masked to 16 bits, so the bytes 0xFA 0x01 give
            // command 0xFA01 instead of a negative number.
            int order = (((afterData[1]<<8)&0xff00) | (afterData[2]&0xff))&0xffff;
            int baglen = (((afterData[3]<<8)&0xff00) | (afterData[4]&0xff))&0xffff;
            String tid = ConvertUtils.BytesToHexStr(afterData,5,6,false);
            int serial = (((afterData[11]<<8)&0xff00) | (afterData[12]&0xff))&0xffff;
            // The check byte sits just before the closing 0x7e. It is recomputed over the same
            // span the sender covers, from index 1 up to the byte before it.
            byte xor = afterData[afterData.length-2];
            byte RealXor = ConvertUtils.XOR(afterData,1,afterData.length-3);
            if(xor != RealXor)
            {
                CommonUtils.debug(TAG,"XOR err.xor:"+RealXor+" it should be "+xor);
                return;
            }
            // Every command except the two acknowledgement types and the three order commands gets
            // a generic ACK that echoes its serial and command with result 0. CALLORDER_DOWN and
            // CALLORDER_COMFIRE are answered with orderGenericACK below, and this method sends no
            // reply for CALLORDER_CANCEL.
            if((order != MsgID.GENERIC_ACK)&&(order != MsgID.ORDER_GENERIC_ACK)&&(order != MsgID.CALLORDER_DOWN)&&(order != MsgID.CALLORDER_COMFIRE)&&(order != MsgID.CALLORDER_CANCEL))
                genericACK(order,serial,0);
            int headlen = 13;
            int ZeroPosition = 0;
            byte[] bytesTxt;
            switch (order) {
                // Records which command and serial the server acknowledged: serial at 13..14,
                // command at 15..16, result at 17. The send thread stops waiting once WaitOrder
                // equals the command it sent.
                case MsgID.GENERIC_ACK:
                    WaitRunNum = (((afterData[13] << 8) & 0xff00) | (afterData[14] & 0xff)) & 0xffff;
                    WaitOrder = (((afterData[15] << 8) & 0xff00) | (afterData[16] & 0xff)) & 0xffff;
                    WaitResult = afterData[17];
                    break;
                // Text message: one type byte at offset 13, then text decoded from offset 14. The
                // copy puts baglen-1 bytes into a buffer of baglen bytes, so the last byte stays 0
                // and ends the string.
                case MsgID.TXTINFO_DOWN: {
                    Bundle bundle = new Bundle();
                    bundle.putString("MSG_TYPE","TXTINFO_DOWN");
                    bytesTxt = new byte[baglen];
                    System.arraycopy(afterData, headlen+1, bytesTxt, 0, bytesTxt.length-1);
                    String strTxt = ConvertUtils.GetStringFromBytes(bytesTxt,0,"UTF8");
                    int type = afterData[headlen];
                    bundle.putInt("TYPE",type);
                    bundle.putString("TXT",strTxt);
                    sendDataToMenu(null,bundle);
                    break;
                }
                // Order offer. The body holds a 4-byte id, a type byte, a 6-byte BCD booking time,
                // a zero-terminated UTF-8 pickup address, 4-byte longitude and latitude, a
                // zero-terminated destination, 4-byte longitude and latitude, and an optional
                // extension. The offer is acknowledged even when an order is already in progress,
                // but it is queued and shown only when none is.
                case MsgID.CALLORDER_DOWN:
                    // Big-endian 32-bit id from four bytes. Each shifted byte is masked, so a
                    // negative byte cannot spread its sign into the higher bits.
                    callOrderCalss.id = ((afterData[headlen] << 24) & 0xff000000)+((afterData[headlen + 1] << 16) & 0x00ff0000) + ((afterData[headlen + 2] << 8) & 0x0000ff00) + (afterData[headlen + 3] & 0xff);
                    callOrderCalss.type = afterData[headlen + 4];
                    //BCD时间
                    callOrderCalss.time = ConvertUtils.getCurrentTime();
                    callOrderCalss.bookTime = ConvertUtils.BCDTimeToStr(afterData,headlen+5);
                    // Offers carry no phone number; a later CALLORDER_COMFIRE fills in the real
                    // one.
                    callOrderCalss.phoneNum = "抢单后查看";
                    ZeroPosition = headlen + 5 + 6;

                    try
                    {
                        callOrderCalss.address = ConvertUtils.GetStringFromBytes(afterData, ZeroPosition, "UTF8");
                        // Moves past the string and its terminating zero. The UTF-8 byte count is
                        // used because multi-byte characters take more than one byte.
                        ZeroPosition += callOrderCalss.address.getBytes("UTF8").length + 1;
                        callOrderCalss.intSrcLongitude = ((afterData[ZeroPosition] << 24) & 0xff000000) + ((afterData[ZeroPosition + 1] << 16) & 0x00ff0000) + ((afterData[ZeroPosition + 2] << 8) & 0x0000ff00) + (afterData[ZeroPosition + 3] & 0xff);
                        callOrderCalss.intSrcLatitude = ((afterData[ZeroPosition + 4] << 24) & 0xff000000) + ((afterData[ZeroPosition + 5] << 16) & 0x00ff0000) + ((afterData[ZeroPosition + 6] << 8) & 0x0000ff00) + (afterData[ZeroPosition + 7] & 0xff);
                        ZeroPosition += 8;
                        callOrderCalss.desAddress = ConvertUtils.GetStringFromBytes(afterData, ZeroPosition, "UTF8");
                        ZeroPosition += callOrderCalss.desAddress.getBytes("UTF8").length + 1;
                        callOrderCalss.intDesLongitude = ((afterData[ZeroPosition] << 24) & 0xff000000) + ((afterData[ZeroPosition + 1] << 16) & 0x00ff0000) + ((afterData[ZeroPosition + 2] << 8) & 0x0000ff00) + (afterData[ZeroPosition + 3] & 0xff);
                        callOrderCalss.intDesLatitude = ((afterData[ZeroPosition + 4] << 24) & 0xff000000) + ((afterData[ZeroPosition + 5] << 16) & 0x00ff0000) + ((afterData[ZeroPosition + 6] << 8) & 0x0000ff00) + (afterData[ZeroPosition + 7] & 0xff);
                        ZeroPosition += 8;

                        /*扩展字段*/
                        OrderExpandData oed = new OrderExpandData();
                        CommonUtils.debug(TAG,"len:"+afterData.length+" zero:"+ZeroPosition+" value"+afterData[ZeroPosition]);
                        // An extension is present only when more than the check byte and closing
                        // flag remain. It is one id byte, a 2-byte length and that many bytes of
                        // text. Extension id 0 carries the order level as decimal text, which
                        // parseInt must accept.
                        if(ZeroPosition < (afterData.length-3))
                        {
                            oed.id = afterData[ZeroPosition];
                            oed.len = (((afterData[ZeroPosition+1]<<8)&0xff00) | (afterData[ZeroPosition+2]&0xff))&0xffff;
                            byte []tempData = new byte[oed.len+1];
                            System.arraycopy(afterData,ZeroPosition+3,tempData,0,oed.len);
                            oed.data = ConvertUtils.GetStringFromBytes(tempData, 0, "UTF8");
                            if(oed.id == 0)
                            {
                                callOrderCalss.orderLevel = Integer.parseInt(oed.data);
                                CommonUtils.debug(TAG,"level:"+callOrderCalss.orderLevel);
                            }
                            ZeroPosition += oed.len+3;
                        }

                        // Wire coordinates are divided by 600000 to get degrees, the inverse of
                        // the factor the location listener applies. Example: 70200000 / 60 / 10000
                        // = 117.000000.
                        callOrderCalss.longitude = String.format("%f", (double) callOrderCalss.intSrcLongitude / 60 / 10000);
                        callOrderCalss.latitude = String.format("%f", (double) callOrderCalss.intSrcLatitude / 60 / 10000);
                        callOrderCalss.desLng = String.format("%f", (double) callOrderCalss.intDesLongitude / 60 / 10000);
                        callOrderCalss.desLat = String.format("%f", (double) callOrderCalss.intDesLatitude / 60 / 10000);
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                    // DOWN status puts the offer under the countdown run by the 0x64 tick.
                    callOrderCalss.status = MsgID.CALLORDER_STATUS_DOWN;
                    orderGenericACK(callOrderCalss.id,order,serial,0);
                    // With an order already in progress, the offer has been acknowledged but is
                    // neither queued nor shown.
                    if(mUserInfo.getCurCallOrder().id != 0)
                    {
                        CommonUtils.debug(TAG,"已有订单");
                        break;
                    }

                    // A repeated offer restarts the countdown of the copy already queued. The
                    // dialog below is still triggered, using the freshly parsed copy.
                    if (CallOrderMap.containsKey(callOrderCalss.id) == true)
                    {
                        Log.e(TAG,"订单已存在："+callOrderCalss.id);
                        int res = SearchOrderList(orderList.orderList,callOrderCalss.id);
                        if(res != -1)
                        {
                            CallOrderCalss order1 = orderList.orderList.get(res);
                            Log.i(TAG,"order process:"+order1.process);
                            order1.process = 0;
                            Log.i(TAG, "order process1:" + orderList.orderList.get(res).process);
                        }
                    }
                    else
                    {
                        CallOrderMap.put(callOrderCalss.id, callOrderCalss);
                        orderList.orderList.add(callOrderCalss);
                    }
                    // Showing the offer is handed to serviceHandler as message 0xC, so the popup
                    // starts from the main looper.
                    Message m = new Message();
                    m.what = 0xC;
                    Bundle b = CallOrderData.putOrderDataBundle(callOrderCalss);
                    m.setData(b);
                    serviceHandler.sendMessage(m);
                    break;
                // Server result for the driver's grab. A body of 4 bytes or less means the order
                // went to someone else (RESULT false); a longer body carries the full order
                // (RESULT true). Either way the offer leaves the map and every queued offer is
                // dropped. This happens only when the id matches neither the current nor the
                // booking order; otherwise the frame is only acknowledged.
                case MsgID.CALLORDER_COMFIRE: {
                    Bundle bundle = new Bundle();
                    bundle.putString("MSG_TYPE","ORDER_COMFIRE");
                    int orderid = ((afterData[headlen] << 24) & 0xff000000)+
                            ((afterData[headlen + 1] << 16) & 0x00ff0000) +
                            ((afterData[headlen + 2] << 8) & 0x0000ff00) +
                            (afterData[headlen + 3] & 0xff);
                    // The acknowledgement carries id 0 for a short body and the order id for a
                    // full one.
                    if(baglen<=4)
                        orderGenericACK(0,order,serial,0);
                    else
                        orderGenericACK(orderid,order,serial,0);
                    if((mUserInfo.getCurCallOrder().id != orderid)&&(mUserInfo.getCurBookCallOrder().id != orderid))
                    {
                        // With no map entry, a blank order is used and only its id is set.
                        if (CallOrderMap.containsKey(orderid) == false)
                            Log.e(TAG, "无订单信息：" + orderid);
                        else
                            callOrderCalss = CallOrderMap.get(orderid);
                        callOrderCalss.id = orderid;
                        CallOrderMap.remove(orderid);
                        orderList.orderList.clear();
                        if (baglen <= 4)         //订单已被抢走
                        {
                            callOrderCalss.status = MsgID.CALLORDER_STATUS_FAIL;
                            bundle.putBoolean("RESULT",false);
                            sendDataToMenu(callOrderCalss, bundle);
                            break;
                        }
                        else
                        {
                            callOrderCalss.status = MsgID.CALLORDER_STATUS_ACCESS;
                            callOrderCalss.type = afterData[headlen + 4];
                            try
                            {
                                // After the id and type, the confirmed body holds a 6-byte BCD
                                // booking time at 18, four 4-byte coordinates at 24..39 and two
                                // cost bytes at 40 and 41. From 42 come the zero-terminated phone,
                                // pickup address, name and destination.
                                callOrderCalss.bookTime = ConvertUtils.BCDTimeToStr(afterData,headlen+5);
                                callOrderCalss.intSrcLongitude = ((afterData[headlen + 5 + 6] << 24) & 0xff000000) + ((afterData[headlen + 6 + 6] << 16) & 0x00ff0000) + ((afterData[headlen + 7 + 6] << 8) & 0x0000ff00) + (afterData[headlen + 8 + 6] & 0xff);
                                callOrderCalss.intSrcLatitude = ((afterData[headlen + 9 + 6] << 24) & 0xff000000) + ((afterData[headlen + 10 + 6] << 16) & 0x00ff0000) + ((afterData[headlen + 11 + 6] << 8) & 0x0000ff00) + (afterData[headlen + 12 + 6] & 0xff);
                                callOrderCalss.intDesLongitude = ((afterData[headlen + 13 + 6] << 24) & 0xff000000) + ((afterData[headlen + 14 + 6] << 16) & 0x00ff0000) + ((afterData[headlen + 15 + 6] << 8) & 0x0000ff00) + (afterData[headlen + 16 + 6] & 0xff);
                                callOrderCalss.intDesLatitude = ((afterData[headlen + 17 + 6] << 24) & 0xff000000) + ((afterData[headlen + 18 + 6] << 16) & 0x00ff0000) + ((afterData[headlen + 19 + 6] << 8) & 0x0000ff00) + (afterData[headlen + 20 + 6] & 0xff);

                                callOrderCalss.orderCost[0] = (afterData[headlen + 21 + 6]);
                                callOrderCalss.orderCost[1] = (afterData[headlen + 22 + 6]);
                                ZeroPosition = headlen + 23 + 6;
                                callOrderCalss.phoneNum = ConvertUtils.GetStringFromBytes(afterData, ZeroPosition, "UTF8");
                                ZeroPosition += callOrderCalss.phoneNum.getBytes("UTF8").length + 1;
                                callOrderCalss.address = ConvertUtils.GetStringFromBytes(afterData, ZeroPosition, "UTF8");
                                ZeroPosition += callOrderCalss.address.getBytes("UTF8").length + 1;
                                callOrderCalss.name = ConvertUtils.GetStringFromBytes(afterData, ZeroPosition, "UTF8");
                                ZeroPosition += callOrderCalss.name.getBytes("UTF8").length + 1;
                                callOrderCalss.desAddress = ConvertUtils.GetStringFromBytes(afterData, ZeroPosition, "UTF8");

                                callOrderCalss.longitude = String.format("%f", (double) callOrderCalss.intSrcLongitude / 60 / 10000);
                                callOrderCalss.latitude = String.format("%f", (double) callOrderCalss.intSrcLatitude / 60 / 10000);
                                callOrderCalss.desLng = String.format("%f", (double) callOrderCalss.intDesLongitude / 60 / 10000);
                                callOrderCalss.desLat = String.format("%f", (double) callOrderCalss.intDesLatitude / 60 / 10000);
                                bundle.putBoolean("RESULT",true);
                                sendDataToMenu(callOrderCalss, bundle);

                            }
                            catch (UnsupportedEncodingException e)
                            {
                                e.printStackTrace();
                            }
                            catch (Exception e)
                            {

                            }
                        }
                    }
                    break;
                }
                // Order ended from the server side. The operate byte 0 to 3 is logged as centre
                // cancel, centre complete, passenger cancel or passenger complete. A
                // zero-terminated UTF-8 description follows, and both are forwarded as
                // ORDER_OPERATE.
                case MsgID.CALLORDER_CANCEL:
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("MSG_TYPE","ORDER_OPERATE");
                    int id = ((afterData[headlen] << 24) & 0xff000000)+
                            ((afterData[headlen + 1] << 16) & 0x00ff0000) +
                            ((afterData[headlen + 2] << 8) & 0x0000ff00) +
                            (afterData[headlen + 3] & 0xff);
                    callOrderCalss.id = id;
                    Log.d(TAG,"操作订单号："+id);
                    callOrderCalss.operate = afterData[headlen+4];
                    if(afterData[headlen+4] == 0)
                        Log.d(TAG,"操作类型：中心取消订单");
                    else if(afterData[headlen+4] == 1)
                        Log.d(TAG,"操作类型：中心完成订单");
                    else if(afterData[headlen+4] == 2)
                        Log.d(TAG,"操作类型：乘客取消订单");
                    else if(afterData[headlen+4] == 3)
                        Log.d(TAG,"操作类型：乘客完成订单");
                    ZeroPosition = headlen+5;
                    String decription = ConvertUtils.GetStringFromBytes(afterData,ZeroPosition,"UTF8");
                    bundle1.putString("DECRIPTION",decription);
                    sendDataToMenu(callOrderCalss, bundle1);
                    break;
                // Forced offline: a reason byte and an account string decoded as GBK, forwarded as
                // FORCE_OFFLINE.
                case 0xFA01:
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("MSG_TYPE","FORCE_OFFLINE");
                    byte reason = afterData[headlen];
                    ZeroPosition = headlen+1;
                    String account = ConvertUtils.GetStringFromBytes(afterData,ZeroPosition,"gbk");
                    bundle2.putInt("REASON",reason);
                    bundle2.putString("ACCOUNT",account);
                    sendDataToMenu(null,bundle2);
                    break;
                // Same fields as GENERIC_ACK, plus the order id at 18..21, which the send thread
                // reports in its ACK_ORDER broadcast.
                case MsgID.ORDER_GENERIC_ACK:
                    WaitRunNum = (((afterData[13] << 8) & 0xff00) | (afterData[14] & 0xff)) & 0xffff;
                    WaitOrder = (((afterData[15] << 8) & 0xff00) | (afterData[16] & 0xff)) & 0xffff;
                    WaitResult = afterData[17];
                    WaitOrderID = ((afterData[18] << 24) & 0xff000000)+
                            ((afterData[19] << 16) & 0x00ff0000) +
                            ((afterData[20] << 8) & 0x0000ff00) +
                            (afterData[21] & 0xff);
                    break;
            }
        }
    };

    /**
     * The 5-byte body holds the received frame's serial, its command and a result byte. It is sent
     * without waiting for any reply.
     */
    private void genericACK(int order,int runnum,int result)
    {
        byte [] data = new byte[5];
        data[0] = (byte) ((runnum>>8)&0xff);
        data[1] = (byte) (runnum&0xff);
        data[2] = (byte) ((order>>8)&0xff);
        data[3] = (byte) (order&0xff);
        data[4] = (byte)(result&0xff);

        ProtocolSendData(MsgID.GENERIC_ACK,data,5,false,0);
    }

    /**
     * A length of 0 makes MinaClinetDataPacket send an empty body, so the 2-byte array is never
     * copied.
     */
    private void HeartBeat()
    {
        byte [] data = new byte[2];
        ProtocolSendData(MsgID.HEARTBEAT,data,0,false,0);
    }

    /**
     * Nine bytes: the five of genericACK followed by the 4-byte order id, sent as
     * CALLORDER_GENERIC_ACK without waiting.
     */
    private void orderGenericACK(int orderid,int order,int runnum,int result)
    {
        byte [] data = new byte[9];
        data[0] = (byte) ((runnum>>8)&0xff);
        data[1] = (byte) (runnum&0xff);
        data[2] = (byte) ((order>>8)&0xff);
        data[3] = (byte) (order&0xff);
        data[4] = (byte)(result&0xff);
        data[5] = (byte)((orderid>>24)&0xff);
        data[6] = (byte)((orderid>>16)&0xff);
        data[7] = (byte)((orderid>>8)&0xff);
        data[8] = (byte)(orderid&0xff);
        ProtocolSendData(MsgID.CALLORDER_GENERIC_ACK,data,9,false,0);
    }

    /**
     * Builds the 54-byte status body for command 0x200; sign-on and sign-off reuse its first 25
     * bytes. Bytes 0..3 are zero. During an order, byte 4 is 0x20 and byte 6 is 0x02 (else 0 and
     * 0x01), and byte 7 is 0x10 when there is a booking order. Then latitude at 8..11 and
     * longitude at 12..15, speed at 16..17, the halved heading at 18, GMT time as 6 BCD bytes at
     * 19..24, two fixed bytes at 25..26, and zeros after.
     */
    public byte[] GetGPSDataPagket()
    {
        byte [] GPS = new byte[54];
        byte []BCDTime = ConvertUtils.GetBCDTime("GMT");
        // Also stamps GPSdata.time with the current time, which is then copied into the packet at
        // 19.
        System.arraycopy(BCDTime,0,GPSdata.time,0,6);
        GPS[0] = 0;
        GPS[1] = 0;
        GPS[2] = 0;
        GPS[3] = 0;
        if (application.getUserInfo().getCurCallOrder().id != 0)//有订单
            GPS[4] = 0x20;
        else
            GPS[4] = 0;
        GPS[5] = 0;

        application.getUserInfo().getCurCallOrder();
        if(application.getUserInfo().getCurCallOrder().id != 0)
            GPS[6] = 0x02;
        else
            GPS[6] = 0x01;
        if(application.getUserInfo().getCurBookCallOrder().id != 0)// 有预约订单
            GPS[7] = (byte)0x10;
        else
            GPS[7] = 0;
        GPS[8] = (byte) ((GPSdata.latitude>>24)&0xff);
        GPS[9] = (byte) ((GPSdata.latitude>>16)&0xff);
        GPS[10] = (byte) ((GPSdata.latitude>>8)&0xff);
        GPS[11] = (byte) (GPSdata.latitude&0xff);
        GPS[12] = (byte) ((GPSdata.longitude>>24)&0xff);
        GPS[13] = (byte) ((GPSdata.longitude>>16)&0xff);
        GPS[14] = (byte) ((GPSdata.longitude>>8)&0xff);
        GPS[15] = (byte) (GPSdata.longitude&0xff);
        GPS[16] = (byte) ((GPSdata.speed>>8)&0xff);
        GPS[17] = (byte) (GPSdata.speed&0xff);
        // Halving keeps a heading of 0..359 inside one unsigned byte; for example, 270 becomes
        // 135.
        GPS[18] = (byte) (GPSdata.direction/2);

        System.arraycopy(GPSdata.time,0,GPS,19,6);
        GPS[25] = 0x15;
        GPS[26] = 0x1b;
        return GPS;
    }

    /**
     * The 73-byte sign-on body holds the first 25 bytes of the status packet, a 16-byte company id
     * at 25 and the driver id in 19 bytes from 41, zero-padded. Then come the car number in 6
     * bytes from 60, the byte 0x20 and five GMT+8 BCD time bytes at 66..71, and the online status
     * at 72. It waits up to 10 s for the ACK. companyID needs 16 bytes and the driver id must fit
     * in 19.
     */
    public boolean DriverSignOn(String strCarNum,byte[] companyID,String strDriverID,int online)
    {
        byte [] data;
        byte[] carNum;
        byte[] driverID;
        data = new byte[73];
        System.arraycopy(GetGPSDataPagket(),0,data,0,25);
        System.arraycopy(companyID,0,data,25,16);
        driverID = strDriverID.getBytes();
        System.arraycopy(driverID,0,data,41,driverID.length);
        for(int i=0;i<(19-driverID.length);i++)
            data[driverID.length+41+i] = 0;
        carNum = strCarNum.getBytes();
        // A car number of exactly 6 bytes is sent as it is. Any other length is sent as 'A','T'
        // plus its first 4 bytes, so it needs at least 4.
        if(carNum.length == 6)
            System.arraycopy(carNum,0,data,60,6);
        else
        {
            data[60] = 'A';
            data[61] = 'T';
            System.arraycopy(carNum,0,data,62,4);
        }
        byte []BCDTime = ConvertUtils.GetBCDTime("GMT+8");
        data[66] = 0x20;
        data[67] = BCDTime[0];
        data[68] = BCDTime[1];
        data[69] = BCDTime[2];
        data[70] = BCDTime[3];
        data[71] = BCDTime[4];
        data[72] = (byte) (online);
        return ProtocolSendData(MsgID.UP_SIGNON,data,data.length,true,10000);
    }

    /**
     * The first 66 bytes follow the DriverSignOn layout and the remaining 50 stay zero. It waits
     * up to 10 s for the ACK.
     */
    public boolean DriverSignOff(String strCarNum,byte[] companyID,String strDriverID)
    {
        byte []data = new byte[116];
        System.arraycopy(GetGPSDataPagket(),0,data,0,25);
        System.arraycopy(companyID,0,data,25,16);
        byte[] driverID = strDriverID.getBytes();
        System.arraycopy(driverID,0,data,41,driverID.length);
        for(int i=0;i<(19-driverID.length);i++)
            data[driverID.length+41+i] = 0;

        byte[] carNum = strCarNum.getBytes();
        if(carNum.length == 6)
            System.arraycopy(carNum,0,data,60,6);
        else
        {
            data[60] = 'A';
            data[61] = 'T';
            System.arraycopy(carNum,0,data,62,4);
        }
        return ProtocolSendData(MsgID.UP_SIGNOFF,data,data.length,true,10000);
    }

    /**
     * Answers an offer with its 4-byte id. Only type 2 adds the result byte; other types send 4
     * bytes. It waits 5 s, and the outcome goes to the screens as ACK_ORDER with the id from
     * ORDER_GENERIC_ACK.
     */
    public void CallOrderAnswer(byte type,int order,int result)
    {
        byte []data = new byte[5];
        data[0] = (byte) ((order>>24)&0xff);
        data[1] = (byte) ((order>>16)&0xff);
        data[2] = (byte) ((order>>8)&0xff);
        data[3] = (byte) (order&0xff);
        if(type == 2)
        {
            data[4] = (byte)result;
            ProtocolSendData(MsgID.CALLORDER_DRIVER_COMFIRE, data, 5, true, 5000);
        }
        else
        {
            ProtocolSendData(MsgID.CALLORDER_DRIVER_COMFIRE, data, 4, true, 5000);
        }
    }

    /**
     * Sends the same frame as CallOrderAnswer, but first puts a bare order with this id and type
     * into CallOrderMap, so a later CALLORDER_COMFIRE finds an entry for it.
     */
    public void CallOrderReAnswer(byte type,int order,int result)
    {
        byte []data = new byte[5];
        CallOrderCalss callOrder = new CallOrderCalss();
        callOrder.id = order;
        callOrder.type = type;
        CallOrderMap.put(callOrder.id,callOrder);
        data[0] = (byte) ((order>>24)&0xff);
        data[1] = (byte) ((order>>16)&0xff);
        data[2] = (byte) ((order>>8)&0xff);
        data[3] = (byte) (order&0xff);
        if(type == 2)
        {
            data[4] = (byte)result;
            ProtocolSendData(MsgID.CALLORDER_DRIVER_COMFIRE, data, 5, true, 5000);
        }
        else
        {
            ProtocolSendData(MsgID.CALLORDER_DRIVER_COMFIRE, data, 4, true, 5000);
        }

    }

    /**
     * Reports the order complete with its 4-byte id and waits 5 s for the ACK.
     */
    public void CallOrderComplete(int order)
    {
        byte []data = new byte[4];
        data[0] = (byte) ((order>>24)&0xff);
        data[1] = (byte) ((order>>16)&0xff);
        data[2] = (byte) ((order>>8)&0xff);
        data[3] = (byte) (order&0xff);
        ProtocolSendData(MsgID.CALLORDER_DRIVER_COMPLETE,data,4,true,5000);
    }

    /**
     * The body holds the 4-byte id, the reason byte, the UTF-8 text and a trailing zero left by
     * the extra byte. Example: the text "abc" gives 4 + 1 + 3 + 1 = 9 bytes. A null text sends the
     * id, the reason and the zero.
     */
    public void CallOrderCancel(int order,int reason,String other)
    {
        CommonUtils.debug(TAG,"reason:"+reason+" descri:"+other);
        if(other == null)
            other = new String("");
        byte []temp = new byte[0];
        try
        {
            temp = other.getBytes("UTF8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        byte []data = new byte[temp.length+5+1];
        data[0] = (byte) ((order>>24)&0xff);
        data[1] = (byte) ((order>>16)&0xff);
        data[2] = (byte) ((order>>8)&0xff);
        data[3] = (byte) (order&0xff);
        data[4] = (byte) reason;
        System.arraycopy(temp,0,data,5,temp.length);
        CommonUtils.debug(TAG,"len:"+data.length+" cancel data:"+ConvertUtils.BytesToHexStr(data,0,data.length,true));
        ProtocolSendData(MsgID.CALLORDER_DRIVER_CANCEL,data,data.length,true,5000);
    }

    /**
     * Operate 0 sends the operate byte plus the 4-byte id, 5 bytes in all. Operate 1 adds the fare
     * as six BCD digits in tenths and three zero bytes, 11 bytes in all; km is only logged. Any
     * other operate sends nothing.
     */
    public void CallOrderGetInOut(int order,int operate,String money,String km)
    {
        byte []data = new byte[11];
        data[0] = (byte) operate;
        data[1] = (byte) ((order>>24)&0xff);
        data[2] = (byte) ((order>>16)&0xff);
        data[3] = (byte) ((order>>8)&0xff);
        data[4] = (byte) (order&0xff);
        if(operate == 0)
            ProtocolSendData(MsgID.CALLORDER_PASENGER_GETIN,data,5,true,5000);
        else if(operate == 1)
        {
            CommonUtils.debug(TAG,"money:"+money+" km:"+km);
            // money must parse as a number, and the fare is truncated to tenths. Example: "23.5"
            // gives m = 235, packed as 0x00 0x02 0x35. Six digits cover amounts up to 99999.9.
            double d = Double.valueOf(money);
            int m = (int)(d*10);
            data[5] = (byte) ((m/100000)*16+((m/10000)%10));
            data[6] = (byte) (((m/1000)%10)*16+((m/100)%10));
            data[7] = (byte)(((m/10)%10)*16+m%10);
            data[8] = 0;
            data[9] = 0;
            data[10] = 0;
            ProtocolSendData(MsgID.CALLORDER_PASENGER_GETIN,data,11,true,5000);
        }
    }

    /**
     * Sends an immediate status report and waits 5 s for its ACK; UPLOAD_LOCATION triggers it.
     */
    public void refreshCarStatus()
    {
        ProtocolSendData(0x200,GetGPSDataPagket(),54,true,5000);
    }

    /**
     * true clears disconnectEn, so networkTask connects from Idle. false sets it, so a Working
     * link moves to Disconnect within about a second.
     */
    public void setSocketConnectEn(boolean en)
    {
        if(en)
            disconnectEn = false;
        else
        {
            disconnectEn = true;
        }
    }

    /**
     * True only in the Working state; a link that is connecting, reconnecting or waiting reads
     * false.
     */
    public boolean isSocketLink()
    {
        return (LinkStatus == LinkStatus_Working);
    }

    /**
     * Shows a toast and writes a log line when a connection starts or ends, and does nothing else.
     */
    class MyConn implements ServiceConnection
    {

        @Override
        public void onServiceConnected(ComponentName name,IBinder service)
        {
            Toast.makeText(SocketService.this,"远程服务启动了",Toast.LENGTH_LONG).show();
            Log.i(TAG,"远程服务启动了");
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            Log.i(TAG,"远程服务被杀死");
            Toast.makeText(SocketService.this,"远程服务被杀死",Toast.LENGTH_LONG).show();
            Log.i(TAG,"restart SocketService");
        }
    }
    /**
     * Leaves the foreground state, closes the link and stops location updates and the send thread.
     * Clearing isRunning lets the network and timer threads end, and queued HTTP retries and the
     * receiver are removed. The service is then started again unless STOP_SERVICE set exitEn, and
     * the floating windows are removed last.
     */
    @Override
    public void onDestroy()
    {
        Log.i(TAG,"onDestroy");
        stopForeground(true);
        MinaClientClose();
        if (mLocationClient != null)
        {
            mLocationClient.stop();
        }
        if (mSendThread != null)
        {
            mSendThread.exit();
        }
        isRunning = false;
        // the online status and current order requests that wait to be asked again end with this instance
        serviceHandler.removeMessages(MsgID.GETONLINESTATUS);
        serviceHandler.removeMessages(MsgID.GET_CUR_ORDER);
        try
        {
            if(mBroadcastReciver !=null)
                unregisterReceiver(mBroadcastReciver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Starting here makes the system create the service again, running onCreate with new
        // threads and state.
        if(!exitEn)
            startService(new Intent(this, SocketService.class));
        MyWindowManager.removeSmallWindow(getApplicationContext());
        MyWindowManager.removeHalfWindow(getApplicationContext());
    }


    /**
     * Starts location updates in high-accuracy mode with GPS on, one fix per second and no address
     * or POI lookups. Results arrive in MyBDLocationListener, which feeds GPSdata.
     */
    void InitLocation()
    {
        Log.d(TAG,"---------InitLocation---------");
        mLocationClient = new LocationClient( getApplicationContext());
        SDKInitializer.initialize(getApplicationContext());

        mBDLocationListener = new MyBDLocationListener();
        mLocationClient.registerLocationListener(mBDLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setPriority(2);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(false);
        option.setOpenGps(true);
        option.setLocationNotify(true);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIsNeedLocationDescribe(false);//可选，设置是否需要地址描述
        option.setIsNeedLocationPoiList(false);
        option.setIgnoreKillProcess(false);//可选，默认false，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤基于mock的模拟位置
        option.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * The base onStartCommand still calls this older entry point, so it logs on every start.
     */
    @Override
    public void onStart(Intent intent, int startId)
    {
        Log.i(TAG,"onStart");
        super.onStart(intent,startId);
    }

    /**
     * True when the foreground package reported by ForegroundProcess is one of the home-screen
     * packages returned by getHomes.
     */
    private boolean isHome()
    {
        String packageName = ForegroundProcess.getForegroundApp();
        Log.i(TAG,"top:"+packageName);
        List<String> homes = getHomes();
        return homes.contains(packageName);
    }
    /**
     * Collects the package of every activity that answers the MAIN intent in the HOME category,
     * one entry per matching activity.
     */
    private List<String> getHomes()
    {
        List<String> names = new ArrayList<>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
        for(ResolveInfo ri : resolveInfos)
        {
            Log.i(TAG,"homes:"+ri.activityInfo.packageName);
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    /**
     * On Lollipop and later, only the first running process is examined, and only its process name
     * is filled in when it is in the foreground. Older versions read the package and class of the
     * top task's top activity.
     */
    TopActivityInfo getTopActivityInfo()
    {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        TopActivityInfo info = new TopActivityInfo();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            List<ActivityManager.RunningAppProcessInfo> pis = manager.getRunningAppProcesses();
            ActivityManager.RunningAppProcessInfo topAppProcess = pis.get(0);
            if((topAppProcess != null)&&(topAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND))
            {
                info.packageName = topAppProcess.processName;
                info.topActivityName = "";
            }
        }
        else
        {
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo topTask = tasks.get(0);
            info.packageName = topTask.topActivity.getPackageName();
            info.topActivityName = topTask.topActivity.getClassName();
        }
        return info;
    }

    /**
     * Receives a fix about once a second. Each fix that isn't null updates the user's LatLng and
     * is rebroadcast as LOCATION under the app permission. It is also converted with
     * CoordinateConvert.bd092WGS and stored in GPSdata in wire units.
     */
    final class MyBDLocationListener implements BDLocationListener
    {

        /**
         * One intent and bundle are reused for every fix; each broadcast replaces the LOCATION
         * extra.
         */
        Intent intent = new Intent("LOCATION");
        Bundle bundle = new Bundle();

        @Override
        public void onReceiveLocation(BDLocation location)
        {
            if(location != null) {
                CurLocation = location;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                if (mUserInfo != null)
                    mUserInfo.setLatLng(ll);
                //获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明

                int errorCode = location.getLocType();

                location.getCoorType();
                if (location.hasRadius())        // 判断是否有定位精度半径
                {

                    float r = location.getRadius();
                }

                if (location.hasAddr())            //判断是否有地址信息
                    location.getAddrStr();

                /*获取位置*/
                intent.putExtra("LOCATION", location);
                sendBroadcast(intent, StaticData.INTENT_PERMISSION);
                /*处理位置*/
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                float speed = location.getSpeed();
                float direction = location.getDirection();
                String gpstime = location.getTime();

                double temp[] = CoordinateConvert.bd092WGS(latitude, longitude);
                // Degrees times 600000, truncated toward zero. Example: 30.5 becomes 18300000, the
                // same unit ProtocolAnaly divides out of order coordinates.
                GPSdata.latitude = (int) (temp[0] * 10000 * 60);
                GPSdata.longitude = (int) (temp[1] * 10000 * 60);
                // Speed is kept in tenths. Direction is stored whole and halved later in
                // GetGPSDataPagket.
                GPSdata.speed = (int) (speed * 10);
                GPSdata.direction = (int) direction;
            }
        }
    }

    /**
     * AIDL stub returned from onBind; it only reports the service name.
     */
    class MyBinder extends ProcessService.Stub
    {
        @Override
        public String getServiceName() throws RemoteException
        {
            return "SocketService";
        }
        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) {

        }
    }

    /**
     * On a locked screen the popup always starts with TYPE LOCKED. When unlocked and the menu
     * screen is WORKING, only the ORDER_DOWN broadcast goes out. Otherwise the broadcast goes out
     * and the popup starts with TYPE UNLOCKED and the order.
     */
    private void showCallorderDialog(CallOrderCalss callOrderCalss)
    {
        Bundle bundle = new Bundle();
        bundle.putString("MSG_TYPE","ORDER_DOWN");
        Intent dialogIntent = new Intent(getApplicationContext(), PopupActivity.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        KeyguardManager km = (KeyguardManager) getApplicationContext().getSystemService(KEYGUARD_SERVICE);
        if (km.inKeyguardRestrictedInputMode())
        {
            dialogIntent.putExtra("TYPE","LOCKED");
        } else {
            dialogIntent.putExtra("TYPE","UNLOCKED");
            if(MenuActivity.activityStatus == StaticData.ACTIVITY_STATUS_WORKING)
            {
                sendDataToMenu(callOrderCalss,bundle);
                return;
            }
        }
        sendDataToMenu(callOrderCalss,bundle);
        dialogIntent.putExtra("ORDER", callOrderCalss);
        getApplication().startActivity(dialogIntent);
    }

    /**
     * Adds the order, which may be null, under ORDER and broadcasts SERVICE2MENU; receivers need
     * StaticData.INTENT_PERMISSION. The caller's bundle is changed in place.
     */
    private void sendDataToMenu(CallOrderCalss order,Bundle bundle)
    {
        bundle.putSerializable("ORDER", order);
        Intent intent = new Intent("SERVICE2MENU");
        intent.putExtras(bundle);
        sendBroadcast(intent, StaticData.INTENT_PERMISSION);
    }


    /**
     * Linear search by id; returns the first matching index, or -1 when no entry matches.
     */
    private int SearchOrderList(ArrayList<CallOrderCalss> list,int order)
    {
        int res = -1;
        int size = list.size();
        for(int i=0;i<size;i++)
        {
            int id = list.get(i).id;
            if(id == order)
            {
                res = i;
                break;
            }
        }
        CommonUtils.debug(TAG,"Search:"+order+" res:"+res);
        return res;
    }
    /**
     * One-second clock for serviceHandler. It loops until isRunning is false, skips ticks while
     * serviceHandler is still null, and keeps running after any exception.
     */
    class ThreadShow implements Runnable
    {

        @Override
        public void run()
        {
            while (isRunning)
            {
                try
                {
                    Thread.sleep(1000);

                    Message msg = new Message();
                    msg.what = 100;
                    if (serviceHandler != null)
                    {
                        serviceHandler.sendMessage(msg);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("timer thread error...");
                }
            }
        }
    }


    /**
     * Builds an ongoing notification that the user cannot swipe away; a tap opens class c. It
     * calls startForeground with the fixed id 273, so each call replaces the previous text instead
     * of adding a second notification.
     */
    private void SetNotificationText(Class c,String str)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.mipmap.ico95128);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setShowWhen(false);
        builder.setContentTitle("95128司机版");
        builder.setContentText(""+str);

        if(c != null)
        {
            // With request code 0 and flags 0, an existing PendingIntent for the same target is
            // returned and reused.
            PendingIntent pendingintent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), c), 0);
            builder.setContentIntent(pendingintent);
        }
        Notification notification = builder.build();
        startForeground(273,notification);
    }

    /**
     * Runs on the main thread. MENU2SERVICE carries a MSG_TYPE that maps onto the protocol methods
     * above. REQUST_ORDER answers with the pending offers as ANSWER_ORDER. ORDER_OPERATE acts only
     * on driver confirmations. Screen on and off release or take the wake lock.
     */
    private class ServiceBroadcastReciver extends BroadcastReceiver{

        @Override
        public void onReceive(Context arg0, Intent arg1)
        {
            Log.i(TAG,"Recv from "+arg1.getAction());
            switch (arg1.getAction()) {
                case "MENU2SERVICE":
                    Bundle bundle = arg1.getExtras();
                    String msgType = bundle.getString("MSG_TYPE");
                    Log.i(TAG, "MSG_TYPE:" + msgType);
                    switch (msgType) {
                        // Reloads the server address and terminal id. A live session keeps
                        // running; the new address is used on the next connect.
                        case "UPDATE_USERINFO":
                            mUserInfo = application.getUserInfo();
                            if (mUserInfo != null) {
                                SocketIP = mUserInfo.getSocketIP();
                                SocketPort = mUserInfo.getSocketPort();
                                String strID = mUserInfo.getTerminalID();
                                Log.i(TAG, "TerminalID:" + strID);
                                if ((strID != null) && (!strID.equals(""))) {
                                    TerminalID = ConvertUtils.strToBytes(strID);
                                    Log.i(TAG, "TerminalID:" + ConvertUtils.BytesToHexStr(TerminalID, 0, 6, true));
                                }
                            }
                            break;
                        // A first answer and a resend both go through CallOrderAnswer, with the
                        // OPERATE byte as the result.
                        case "COMFIRE":
                        case "RESEND_COMFIRE": {
                            CallOrderCalss callOrderCalss = (CallOrderCalss) bundle.getSerializable("ORDER");
                            int oper = bundle.getByte("OPERATE");
                            CallOrderAnswer(callOrderCalss.type, callOrderCalss.id, oper);
                        }
                        break;
                        case "ORDER_CANCEL": {
                            CallOrderCalss callOrderCalss = (CallOrderCalss) bundle.getSerializable("ORDER");
                            int cancelType = bundle.getInt("CANCEL_TYPE");
                            String cancelReason = bundle.getString("CANCEL_REASON");
                            CallOrderCancel(callOrderCalss.id, cancelType, cancelReason);
                        }
                        break;
                        case "DRIVER_COMPLETE": {
                            CallOrderCalss callOrderCalss = (CallOrderCalss) bundle.getSerializable("ORDER");
                            CallOrderComplete(callOrderCalss.id);
                        }
                        break;
                        // Sends the same frame as ORDER_CANCEL, but reads REASON_TYPE and
                        // DESCRIPTION instead.
                        case "DRIVER_CANCEL": {
                            CallOrderCalss callOrderCalss = (CallOrderCalss) bundle.getSerializable("ORDER");
                            int reasonType = bundle.getInt("REASON_TYPE");
                            String description = bundle.getString("DESCRIPTION");
                            CallOrderCancel(callOrderCalss.id, reasonType, description);
                        }
                        break;
                        case "PASSENGER_GETINOUT": {
                            CallOrderCalss callOrderCalss = (CallOrderCalss) bundle.getSerializable("ORDER");
                            int operate = bundle.getInt("GETINOUT");
                            String money = bundle.getString("MONEY");
                            String distance = bundle.getString("DISTANCE");
                            CallOrderGetInOut(callOrderCalss.id, operate, money, distance);
                        }
                        break;
                        case "UP_SIGNON":
                            DriverSignOn(bundle.getString("CARNUM"), bundle.getByteArray("COMPANY_ID"), bundle.getString("DRIVER_ID"), bundle.getInt("ONLINE"));
                            break;
                        case "UP_SIGNOFF":
                            DriverSignOff(bundle.getString("CARNUM"), bundle.getByteArray("COMPANY_ID"), bundle.getString("DRIVER_ID"));
                            break;
                        case "UPLOAD_LOCATION":
                            refreshCarStatus();
                            break;
                        // Replies at once with SOCKET_STATUS. The network thread changes state
                        // only on its next pass, so LINKED reflects the state from before this
                        // request.
                        case "SOCKET_CONNECT":
                            setSocketConnectEn(bundle.getBoolean("ENABLE"));
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("MSG_TYPE", "SOCKET_STATUS");
                            bundle1.putBoolean("LINKED", isSocketLink());
                            sendDataToMenu(null, bundle1);
                            break;
                        // exitEn is set before stopping, so onDestroy does not start the service
                        // again.
                        case "STOP_SERVICE":
                            Log.i(TAG, "stop service");
                            exitEn = true;
                            stopService(new Intent(SocketService.this, SocketService.class));
                            break;
                    }
                    break;
                case "REQUST_ORDER":
                    Intent intent = new Intent("ANSWER_ORDER");
                    // The live CallOrderList is attached as a Serializable extra.
                    intent.putExtra("LIST",orderList);
                    sendBroadcast(intent, StaticData.INTENT_PERMISSION);
                    break;
                case "ORDER_OPERATE":
                    Bundle b = arg1.getExtras();
                    int msgid = b.getInt("MSGID");
                    byte t = b.getByte("OPERATE");
                    CallOrderCalss callOrderCalss = (CallOrderCalss)b.getSerializable("ORDER");
                    if(msgid == MsgID.CALLORDER_DRIVER_COMFIRE)
                    {
                        CallOrderAnswer(callOrderCalss.type,callOrderCalss.id,t);
                    }
                    break;
                case Intent.ACTION_SCREEN_ON:
                    if(wakeLock != null&&wakeLock.isHeld())
                        wakeLock.release();
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    if(wakeLock != null&&!wakeLock.isHeld())
                        wakeLock.acquire();

                    break;
            }
        }
    }
    /**
     * A single thread with its own looper that turns requests from ProtocolSendData into frames
     * and sends them in order. A waited send blocks this thread while it polls, so every later
     * request, acknowledgements included, queues behind it for up to its timeout.
     */
    class LooperThread extends Thread
    {
        private Handler mHandler;
        /**
         * Guards creation of mHandler, so getHandler can wait until run has built it.
         */
        private final Object mSync = new Object();
        @Override
        public void run()
        {
            Looper.prepare();
            synchronized (mSync)
            {
                mHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        Bundle bundle = msg.getData();
                        int order = bundle.getInt("ORDER");
                        byte []data = bundle.getByteArray("DATA");
                        int len = bundle.getInt("LEN");
                        int waitEn = bundle.getInt("WAITEN");
                        int timeout = bundle.getInt("TIMEOUT");
                        // The original timeout is kept so the time taken by the ACK can be logged.
                        final int recvtime = timeout;
                        Bundle bundle1 = new Bundle();
                        byte[] bag = MinaClinetDataPacket(order,data,len);
                        if(bag != null)
                        {
                            CommonUtils.debug(TAG,SocketIP+":"+SocketPort+" Send data:["+ConvertUtils.BytesToHexStr(bag,0,bag.length,true)+"]");
                            if(waitEn == 1)
                            {
                                // Clearing the wait fields before sending keeps an ACK for an
                                // earlier command from being taken as the answer to this one.
                                WaitOrder = 0;
                                WaitRunNum = 0;
                                WaitResult = 0xff;
                                bundle1.putInt("RUNNUM", 0);
                                bundle1.putInt("ACK_ORDER", order);

                                if (MinaClientSend(bag))
                                {
                                    CommonUtils.debug(TAG, "Send data ok!");
                                    // Polls every 20 ms, so a 5000 ms timeout allows 250 checks.
                                    // An ACK counts as soon as WaitOrder equals this command,
                                    // whatever its serial.
                                    while (WaitOrder != order) {
                                        if (timeout > 0) {
                                            try {
                                                Thread.sleep(20);
                                                timeout -= 20;
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        } else
                                            break;
                                    }
                                    // Time left above zero means the ACK arrived in time.
                                    // MSG_ACK_OK goes out as ACK_ORDER with WaitOrderID for the
                                    // complete, cancel and confirm commands, and as ACK for all
                                    // others.
                                    if (timeout > 0)
                                    {
                                        bundle1.putInt("RESULT", MsgID.MSG_ACK_OK);
                                        CallOrderCalss callOrderCalss = new CallOrderCalss();
                                        CommonUtils.debug(TAG,"等待应答时间:"+(recvtime-timeout)+"ms");
                                        if((order==MsgID.CALLORDER_DRIVER_COMPLETE)||(order==MsgID.CALLORDER_DRIVER_CANCEL)||(order==MsgID.CALLORDER_DRIVER_COMFIRE))
                                        {
                                            bundle1.putString("MSG_TYPE","ACK_ORDER");
                                            callOrderCalss.id = WaitOrderID;
                                            sendDataToMenu(callOrderCalss, bundle1);
                                        }
                                        else
                                        {
                                            bundle1.putString("MSG_TYPE","ACK");
                                            sendDataToMenu(callOrderCalss, bundle1);
                                        }
                                    }
                                    else
                                    {
                                        // A timeout adds to the error count that makes networkTask
                                        // reconnect once it passes 30.
                                        SendErrCnt++;
                                        CommonUtils.debug(TAG, "应答超时");
                                    }
                                    if (WaitOrder != order)
                                    {
                                        bundle1.putInt("RESULT", MsgID.MSG_ACK_TIMEOUT);
                                        CallOrderCalss callOrderCalss = new CallOrderCalss();
                                        if((order==MsgID.CALLORDER_DRIVER_COMPLETE)||(order==MsgID.CALLORDER_DRIVER_CANCEL)||(order==MsgID.CALLORDER_DRIVER_COMFIRE))
                                        {
                                            bundle1.putString("MSG_TYPE","ACK_ORDER");
                                            callOrderCalss.id = WaitOrderID;
                                            sendDataToMenu(callOrderCalss, bundle1);
                                        }
                                        else
                                        {
                                            bundle1.putString("MSG_TYPE","ACK");
                                            sendDataToMenu(callOrderCalss, bundle1);
                                        }
                                    }

                                }
                                else
                                {
                                    // The write threw, for example with no session. This is
                                    // reported as MSG_ACK_NET_ERR and counted as an error.
                                    bundle1.putInt("RESULT", MsgID.MSG_ACK_NET_ERR);
                                    CallOrderCalss callOrderCalss = new CallOrderCalss();
                                    if((order==MsgID.CALLORDER_DRIVER_COMPLETE)||(order==MsgID.CALLORDER_DRIVER_CANCEL)||(order==MsgID.CALLORDER_DRIVER_COMFIRE))
                                    {
                                        bundle1.putString("MSG_TYPE","ACK_ORDER");
                                        callOrderCalss.id = WaitOrderID;
                                        sendDataToMenu(callOrderCalss, bundle1);
                                    }
                                    else
                                    {
                                        bundle1.putString("MSG_TYPE","ACK");
                                        sendDataToMenu(callOrderCalss, bundle1);
                                    }
                                    SendErrCnt++;
                                }
                            }
                            else
                            {
                                // Sends that need no ACK report only a failed write.
                                CommonUtils.debug(TAG,  "不需要应答");
                                if (!MinaClientSend(bag))
                                {
                                    bundle1.putInt("RESULT", MsgID.MSG_ACK_NET_ERR);
                                    CallOrderCalss callOrderCalss = new CallOrderCalss();
                                    if((order==MsgID.CALLORDER_DRIVER_COMPLETE)||(order==MsgID.CALLORDER_DRIVER_CANCEL)||(order==MsgID.CALLORDER_DRIVER_COMFIRE))
                                    {
                                        bundle1.putString("MSG_TYPE","ACK_ORDER");
                                        callOrderCalss.id = WaitOrderID;
                                        sendDataToMenu(callOrderCalss, bundle1);
                                    }
                                    else
                                    {
                                        bundle1.putString("MSG_TYPE","ACK");
                                        sendDataToMenu(callOrderCalss, bundle1);
                                    }
                                    SendErrCnt++;
                                }
                            }
                        }
                    }
                };
                // Wakes any getHandler caller waiting for the handler to exist.
                mSync.notifyAll();
            }
            // Handles queued requests here until exit posts a quit.
            Looper.loop();
        }

        /**
         * Waits on mSync until run has created the handler, so a caller that arrives early does
         * not get null.
         */
        public Handler getHandler()
        {
            synchronized(mSync)
            {
                if (mHandler == null)
                    try {
                        mSync.wait();
                    }
                    catch (InterruptedException e)
                    {
                    }
                return mHandler;
            }
        }

        /**
         * The quit is posted behind the requests already queued, so those are sent before the
         * looper stops.
         */
        public void exit()
        {
            getHandler().post(new Runnable() {
                @Override
                public void run()
                {
                    Looper.myLooper().quit();
                }
            });
        }
    }


    /**
     * In-process binder that hands out this service instance; onBind returns MyBinder instead.
     */
    public class MsgBinder extends Binder
    {
        public SocketService getService() {
            return SocketService.this;
        }
    }
}
