/*
 * Drives the taxi driver's order tab: a list of incoming call orders with per-row countdown rings,
 * a popup for order details, and a map panel for the order the driver has taken. The parent screen
 * pushes work in through public methods such as AddNewCallOrderInfo, ShowFinalCallOrder,
 * PasengerGetIn and refreshMapLocation. Driver actions travel back as messages on parentHandler. A
 * background thread posts a tick to mHandler about once a second; the tick and every other
 * mHandler message run on the main thread, and listItem, the list's backing data, is changed only
 * there. newInstance hands back the single instance stored in mTab from onCreate until onDestroy.
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.ArrayList;
import java.util.HashMap;

import www.wushenginfo.com.taxidriver95128.DataProcess.CallOrderData;
import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.Views.RoundImageView;
import www.wushenginfo.com.taxidriver95128.Views.RoundProgressBar;
import www.wushenginfo.com.taxidriver95128.Views.SoundPlayCtrl;
import www.wushenginfo.com.taxidriver95128.Views.WhewView;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.CoordinateConvert;
import www.wushenginfo.com.taxidriver95128.utils.Entity.CallOrderCalss;
import www.wushenginfo.com.taxidriver95128.utils.Entity.MsgID;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;

/**
 * The suppression covers the extra constructor that takes a Handler and Context, which the
 * framework's fragment re-creation never calls.
 */
@SuppressLint("ValidFragment")
public class MainTab02 extends Fragment implements View.OnClickListener {
    /**
     * Log tag shared by every Log and CommonUtils.debug call in this fragment.
     */
    private final String TAG = "MainTab02";
    private final String PROGRESS = "PROGRESS";
    private final String TABLE_NAME = "PayIMG";
    /**
     * Local message ids handled by mHandler's switch; they share that switch with the timer tick
     * (1) and MsgID's picture-download ids, so they must stay distinct from those.
     */
    private final int ORDER_DRIVER_COMPLETE = 0x02;
    private final int ORDER_PASENGER_GETOUT = 0x03;
    private final int LOOK_MORE_ORDER = 0x04;
    /**
     * Declared next to the other local ids, but no mHandler case handles this one.
     */
    private final int ORDER_NAVI_PASENGER = 0x05;
    private final int ORDER_PASENGER_GETIN = 0x06;

    // 地图相关
    MapView mMapView = null;

    /**
     * Application object, set in onCreateView; supplies the user info, the shared MediaPlayer and
     * the fallback menu handler and context.
     */
    private mApplication application;
    /**
     * Holds the current and booked call order and the driver's last known LatLng; most map and
     * button logic reads the current order from it.
     */
    private UserInfo mUserInfo;                        // 个人信息

    /**
     * Panels switched between the waiting/list view and the taken-order view; FL_orderMap's
     * visibility gates location updates in refreshMapLocation.
     */
    private FrameLayout FL_more_order, FL_BtnBottom, FL_pasenger, FL_curLocation, FL_roadCondition;
    private LinearLayout FL_orderMap;
    /**
     * Bottom action buttons: Getin confirms pickup, GetPay confirms arrival, Complete confirms
     * payment; each opens a confirm dialog that replies to mHandler.
     */
    private Button Btn_Bottom_GetPay, Btn_Bottom_Getin, Btn_Bottom_Complete;
    private ImageView IV_pasenger_call, IV_roadCondition, IV_curLocation;
    private TextView TV_pasenger_name, TV_pasenger_addr, TV_pasenger_addr_d, TV_passenger_end_addr, TV_passenger_end_addr_d;
    private RoundImageView RIV_pic;

    /**
     * Address rows for pickup (s) and destination (e); only one is shown at a time, picked by the
     * current order's status.
     */
    private View ll_s_addr, ll_e_addr;

    /**
     * Navigation button; its click sends the BD-09 target of the current order stage to the
     * parent.
     */
    private View fl_Navi;

    /**
     * 百度地图
     */
    BaiduMap mBaiduMap = null;
    /**
     * Stays true until refreshMapLocation accepts its first fix, which triggers a one-time
     * recentering. volatile because location callbacks and UI code both read it.
     */
    private volatile boolean isFristLocation = true;
    /**
     * Starts as an empty BDLocation and is replaced by each fix that refreshMapLocation accepts.
     */
    private BDLocation CurLocation = new BDLocation();

    // UI相关
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;

    /**
     * Car icon used for the driver's own position in every location configuration.
     */
    private BitmapDescriptor mCurrentMarker;

    /**
     * Single live instance that newInstance reuses; set in onCreate, cleared in onDestroy only if
     * it still points to this object.
     */
    public static MainTab02 mTab;
    /**
     * Order detail popup; its contents are replaced per order with setOrderInfo before each
     * showPopupWindow.
     */
    private CallorderPopup popup;

    /**
     * Animated waiting indicator, shown while no order has been taken.
     */
    private WhewView wv_waitOrder;
    private View fl_waitOrder;

    /**
     * Set back to true whenever a new order is added; nothing shown here reads it.
     */
    private boolean isTisk = true;

    /**
     * Main-thread handler created in onCreateView; receives the timer tick, dialog answers and
     * picture download results.
     */
    private Handler mHandler;

    private MyAdapter mAdapter;
    /**
     * Backing data for the order list; each map holds the keys written by putOrderDataToMap,
     * newest order at index 0.
     */
    private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    private ListView listView_orderList;
    /**
     * Copied from listItem's size when orders are removed or the list is shown.
     */
    private int lastOrderSize = 0;

    /**
     * Given by the two-argument constructor, or taken from the application's menu context in
     * onCreateView when absent; used for dialogs and sound.
     */
    private Context mContext;

    /* ########################0 定时更新列表############################ */
    private volatile boolean isRunning;
    private Thread TimerThread;
    /* ########################定时更新列表############################ */

    private BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener;

    /**
     * Shared player obtained from the application; released and cleared in onDestroy.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Upper-layer handler that receives every order action this fragment reports; falls back to
     * the application's menu handler.
     */
    private Handler parentHandler;

    private SoundPlayCtrl mSoundPlayCtrl;
    private View view_orderSound;
    private ImageView iv_orderSound;

    /**
     * Set true once a taken order has been shown on the map, false again in onDestroy.
     */
    private boolean mapShowFlag = false;         // 地图显示状态，
    /**
     * Mirrors whether the traffic layer is on; starts true because BaiduMapInit enables traffic.
     */
    private boolean roadConditionFlag = true;   // 路况标记

    /**
     * While an instance that has reached onCreate is not yet destroyed, the static mTab is returned
     * and the bundle is ignored. Only a call that builds a new instance sets arguments.
     */
    public static MainTab02 newInstance(Bundle bundle) {
        // Only the freshly created instance gets the bundle; a reused instance keeps whatever
        // arguments it already has.
        MainTab02 MainTab_Two;
        if (mTab == null) {
            MainTab_Two = new MainTab02();
            MainTab_Two.setArguments(bundle);
        } else {
            MainTab_Two = mTab;
        }
        return MainTab_Two;
    }

    public MainTab02() {
    }

    /**
     * Dependencies passed here survive only while this instance lives; a fragment re-created by
     * the framework uses the no-argument constructor and picks them up from the application in
     * onCreateView.
     */
    public MainTab02(Handler handler, Context context) {
        Log.i(TAG, "handler null:" + ((handler == null) ? "true" : "false")
                + " context null:" + ((context == null) ? "true" : "false"));
        this.parentHandler = handler;
        this.mContext = context;
        Log.i(TAG, "parentHandler null:" + ((parentHandler == null) ? "true" : "false")
                + " mContext null:" + ((mContext == null) ? "true" : "false"));
    }

    /**
     * Starts the one-second tick thread here, before the view exists, so ThreadShow checks
     * mHandler for null until onCreateView assigns it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saving this instance makes newInstance return it until onDestroy.
        mTab = this;

        /* ########################0 定时更新列表############################ */
        TimerThread = new Thread(new ThreadShow());
        isRunning = true;
        TimerThread.start();
        /* ########################定时更新列表############################ */
    }

    /**
     * Builds the whole UI: inflates the layout, wires click listeners, sets up the map, then shows
     * either the taken order's panel or the waiting view depending on whether the current order id
     * is non-zero. mHandler is created near the end, so no message can reach it before then.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "parentHandler null:" + ((parentHandler == null) ? "true" : "false")
                + " mContext null:" + ((mContext == null) ? "true" : "false"));
        // The map SDK must be initialized with the application context before the layout holding
        // the MapView is inflated.
        SDKInitializer.initialize(getActivity().getApplicationContext());

        /* 使用LayoutInflater导入布局 */
        View v = inflater.inflate(R.layout.main_tab_02, container, false);

        application = (mApplication) getActivity().getApplication();
        mUserInfo = application.getUserInfo();

        // Fall back to the application's menu context and handler when the constructor did not
        // supply them, as on framework re-creation.
        if (mContext == null) {
            mContext = application.getMenuContext();
        }

        if (parentHandler == null) {
            parentHandler = application.getMenuHandler();
        }

        /* 初始化 Popup Window */
        popup = new CallorderPopup(getActivity(), parentHandler, mHandler, LOOK_MORE_ORDER, new CallOrderCalss(),
                StaticData.MAX_TIME, "0", "0");

        // Looks up the order map container, the passenger panel, the more-orders and location
        // frames, and the bottom buttons from the inflated layout.
        FL_orderMap = (LinearLayout) v.findViewById(R.id.order_detail_map_fl);
        FL_pasenger = (FrameLayout) v.findViewById(R.id.order_detail_pasenger_fl);
        FL_more_order = (FrameLayout) v.findViewById(R.id.more_order_fl);
        FL_curLocation = (FrameLayout) v.findViewById(R.id.order_detail_curloc);
        FL_BtnBottom = (FrameLayout) v.findViewById(R.id.order_detail_bottom);
        Btn_Bottom_Getin = (Button) v.findViewById(R.id.order_detail_bottom_btn);
        Btn_Bottom_GetPay = (Button) v.findViewById(R.id.order_detail_bottom_btn_pay);
        Btn_Bottom_Complete = (Button) v.findViewById(R.id.order_detail_bottom_btn1);
        TV_pasenger_name = (TextView) v.findViewById(R.id.order_detail_pasenger_name);

        ll_s_addr = v.findViewById(R.id.ll_s_addr);
        TV_pasenger_addr = (TextView) v.findViewById(R.id.order_detail_pasenger_addr); // 记录客户上车点信息
        TV_pasenger_addr_d = (TextView) v.findViewById(R.id.order_detail_pasenger_addr_d);

        ll_e_addr = v.findViewById(R.id.ll_e_addr);
        TV_passenger_end_addr = (TextView) v.findViewById(R.id.order_detail_end_addr); //目的地地址
        TV_passenger_end_addr_d = (TextView) v.findViewById(R.id.order_detail_end_addr_d); //目的地地址

        IV_pasenger_call = (ImageView) v.findViewById(R.id.order_detail_pasenger_call);
        RIV_pic = (RoundImageView) v.findViewById(R.id.order_detail_pasenger_pic);

        FL_roadCondition = (FrameLayout) v.findViewById(R.id.Map_RoadCondition);
        IV_roadCondition = (ImageView) v.findViewById(R.id.Map_iv_roadCondition);

        IV_curLocation = (ImageView) v.findViewById(R.id.order_detail_curloc_iv);
        fl_Navi = v.findViewById(R.id.fl_navi);

        fl_waitOrder = v.findViewById(R.id.fl_waitOrder);
        wv_waitOrder = (WhewView) v.findViewById(R.id.wv_waitOrder);
        // The waiting animation starts at once; it is only shown when fl_waitOrder is visible.
        wv_waitOrder.start();

        view_orderSound = v.findViewById(R.id.ll_order_sound);
        iv_orderSound = (ImageView) v.findViewById(R.id.iv_order_sound);
        // The MediaPlayer belongs to the application; SoundPlayCtrl plays order audio through it
        // inside view_orderSound.
        mMediaPlayer = application.getMediaPlayer();        // 获取MediaPlayer实例
        mSoundPlayCtrl = new SoundPlayCtrl(mContext, mMediaPlayer, view_orderSound, iv_orderSound, "");      // 声音播放控件

        FL_curLocation.setOnClickListener(this);
        fl_Navi.setOnClickListener(this);
        Btn_Bottom_Getin.setOnClickListener(this);
        Btn_Bottom_GetPay.setOnClickListener(this);
        Btn_Bottom_Complete.setOnClickListener(this);
        IV_pasenger_call.setOnClickListener(this);
        RIV_pic.setOnClickListener(this);

        listView_orderList = (ListView) v.findViewById(R.id.listView_orderList);
        // The adapter reads listItem directly through getData, so any change to listItem needs
        // notifyDataSetChanged to show.
        mAdapter = new MyAdapter(v.getContext());
        listView_orderList.setAdapter(mAdapter);

        /* 初始化BaiduMap */
        BaiduMapInit(v);

        /* 界面显示 客户信息和订单列表 */
        if ((mUserInfo != null) && (mUserInfo.getCurCallOrder().id != 0)) {
            // 客户信息显示
            Log.i(TAG, "order info show");

            // Button layout by status: passenger aboard shows navigation and the arrival button;
            // passenger out hides navigation and both buttons; any other status shows navigation
            // and the pickup button.
            if (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_GETIN) {
                fl_Navi.setVisibility(View.VISIBLE);
                Btn_Bottom_Getin.setVisibility(View.GONE);
                Btn_Bottom_GetPay.setVisibility(View.VISIBLE);
            } else if (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_GETOUT) {
                fl_Navi.setVisibility(View.GONE);
                Btn_Bottom_Getin.setVisibility(View.GONE);
                Btn_Bottom_GetPay.setVisibility(View.GONE);
            } else {
                fl_Navi.setVisibility(View.VISIBLE);
                Btn_Bottom_Getin.setVisibility(View.VISIBLE);
                Btn_Bottom_GetPay.setVisibility(View.GONE);
            }

            FL_pasenger.setVisibility(View.VISIBLE);
            FL_BtnBottom.setVisibility(View.VISIBLE);
            fl_waitOrder.setVisibility(View.GONE);

            TV_pasenger_name.setText(mUserInfo.getCurCallOrder().name);
            // For type 3 orders the address field is passed to the sound control as its URL and
            // both address rows are hidden.
            if (mUserInfo.getCurCallOrder().type == 3) {
                view_orderSound.setVisibility(View.VISIBLE);
                ll_s_addr.setVisibility(View.GONE);
                ll_e_addr.setVisibility(View.GONE);

                if (mSoundPlayCtrl != null) mSoundPlayCtrl.setSoundUrl(mUserInfo.getCurCallOrder().address);
            } else {
                view_orderSound.setVisibility(View.GONE);

                // Once the passenger is aboard only the destination row is useful; before that
                // only the pickup row is shown.
                if(mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_GETIN) {
                    ll_s_addr.setVisibility(View.GONE);
                    ll_e_addr.setVisibility(View.VISIBLE);
                } else {
                    ll_s_addr.setVisibility(View.VISIBLE);
                    ll_e_addr.setVisibility(View.GONE);
                }

                // divAddress splits an address; its first part fills the main text and its second
                // the detail text, so it must return at least two elements.
                String[] sAddr = CommonUtils.divAddress(mUserInfo.getCurCallOrder().address);
                TV_pasenger_addr.setText(sAddr[0]);
                TV_pasenger_addr_d.setText(sAddr[1]);

                String[] eAddr = CommonUtils.divAddress(mUserInfo.getCurCallOrder().desAddress);
                TV_passenger_end_addr.setText(eAddr[0]);
                TV_passenger_end_addr_d.setText(eAddr[1]);
            }

            // The order list is hidden while a taken order is on screen.
            if (listView_orderList.getVisibility() == View.VISIBLE) {
                listView_orderList.setVisibility(View.GONE);
            }

            // 在地图上显示客户位置
            SetPassengerPosition(mUserInfo.getCurCallOrder().longitude, mUserInfo.getCurCallOrder().latitude, true);

        } else {
            // 订单列表显示
            FL_more_order.setVisibility(View.VISIBLE);
            FL_pasenger.setVisibility(View.GONE);
            FL_BtnBottom.setVisibility(View.GONE);
            fl_waitOrder.setVisibility(View.VISIBLE);
        }

        // ListView监听事件
        listView_orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "您点击了listView行号为" + position);
                HashMap<String, Object> item = listItem.get(position);
                Message mmg = new Message();

                String log_order;
                Bundle bundle = new Bundle();
                // The map stores STATUS and TYPE as Byte and ID and PROGRESS as Integer; these
                // casts throw ClassCastException if putOrderDataToMap ever stores another type.
                byte status = (Byte) item.get("STATUS");
                bundle.putByte("STATUS", status);
                bundle.putInt("ID", (Integer) item.get("ID"));
                bundle.putByte("TYPE", (Byte) item.get("TYPE"));
                bundle.putString("TIME", (String) item.get("TIME"));
                bundle.putString("BOOKTIME", (String) item.get("BOOKTIME"));
                bundle.putString("GETINTIME", (String) item.get("GETINTIME"));
                bundle.putString("COMPLETETIME", (String) item.get("COMPLETETIME"));
                bundle.putString("PHONE", (String) item.get("PHONE"));
                bundle.putString("ADDRESS", (String) item.get("ADDRESS"));
                bundle.putString("LONGITUDE", (String) item.get("LONGITUDE"));
                bundle.putString("LATITUDE", (String) item.get("LATITUDE"));
                bundle.putString("DES_ADDRESS", (String) item.get("DES_ADDRESS"));
                bundle.putString("DES_LAT", (String) item.get("DES_LAT"));
                bundle.putString("DES_LNG", (String) item.get("DES_LNG"));

                // Used only for the debug log; the popup gets its own copy of the order built from
                // the same bundle below.
                log_order = CallOrderData.getOrderInfo(CallOrderData.getOrderDataFromBundle(bundle));
                CommonUtils.debug(TAG, "order:" + log_order);
                // 显示订单信息
                LatLng startLatLng = mUserInfo.getLatLng();
                // 尚未定位时不带起点坐标
                String startLng = (startLatLng == null) ? "" : startLatLng.longitude + "";
                // Until a location is known, both start coordinates are empty strings.
                String startLat = (startLatLng == null) ? "" : startLatLng.latitude + "";
                // Remaining time is the type's limit minus ticks already counted: types 1 and 3
                // count to 42, so a row at PROGRESS 10 opens with 32 left; types 0 and 2 use
                // StaticData.MAX_TIME. Other types keep the popup's earlier contents and still
                // show it.
                switch ((Byte) item.get("TYPE")) {
                    case 0:
                    case 2:
                        popup.setOrderInfo(parentHandler, mHandler, LOOK_MORE_ORDER,
                                CallOrderData.getOrderDataFromBundle(bundle), StaticData.MAX_TIME - (Integer) item.get("PROGRESS"),
                                startLng,
                                startLat);
                        break;
                    case 1:
                    case 3:
                        popup.setOrderInfo(parentHandler, mHandler, LOOK_MORE_ORDER,
                                CallOrderData.getOrderDataFromBundle(bundle), 42 - (Integer) item.get("PROGRESS"),
                                startLng,
                                startLat);
                        break;
                    default:
                        break;
                }
                // The popup is anchored to the activity's title_setting view, so that view must
                // exist in the host activity's layout.
                popup.showPopupWindow(getActivity().findViewById(R.id.title_setting));
            }
        });

        // Created without a Looper argument on the main thread, so every message, including the
        // worker thread's ticks, is handled on the main thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String log;
                // Read before the switch because the money and picture-result cases need the
                // sender's data.
                Bundle recvBundle = msg.getData();
                super.handleMessage(msg);
                // Set when any row is still counting; the adapter is refreshed only then.
                boolean refreshEn = false;
                // Indices of expired rows, collected first so listItem is not changed while it is
                // being scanned.
                ArrayList<Integer> list = new ArrayList<Integer>();
                switch (msg.what) {
                    /* ########################1 定时更新列表############################ */
                    case 1:
                        int p;
                        if (!(listItem.isEmpty())) {
                            for (int i = 0; i < listItem.size(); i++) {
                                p = (Integer) (listItem.get(i).get("PROGRESS"));
                                byte status = (Byte) (listItem.get(i).get("STATUS"));
                                byte type = (Byte) (listItem.get(i).get("TYPE"));
                                if ((status == MsgID.CALLORDER_STATUS_DOWN) || (status == MsgID.CALLORDER_STATUS_UP)) {
                                    Log.i(TAG, "list:" + i + " Progress:" + p);
                                    if ((type == 1) || (type == 3)) {
                                        if (p >= 42) {
                                            list.add(i);
                                        } else {
                                            listItem.get(i).put("PROGRESS", p + 1);
                                        }
                                    } else {
                                        // Types 0, 2 and any other type share the
                                        // StaticData.MAX_TIME limit.
                                        if (p >= StaticData.MAX_TIME) {
                                            list.add(i);
                                        } else {
                                            listItem.get(i).put("PROGRESS", p + 1);
                                        }
                                    }
                                    refreshEn = true;
                                }
                            }
                            if (!(list.isEmpty())) {
                                // Removes from the highest index down so the indices still to be
                                // removed keep pointing at the same rows.
                                for (int i = list.size() - 1; i >= 0; i--) {
                                    Log.i(TAG, "remove:" + list.get(i));
                                    byte type = (Byte) listItem.get(list.get(i)).get("TYPE");
                                    // 删除项目
                                    if (type == 2) {
                                        // 本地单超时，回复超时消息
                                        CommonUtils.debug(TAG, "send unAccess operation.");
                                        Message mmsg = new Message();
                                        Bundle bundle = new Bundle();
                                        mmsg.what = MsgID.CALLORDER_DRIVER_COMFIRE;
                                        bundle.putByte("TYPE", type);
                                        bundle.putInt("ID", (Integer) (listItem.get(list.get(i)).get("ID")));
                                        bundle.putByte("OPERATE", (byte) 0);
                                        mmsg.setData(bundle);
                                        parentHandler.sendMessage(mmsg);
                                    }
                                    // Removes by map equality, so it drops the first row whose
                                    // contents equal the expired one.
                                    listItem.remove(listItem.get(list.get(i)));
                                    lastOrderSize = listItem.size();
                                }
                            }
                            if (refreshEn) {
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty list is hidden on each tick.
                            if (listView_orderList.getVisibility() != View.GONE) {
                                listView_orderList.setVisibility(View.GONE);
                            }
                        }
                        break;
                    /* ########################定时更新列表############################ */
                    case ORDER_DRIVER_COMPLETE:     // 订单完成，订单列表界面显示成立。
                        Message msg1 = new Message();
                        Bundle bundle = new Bundle();
                        msg1.what = MsgID.CALLORDER_DRIVER_COMPLETE;
                        log = CallOrderData.getOrderInfo(mUserInfo.getCurCallOrder());
                        CommonUtils.debug(TAG, "comp cur1:" + log);
                        log = CallOrderData.getOrderInfo(mUserInfo.getCurBookCallOrder());
                        CommonUtils.debug(TAG, "comp book1:" + log);
                        bundle.putInt("ID", mUserInfo.getCurCallOrder().id);
                        msg1.setData(bundle);
                        parentHandler.sendMessage(msg1);
                        break;
                    // Expects the fare text under key result in the incoming bundle; it is sent as
                    // MONEY.
                    case ORDER_PASENGER_GETOUT:
                        // 输入金额后，将下车信息和金额发给上层
                        msg1 = new Message();
                        bundle = new Bundle();
                        // Pickup and drop-off share the parent message CALLORDER_PASENGER_GETIN;
                        // GETINOUT 1 marks drop-off here, 0 marks pickup in ORDER_PASENGER_GETIN.
                        msg1.what = MsgID.CALLORDER_PASENGER_GETIN;
                        bundle.putInt("ID", mUserInfo.getCurCallOrder().id);
                        bundle.putInt("GETINOUT", 1);
                        bundle.putString("MONEY", recvBundle.getString("result"));
                        log = recvBundle.getString("result");
                        CommonUtils.debug(TAG, "input money:" + log);
                        msg1.setData(bundle);
                        parentHandler.sendMessage(msg1);
                        break;
                    // Sent by the popup and by AddNewCallOrderInfo; reveals the order list if
                    // hidden and records its size.
                    case LOOK_MORE_ORDER:        // 界面显示，场景互换 展示订单列表
                        Log.i(TAG, "Look more order!");
                        /* 界面更新：显示更多订单 */
                        if (listView_orderList.getVisibility() == View.GONE) {
                            listView_orderList.setVisibility(View.VISIBLE);
                        }
                        lastOrderSize = listItem.size();
                        break;
                    case ORDER_PASENGER_GETIN:  // 乘客上车，将上车信息发给上层
                        Message msg2 = new Message();
                        Bundle bundle1 = new Bundle();
                        msg2.what = MsgID.CALLORDER_PASENGER_GETIN;
                        bundle1.putInt("ID", mUserInfo.getCurCallOrder().id);
                        bundle1.putInt("GETINOUT", 0);
                        msg2.setData(bundle1);
                        parentHandler.sendMessage(msg2);
                        break;
                    // Requests the current passenger's head picture by phone number; the reply
                    // comes back to this handler as DOWNLOAD_PASSENGER_PIC_RESULT.
                    case MsgID.DOWNLOAD_PASSENGER_PIC:      // 客户图像下载
                        CommonUtils.getBmpFromServer(mContext, mUserInfo, mHandler, MsgID.DOWNLOAD_PASSENGER_PIC_RESULT,
                                "http://loginweb.company.example/Image/HeadImageServer",
                                mUserInfo.getCurCallOrder().phoneNum, "0");
                        break;
                    case MsgID.DOWNLOAD_PASSENGER_PIC_RESULT:
                        // A non-zero RESULT with bytes in VALUE shows the decoded picture; a
                        // non-zero RESULT without bytes leaves the picture unchanged; zero shows
                        // the default picture.
                        int result = recvBundle.getInt("RESULT");
                        if (result != 0) {
                            byte[] value = recvBundle.getByteArray("VALUE");
                            if (value != null) {
                                Bitmap bmp = BitmapFactory.decodeByteArray(value, 0, value.length, null);
                                RIV_pic.setImageBitmap(bmp);
                            }
                        } else {
                            RIV_pic.setImageResource(R.mipmap.paspic);
                            CommonUtils.debug(TAG, "download passenger pic fail");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        Log.i(TAG, "OnCreate");
        return v;
    }

    /**
     * 按钮监听
     */
    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id; the passenger actions open confirm dialogs whose answers
        // arrive later on mHandler, and navigation goes straight to the parent.
        switch (v.getId()) {
            // Tapping the passenger picture recenters the map on the pickup point, converted from
            // GCJ-02 to BD-09, keeping the current zoom. Non-empty text that is not a number makes
            // Double.valueOf throw NumberFormatException.
            case R.id.order_detail_pasenger_pic:
                if (!(mUserInfo.getCurCallOrder().longitude.equals(""))
                        && !(mUserInfo.getCurCallOrder().latitude.equals(""))) {
                    double lat1 = Double.valueOf(mUserInfo.getCurCallOrder().latitude);
                    double lng1 = Double.valueOf(mUserInfo.getCurCallOrder().longitude);
                    double[] latlng1 = CoordinateConvert.gcj2BD09(lat1, lng1);
                    float zoomLevel = mBaiduMap.getMapStatus().zoom;
                    center2myLoc(latlng1[0], latlng1[1], zoomLevel);
                }
                break;
            case R.id.order_detail_pasenger_call:
                // The dialog gets parentHandler, the id CALL_PHONE_NUM and the phone number in the
                // bundle, so the parent places the call.
                Bundle bundle = new Bundle();
                bundle.putString("PHONE", mUserInfo.getCurCallOrder().phoneNum);
                CommonUtils.MsgShow(mContext, parentHandler, getResources().getString(R.string.popup_tile_normal),
                        "联系乘客：" + mUserInfo.getCurCallOrder().phoneNum,
                        MsgID.CALL_PHONE_NUM, "拨打", 0, "返回", bundle, true);
                break;
            // The dialog's id ORDER_PASENGER_GETIN makes mHandler forward the pickup report with
            // GETINOUT 0.
            case R.id.order_detail_bottom_btn:     // 乘客上车
                CommonUtils.MsgShow(mContext, mHandler, getResources().getString(R.string.popup_tile_normal),
                        ORDER_PASENGER_GETIN, "确认乘客已上车？", StaticData.POPUP_STYLE.YESNO, "", true);
                break;
            // Arrival and payment confirmations both carry ORDER_DRIVER_COMPLETE, so either leads
            // to the same completion message to the parent.
            case R.id.order_detail_bottom_btn_pay:
                CommonUtils.MsgShow(mContext, mHandler, mContext.getResources().getString(R.string.popup_tile_normal),
                        "确认乘客已到达目的地？", ORDER_DRIVER_COMPLETE, "确定", 0, "点错了", null,
                        true);
                break;
            case R.id.order_detail_bottom_btn1:
                CommonUtils.MsgShow(mContext, mHandler, getResources().getString(R.string.popup_tile_normal),
                        ORDER_DRIVER_COMPLETE, "确认已收到钱了吗？", StaticData.POPUP_STYLE.YESNO, "", true);
                break;
            // Recenters on the last accepted fix, then flips the mode: FOLLOWING becomes NORMAL
            // and NORMAL becomes FOLLOWING; COMPASS also falls back to NORMAL. The icon is changed
            // to match.
            case R.id.order_detail_curloc:  // 回到当前位置并切换定位模式
                if (CurLocation != null) {
                    float zoomLevel = mBaiduMap.getMapStatus().zoom;
                    center2myLoc(CurLocation.getLatitude(), CurLocation.getLongitude(), zoomLevel);
                }

                switch (mCurrentMode) {
                    case NORMAL:
                        mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
                        setLocationMode(MyLocationConfiguration.LocationMode.FOLLOWING);
                        IV_curLocation.setImageResource(R.mipmap.ico_curloc1);
                        break;
                    case FOLLOWING:
                        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
                        setLocationMode(MyLocationConfiguration.LocationMode.NORMAL);
                        IV_curLocation.setImageResource(R.mipmap.ico_navi1);
                        break;
                    case COMPASS:
                        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
                        setLocationMode(MyLocationConfiguration.LocationMode.NORMAL);
                        IV_curLocation.setImageResource(R.mipmap.ico_navi1);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.fl_navi:  // 地图导航
                LatLng endLatLng;
                // While the order is accepted (ACCESS) the target is the pickup point; in any
                // other status it is the destination.
                if (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_ACCESS) {
                    // 导航到客户那里
                    if ((mUserInfo.getCurCallOrder().longitude.equals(""))
                            || (mUserInfo.getCurCallOrder().latitude.equals(""))) {
                        // Missing pickup coordinates end the click silently, while missing
                        // destination coordinates show a notice first.
                        break;
                    }

                    double lat = Double.valueOf(mUserInfo.getCurCallOrder().latitude);
                    double lng = Double.valueOf(mUserInfo.getCurCallOrder().longitude);
                    // Order coordinates are stored as GCJ-02 text; the map and the parent's
                    // navigation expect BD-09, returned as [latitude, longitude].
                    double[] latlng = CoordinateConvert.gcj2BD09(lat, lng);
                    endLatLng = new LatLng(latlng[0], latlng[1]);
                } else {
                    // 导航到目的地那里
                    if ((mUserInfo.getCurCallOrder().desLng.equals(""))
                            || (mUserInfo.getCurCallOrder().desLat.equals(""))) {
                        CommonUtils.MsgShow(mContext, null, getResources().getString(R.string.popup_tile_normal)
                                , 0, "目的地信息不明确，无法进行导航！", StaticData.POPUP_STYLE.NOLY_YES, "", true);
                        break;
                    }

                    double lat = Double.valueOf(mUserInfo.getCurCallOrder().desLat);
                    double lng = Double.valueOf(mUserInfo.getCurCallOrder().desLng);
                    double[] latlng = CoordinateConvert.gcj2BD09(lat, lng);
                    endLatLng = new LatLng(latlng[0], latlng[1]);
                }
                // Message BAIDU_START_NAVI carries the BD-09 target and its address text.
                Message msg = new Message();
                msg.what = MsgID.BAIDU_START_NAVI;
                Bundle addrBundle = new Bundle();
                addrBundle.putParcelable("LOCATION", endLatLng);
                // The address text follows the same status choice as the coordinates.
                addrBundle.putString("ADDRESS", mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_ACCESS
                        ? mUserInfo.getCurCallOrder().address : mUserInfo.getCurCallOrder().desAddress);
                msg.setData(addrBundle);
                parentHandler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Gives the adapter the live list, not a copy.
     */
    private ArrayList<HashMap<String, Object>> getData() {
        return listItem;
    }

    /**
     * Adds or re-adds an order at the top of the list with its process value as the starting
     * PROGRESS; an order whose id is already listed is removed first, which restarts its
     * countdown. With show set it opens the popup with the remaining time, otherwise it asks
     * mHandler to reveal the list.
     */
    public void AddNewCallOrderInfo(CallOrderCalss order, boolean show) {
        String log_order;
        HashMap<String, Object> map = new HashMap<String, Object>();
        int line = SearchOrderList(order.id);
        if (line >= 0) {
            Log.i(TAG, "order:" + order.id + " 订单已存在，重置订单计时！");
            listItem.remove(line);
        } else {
            Log.i(TAG, "AddNewCallOrderInfo: " + listItem.size());
        }

        log_order = CallOrderData.getOrderInfo(order);
        CommonUtils.debug(TAG, "新下发订单：" + log_order);
        map = putOrderDataToMap(order);
        // Index 0 keeps the newest order at the top of the list.
        listItem.add(0, map);

        //显示订单信息
        if (show) {
            LatLng startLatLng = mUserInfo.getLatLng();
            if (startLatLng == null) {
                // Same limits as the list tap: 42 minus process for types 1 and 3,
                // StaticData.MAX_TIME minus process for 0 and 2. With process 40 on a type 3 order
                // the popup gets 2. Other types keep the popup's earlier contents.
                switch (order.type) {
                    case 1:
                    case 3:
                        popup.setOrderInfo(parentHandler, mHandler, LOOK_MORE_ORDER, order, 42 - order.process,
                                "", "");
                        break;
                    case 0:
                    case 2:
                        popup.setOrderInfo(parentHandler, mHandler, LOOK_MORE_ORDER, order, StaticData.MAX_TIME - order.process,
                                "", "");
                        break;
                }
            } else {
                switch (order.type) {
                    case 1:
                    case 3:
                        popup.setOrderInfo(parentHandler, mHandler, LOOK_MORE_ORDER, order, 42 - order.process,
                                startLatLng.longitude + "",
                                startLatLng.latitude + "");
                        break;
                    case 0:
                    case 2:
                        popup.setOrderInfo(parentHandler, mHandler, LOOK_MORE_ORDER, order, StaticData.MAX_TIME - order.process,
                                startLatLng.longitude + "",
                                startLatLng.latitude + "");
                        break;
                }
            }
            // Nothing here notifies the adapter; the next timer tick refreshes it if any row is
            // counting down.
            popup.showPopupWindow(getActivity().findViewById(R.id.title_setting));
        } else {
            // When no popup is shown, LOOK_MORE_ORDER shows the order list if it is hidden.
            mHandler.sendEmptyMessage(LOOK_MORE_ORDER);
        }

        /* 设置可以开始提示 */
        isTisk = true;
    }

    /**
     * 确定订单后，主界面的更新
     */
    public void ShowFinalCallOrder(CallOrderCalss order, boolean show) {
        // 客户信息显示
        Log.i(TAG, "ShowFinalCallOrder");
        if (popup != null) {
            /* 关闭订单详情 */
            if ((popup != null) && popup.isShowing()) {
                popup.closeDialog();
            }

            /* 移除列表项 */
            listItem.clear();
            mAdapter.notifyDataSetChanged();

            if (show) {                                             // 导航界面显示，在地图界面就不显示了。
                showBaiduMap(order);
            }

            // CurLocation holds no real fix until refreshMapLocation has accepted one, so only then
            // is the map centered on it.
            if (!isFristLocation) center2myLoc(CurLocation.getLatitude(), CurLocation.getLongitude(), 16);
            mapShowFlag = true;
        }
    }

    /** 取消订单界面更新 */
    public void RemoveCallOrderInfo(int orderid) {
        // Only an id present in the list triggers removal, and in that case the popup is closed
        // whatever order it shows.
        int index = SearchOrderList(orderid);
        if (index >= 0) {
            Log.i(TAG, "Remove Index:" + index);
            listItem.remove(listItem.get(index));
            mAdapter.notifyDataSetChanged();
            popup.closeDialog();
        }
    }

    /**
     * Empties the list and refreshes the adapter; the popup is left as it is.
     */
    public void RemoveAll() {
        listItem.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the screen to the waiting view and removes the map overlays.
     */
    public void CompleteOrder() {
        stopBaiduMap();
    }

    /**
     * Pickup done: shows the arrival button and the destination row, removes the passenger marker
     * and route, and tells the parent to start tracking.
     */
    public void PasengerGetIn() {

        Btn_Bottom_Getin.setVisibility(View.GONE);
        Btn_Bottom_GetPay.setVisibility(View.VISIBLE);
        ll_s_addr.setVisibility(View.GONE);
        ll_e_addr.setVisibility(View.VISIBLE);

        mBaiduMap.clear();

        if (parentHandler != null) {
            parentHandler.sendEmptyMessage(MsgID.START_TRARE);
        }
    }

    /**
     * Drop-off done: hides navigation and both action buttons, then triggers completion through
     * mHandler.
     */
    public void PassengerGetOut() {
        fl_Navi.setVisibility(View.GONE);
        Btn_Bottom_Getin.setVisibility(View.GONE);
        Btn_Bottom_GetPay.setVisibility(View.GONE);
        // ORDER_DRIVER_COMPLETE goes to this fragment's own handler. Its case there forwards message
        // CALLORDER_DRIVER_COMPLETE with the current order ID to the parent.
        mHandler.sendEmptyMessage(ORDER_DRIVER_COMPLETE);
    }

    /**
     * Only brings back the arrival button; other panels are left as they are.
     */
    public void reShowGetOut() {
        Btn_Bottom_GetPay.setVisibility(View.VISIBLE);
    }

    /**
     * Linear scan returning the index of the first row with the given id, or -1 when none matches
     * or the list is empty.
     */
    private int SearchOrderList(int order) {
        int id;
        int res = -1;
        int size = listItem.size();
        for (int i = 0; i < size; i++) {
            id = (Integer) listItem.get(i).get("ID");
            if (id == order) {
                res = i;
                break;
            }
        }
        CommonUtils.debug(TAG, "Search:" + order + " res:" + res);
        return res;
    }

    /**
     * Flattens an order into the map shape read by the adapter, the timer tick and the list tap;
     * ID, TYPE, STATUS and PROGRESS must box to the types those readers cast to.
     */
    private HashMap<String, Object> putOrderDataToMap(CallOrderCalss order) {
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("STATUS", order.status);
        map.put("ID", order.id);
        map.put("TYPE", order.type);
        map.put("TIME", order.time);
        map.put("BOOKTIME", order.bookTime);
        map.put("GETINTIME", order.getinTime);
        map.put("COMPLETETIME", order.completeTime);
        map.put("PHONE", order.phoneNum);
        map.put("ADDRESS", order.address);
        map.put("LONGITUDE", order.longitude);
        map.put("LATITUDE", order.latitude);
        map.put("NAME", order.name);
        map.put("DES_ADDRESS", order.desAddress);
        map.put("DES_LNG", order.desLng);
        map.put("DES_LAT", order.desLat);
        // PROGRESS starts at the order's process value and the timer adds one per tick.
        map.put("PROGRESS", order.process);
        return map;
    }

    /**
     * MapView needs its lifecycle calls forwarded from the fragment to resume and pause drawing.
     */
    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Releases map, player, popup and route search, and stops the timer thread. Clearing mTab lets
     * newInstance build a new fragment next time; the handler and context are dropped so nothing
     * outlives the fragment through them.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        // Releases the MediaPlayer obtained from the application in onCreateView; the application
        // then makes a new one for whoever asks next.
        mMediaPlayer.release();
        mMediaPlayer = null;
        application.setMediaPlayer(null);
        popup.release();
        isRunning = false;
        // Only clears the static reference if it still points to this instance, so a newer
        // instance stays registered.
        if (mTab == this) mTab = null;
        mSearch.destroy();
        parentHandler = null;
        mContext = null;
        mapShowFlag = false;
    }

    /**
     * 创建BaiduMap，进行功能初始化
     */
    private void BaiduMapInit(View view) {
        // Configures the map once per created view: no zoom buttons or rotation, compass, location
        // layer and traffic on, car marker, road-condition toggle, route search, and a first
        // center at zoom 16.
        mMapView = (MapView) view.findViewById(R.id.order_detail_map);
        mBaiduMap = mMapView.getMap();
        mMapView.getChildCount();

        mMapView.showZoomControls(false);
        UiSettings mUiSettings;
        // 设置地图参数
        mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setCompassEnabled(true);//设置指南针是否可用
        mUiSettings.setRotateGesturesEnabled(false); // 禁止手势旋转
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 打开实时路况图层
        mBaiduMap.setTrafficEnabled(true);

        //定位参数配置
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.car1);
        // Must run after mCurrentMarker is set, since the configuration takes that marker.
        setLocationMode(mCurrentMode);

        /* 设置路况的监听事件 */
        IV_roadCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!roadConditionFlag) {
                    roadConditionFlag = true;
                    IV_roadCondition.setImageResource(R.mipmap.road_condition_on1);
                    mBaiduMap.setTrafficEnabled(true);
                } else {
                    roadConditionFlag = false;
                    IV_roadCondition.setImageResource(R.mipmap.road_condition_off1);
                    mBaiduMap.setTrafficEnabled(false);
                }
            }
        });

        /* 设置监听事件 */
        onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {

            LatLng startLng;
            LatLng finishLng;

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {

            }
        };
        mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);

        // 初始化驾车规划
        initDrivingPlan();

        // 中心点到当前位置
        if ((mUserInfo != null) && (mUserInfo.getLatLng() != null)) {
            center2myLoc(mUserInfo.getLatLng().latitude, mUserInfo.getLatLng().longitude, 16);
        } else {
            // 没有当前位置时使用默认中心点
            center2myLoc(37, 113, 16);
        }
    }

    /**
     * 设置定位模式
     *
     * @param mode
     */
    private void setLocationMode(MyLocationConfiguration.LocationMode mode) {
        // The configuration always shows direction and uses the car marker; before BaiduMapInit
        // has run the call does nothing.
        if (mBaiduMap != null)
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mode, true, mCurrentMarker));
    }

    /*
     * 界面显示：在地图上显示出乘客和自己的位置，并且在界面上显示订单信息
     */
    private void showBaiduMap(CallOrderCalss order) {
        // Same button rules as onCreateView for pickup and other statuses; on passenger aboard it
        // also asks the parent to start tracking. In status GETOUT this method leaves the arrival
        // button visible.
        if (order.status == MsgID.CALLORDER_STATUS_GETIN) {
            fl_Navi.setVisibility(View.VISIBLE);
            Btn_Bottom_Getin.setVisibility(View.GONE);
            Btn_Bottom_GetPay.setVisibility(View.VISIBLE);

            if (parentHandler != null) {
                Log.i(TAG, "startTrace");
                parentHandler.sendEmptyMessage(MsgID.START_TRARE);
            }
        } else if (order.status == MsgID.CALLORDER_STATUS_GETOUT) {
            fl_Navi.setVisibility(View.GONE);
            Btn_Bottom_Getin.setVisibility(View.GONE);
            Btn_Bottom_GetPay.setVisibility(View.VISIBLE);
        } else {
            fl_Navi.setVisibility(View.VISIBLE);
            Btn_Bottom_Getin.setVisibility(View.VISIBLE);
            Btn_Bottom_GetPay.setVisibility(View.GONE);
        }

        FL_pasenger.setVisibility(View.VISIBLE);
        FL_BtnBottom.setVisibility(View.VISIBLE);
        fl_waitOrder.setVisibility(View.GONE);

        // An empty name shows a generic passenger label.
        if (order.name.equals("")) {
            TV_pasenger_name.setText("乘客");
        } else {
            TV_pasenger_name.setText(order.name);
        }

        if (order.type == 3) {
            view_orderSound.setVisibility(View.VISIBLE);
            ll_s_addr.setVisibility(View.GONE);
            ll_e_addr.setVisibility(View.GONE);

            if (mSoundPlayCtrl != null) mSoundPlayCtrl.setSoundUrl(order.address);
        } else {
            view_orderSound.setVisibility(View.GONE);
            ll_s_addr.setVisibility(View.VISIBLE);
            ll_e_addr.setVisibility(View.VISIBLE);
            // Row visibility follows the status of the user's current order rather than of the
            // argument, overriding the two lines just above.
            if(mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_GETIN) {
                ll_s_addr.setVisibility(View.GONE);
                ll_e_addr.setVisibility(View.VISIBLE);
            } else {
                ll_s_addr.setVisibility(View.VISIBLE);
                ll_e_addr.setVisibility(View.GONE);
            }

            String[] sAddr = CommonUtils.divAddress(order.address);
            TV_pasenger_addr.setText(sAddr[0]);
            TV_pasenger_addr_d.setText(sAddr[1]);

            String[] eAddr = CommonUtils.divAddress(order.desAddress);
            TV_passenger_end_addr.setText(eAddr[0]);
            TV_passenger_end_addr_d.setText(eAddr[1]);
        }

        if (listView_orderList.getVisibility() == View.VISIBLE) {
            listView_orderList.setVisibility(View.GONE);
        }

        // 在地图上显示客户位置
        SetPassengerPosition(order.longitude, order.latitude, true);
    }

    /**
     * Hides the order panels and navigation, shows the waiting view, and clears every overlay on
     * the map.
     */
    private void stopBaiduMap() {
        FL_pasenger.setVisibility(View.GONE);
        FL_BtnBottom.setVisibility(View.GONE);
        fl_Navi.setVisibility(View.GONE);
        fl_waitOrder.setVisibility(View.VISIBLE);
        mBaiduMap.clear();
    }

    /**
     * 订单界面更新
     */
    public void showMoreOrder() {
        // Only reveals the list; it does not refresh the adapter.
        if (listView_orderList.getVisibility() == View.GONE) {
            listView_orderList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 监听函数，更新当前位置，城市等定位信息
     */
    public void refreshMapLocation(BDLocation location) {
        // Fixes are used only while the map container is shown and the driver is signed on; others
        // are dropped without changing CurLocation.
        if ((FL_orderMap != null) && (FL_orderMap.getVisibility() != View.GONE) && mUserInfo.getSignOnOff()) {
            CurLocation = location;
            // The fix's radius and direction drive the accuracy circle and the car's heading on
            // the location layer.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            // 中心点到当前位置
            if (isFristLocation) {
                isFristLocation = false;

                if (mUserInfo.getCurCallOrder().status == MsgID.CALLORDER_STATUS_ACCESS) {
                    // For an accepted order a closer zoom is kept: zoom 18 stays 18, while zoom 12
                    // is raised to 16. Other statuses always use 16.
                    if (mBaiduMap.getMapStatus().zoom < 16) {
                        center2myLoc(mUserInfo.getLatLng().latitude, mUserInfo.getLatLng().longitude, 16);
                    } else {
                        center2myLoc(mUserInfo.getLatLng().latitude, mUserInfo.getLatLng().longitude,
                                mBaiduMap.getMapStatus().zoom);
                    }
                } else {
                    center2myLoc(mUserInfo.getLatLng().latitude, mUserInfo.getLatLng().longitude, 16);
                }
            }
        }
    }

    /**
     * Animates the camera to the point at the given zoom; the coordinates must already be BD-09.
     */
    private void center2myLoc(double latitude, double longtitude, float zoom) {

        LatLng ll = new LatLng(latitude, longtitude);
        MapStatusUpdateFactory.newLatLng(ll);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, zoom);
        mBaiduMap.animateMapStatus(u);
    }

    /**
     * Clears all overlays first, so empty coordinates still remove the old marker and route before
     * returning. Points outside China get no marker. For an accepted order it also requests the
     * driving route from the driver; with show set it fits both points on screen.
     */
    public void SetPassengerPosition(String longitude, String latitude, boolean show) {
        CommonUtils.debug(TAG, "passenger location Longi:" + longitude + " Lati:" + latitude);
        mBaiduMap.clear();
        if ((longitude.equals("")) || (latitude.equals(""))) return;

        double lat = Double.valueOf(latitude);
        double lon = Double.valueOf(longitude);

        // The check runs on the raw GCJ-02 strings, before conversion to BD-09.
        if (CommonUtils.isInChina(latitude, longitude)) {
            double[] latlon = CoordinateConvert.gcj2BD09(lat, lon);
            // add marker overlay
            LatLng point = new LatLng(latlon[0], latlon[1]);
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.passenger1);

            OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);

            mBaiduMap.addOverlay(option);

            // The driver's stored LatLng is the route start and one corner of the bounds.
            LatLng sll = mUserInfo.getLatLng();
            LatLng ell = new LatLng(latlon[0], latlon[1]);

            if (application.getUserInfo().getCurCallOrder().status == MsgID.CALLORDER_STATUS_ACCESS) {
                getDrivingDistance(sll, ell);
            }

            if (show) {
                LatLngBounds bounds = new LatLngBounds.Builder().include(sll).include(ell).build();

                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
                mBaiduMap.setMapStatus(u);
            }
        }
    }


    /**
     * ==========================路线规划相关===================================================
     **/
    private RoutePlanSearch mSearch;

    /**
     * Creates the route search and its listener; only driving results are handled, and they draw a
     * route and recenter the map.
     */
    private void initDrivingPlan() {
        mSearch = RoutePlanSearch.newInstance();
        OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult result) {

            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult result) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                // Failed or empty searches leave the map unchanged.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // Only the first route line returned is drawn.
                    DrivingRouteLine route = result.getRouteLines().get(0);
                    if (route != null) {
                        DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
                        overlay.setData(route);
                        overlay.addToMap();
                        // After drawing, the camera moves back to the driver at zoom 16, replacing
                        // the bounds view set by SetPassengerPosition.
                        center2myLoc(mUserInfo.getLatLng().latitude, mUserInfo.getLatLng().longitude, 16);

                        Log.i(TAG, "driving route distance:" + route.getDistance());
                        if ((route.getDistance() < 200)) {
                        }
                    }
                }
            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

            }
        };
        mSearch.setOnGetRoutePlanResultListener(listener);
    }


    /**
     * 复写OverlayManager中的getStartMarker()和getTerminalMarker()方法
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
        /**
         * Never changed in this class, so both markers always come from the null_pic drawable.
         */
        boolean useDefaultIcon = true;

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return useDefaultIcon ? BitmapDescriptorFactory.fromResource(R.drawable.null_pic) : null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return useDefaultIcon ? BitmapDescriptorFactory.fromResource(R.drawable.null_pic) : null;
        }
    }

    /**
     * Starts an asynchronous driving search whose result reaches the listener in initDrivingPlan.
     * If mSearch is missing it is only created, and this request is not sent; the caller must ask
     * again.
     */
    public void getDrivingDistance(LatLng start, LatLng end) {
        PlanNode stPlanNode = PlanNode.withLocation(start);
        PlanNode endPlanNode = PlanNode.withLocation(end);
        if (mSearch != null) {
            mSearch.drivingSearch(new DrivingRoutePlanOption().from(stPlanNode).to(endPlanNode));
        } else {
            initDrivingPlan();
        }
    }
    /*==========================百度地图相关===================================================*/

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * Row count comes straight from listItem.
         */
        @Override
        public int getCount() {
            return getData().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses row views through ViewHolder, so every bind must reset the ring maximum, text and
         * visibility, or a recycled row keeps the previous order's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.orderlist, null);
                holder.IV_order_type = (ImageView) convertView.findViewById(R.id.orderlist_type);

                holder.orderAddress = (TextView) convertView.findViewById(R.id.orderlist_addr);         // 记录客户上车点信息
                holder.orderAddrDetail = (TextView) convertView.findViewById(R.id.orderlist_addr_detail);
                holder.orderProgressBar = (RoundProgressBar) convertView.findViewById(R.id.orderlist_progress);
                // The ring maximum is 21 for each row and is raised to 42 for types 1 and 3,
                // matching the countdown limits.
                holder.orderProgressBar.setMax(StaticData.MAX_TIME);
                holder.orderProgressBar.setProgress(0);
                holder.orderProgressBar.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            byte type = (Byte) getData().get(position).get("TYPE");
            byte status = (Byte) getData().get(position).get("STATUS");

            // Reset on every bind because a recycled row may still carry the 42 maximum of a type
            // 1 or 3 order.
            holder.orderProgressBar.setMax(StaticData.MAX_TIME);
            if (type == 0) {
                holder.IV_order_type.setImageResource(R.mipmap.order_type_0);
            } else if (type == 1) {
                holder.IV_order_type.setImageResource(R.mipmap.order_type_1);
                holder.orderProgressBar.setMax(42);
            } else if (type == 2) {
                holder.IV_order_type.setImageResource(R.mipmap.order_type_2_2);
            } else if (type == 3) {
                holder.IV_order_type.setImageResource(R.mipmap.order_type_0);
                holder.orderProgressBar.setMax(42);
            }

            // Type 3 orders carry no readable address, so fixed text is shown instead.
            if (type != 3) {
                String[] sAddr = CommonUtils.divAddress(listItem.get(position).get("ADDRESS").toString());
                holder.orderAddress.setText(sAddr[0]);
                holder.orderAddrDetail.setText(sAddr[1]);
            } else {
                holder.orderAddress.setText("语音订单");
                holder.orderAddrDetail.setText("点击打开订单窗口播放语音");
            }

            // Waiting orders show a counting ring whose label depends on the type; the ring's
            // value is the row's PROGRESS.
            if ((status == MsgID.CALLORDER_STATUS_DOWN) || (status == MsgID.CALLORDER_STATUS_UP)) {
                holder.orderProgressBar.setVisibility(View.VISIBLE);
                if ((type == 0) || (type == 1) || (type == 3)) {
                    holder.orderProgressBar.setShowText("抢");
                    holder.orderProgressBar.setShowTextEn(true);
                } else if (type == 2) {
                    holder.orderProgressBar.setShowText("接");
                    holder.orderProgressBar.setShowTextEn(true);
                } else {
                    holder.orderProgressBar.setShowTextEn(false);
                }
                holder.orderProgressBar.setProgress((Integer) getData().get(position).get("PROGRESS"));
            } else if (status == MsgID.CALLORDER_STATUS_CLICK) {
                holder.orderProgressBar.setVisibility(View.VISIBLE);
                if ((type == 0) || (type == 1) || (type == 3)) {
                    holder.orderProgressBar.setShowText("已抢");

                } else if (type == 2) {
                    holder.orderProgressBar.setShowText("已接");
                }
                holder.orderProgressBar.setShowTextEn(true);
                holder.orderProgressBar.setProgress(0);
            } else if ((status == MsgID.CALLORDER_STATUS_ACCESS) || (status == MsgID.CALLORDER_STATUS_COMFIRE) || (status == MsgID.CALLORDER_STATUS_GETIN) || (status == MsgID.CALLORDER_STATUS_GETOUT)) {
                holder.orderProgressBar.setShowText("OK");
                holder.orderProgressBar.setProgress(0);
                holder.orderProgressBar.setShowTextEn(true);
                holder.orderProgressBar.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Caches one row's views in the convertView tag so getView skips repeated findViewById calls.
     */
    public final class ViewHolder {
        public ImageView IV_order_type;
        public TextView orderAddress, orderAddrDetail;
        public RoundProgressBar orderProgressBar;
    }

    /* ########################0 定时更新列表############################ */
    class ThreadShow implements Runnable {
        @Override
        public void run() {

            // Exceptions, including an interrupt during sleep, are printed and the loop continues;
            // only clearing isRunning stops it.
            while (isRunning) {
                try {
                    Thread.sleep(1000);

                    Message msg = new Message();
                    msg.what = 1;
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("timer thread error...");
                }
            }
        }
    }
    /* ########################定时更新列表############################ */

}
