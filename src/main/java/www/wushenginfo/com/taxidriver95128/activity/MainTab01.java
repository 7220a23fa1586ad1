/*
 * Runs the home tab of the driver app as a fragment. It shows the driver's name, company or star
 * level, order count, points and money, above a grid of function buttons, or a verification panel
 * when the account is not yet checked. onCreateView gets the UserInfo, binds the views in
 * InitView, builds the DriverInfo and the avatar Handler in initData, then fills the texts and
 * picks which panel is visible. Clicks either start activities or post messages to a parent
 * Handler taken from the application. Results of started activities return through
 * onActivityResult, keyed by request code, and the avatar is redrawn through mHandler messages.
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.DataProcess.UserInfoData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.Views.RoundImageView;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.ConvertUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.PhoneStateUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.SqliteUtils;
import www.wushenginfo.com.taxidriver95128.utils.Entity.DriverInfo;
import www.wushenginfo.com.taxidriver95128.utils.Entity.HeadImageInfo;
import www.wushenginfo.com.taxidriver95128.utils.Entity.MsgID;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;

/**
 * The public no-argument constructor lets the framework recreate this fragment, and the annotation
 * silences the lint check on fragment constructors.
 */
@SuppressLint("ValidFragment")
public class MainTab01 extends Fragment implements View.OnClickListener {
    private final String TAG = "MainTab01";
    /**
     * Fetched from the application's menu handler the first time a view is built. It receives the
     * sign-on, sign-off, GPS/Wi-Fi check, scan and popup messages posted from this tab.
     */
    private Handler parentHandler;
    /**
     * Holds the live instance: onCreate sets it and onDestroy clears it. While it is set,
     * newInstance hands back this same object.
     */
    public static MainTab01 mTab;
    private UserInfo mUserInfo;
    /**
     * The application's menu context rather than the fragment's own activity. It is used for
     * intents, toasts, popups and the avatar database read.
     */
    private Context mContext = null;

    private mApplication application;

    private RoundImageView DriverPic;
    private TextView DriverName;
    private TextView DriverStar;
    private TextView DriverOrderNum;
    private TextView DriverPoints;
    private TextView DriverMoney;
    private View lineLayout_BaseFun;
    private View lineLayout_Verify;

    private LinearLayout Btn_Map;
    private LinearLayout Btn_OfflineMap;
    private LinearLayout Btn_KuaKua;
    private LinearLayout Btn_Center;
    private LinearLayout Btn_Light;
    private LinearLayout Btn_Signoff;
    private LinearLayout Btn_Signon;
    private View Btn_lv_orderCnt;

    private Button Btn_VerifyProc;
    private Button Btn_ReVerify;

    /**
     * May be pushed in through SetDriverInfo before the view exists. initData builds one from
     * mUserInfo only when none was set.
     */
    private DriverInfo mDriverInfo;

    /**
     * Request codes matched in onActivityResult. They must differ from each other and from
     * MsgID.ACTIVITY_RESULT_REFRESH_DRIVER_PIC, because all three are case labels on the same
     * switch.
     */
    private static final int VERIFY_GREQUEST_CODE = 0;
    private static final int SCANNIN_GREQUEST_CODE = 5;
    /**
     * Latest bitmap passed to refreshDriverPic. It is kept so that initData can draw it again on a
     * freshly built view.
     */
    private Bitmap driverBitmap = null;

    /**
     * Message kinds for mHandler: READ_PIC loads the avatar from SQLite, and REFRESH_PIC draws
     * driverBitmap.
     */
    private static final int MSG_READ_PIC = 0;
    private static final int MSG_REFRESH_PIC = 1;

    private Handler mHandler;


    public MainTab01(){

    }

    /**
     * When an instance is alive, it is returned as is and b is ignored, so arguments are only set
     * on a newly built fragment.
     */
    public static MainTab01 newInstance(Bundle b){
        MainTab01 tab01;
        if (mTab == null) {
            tab01 = new MainTab01();
            tab01.setArguments(b);
        } else {
            tab01 = mTab;
        }
        return tab01;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance returns this object until it is destroyed; onDestroy resets mTab.
        mTab = this;
        Log.i(TAG, "OnCreate tab01 hashCode: " + this.hashCode());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_tab_01, container, false);

        // getActivity is non-null here because views are only created while the fragment is
        // attached.
        application = (mApplication) getActivity().getApplication();
        mUserInfo = application.getUserInfo();

        // Both values are fetched only when missing, so the ones cleared by onDestroy are fetched
        // again the next time a view is built.
        if (mContext == null) {
            mContext = application.getMenuContext();
        }

        if (parentHandler == null) {
            parentHandler = application.getMenuHandler();
        }

        // Fallback chain: the application's cached user, then the stored UserInfoData, then an
        // empty UserInfo. The result is stored back into the application so later tabs find it.
        // Phone state is only recorded on this path.
        if (mUserInfo == null) {
            mUserInfo = UserInfoData.getUserInfo(mContext);
            application.setPhoneStateInfo(PhoneStateUtils.getPhoneState(mContext));
            if (mUserInfo == null) {
                mUserInfo = new UserInfo();
            }
            application.setUserInfo(mUserInfo);
        }
        // Order matters: InitView must bind the views before RefreshDriverInfo and signOnDisplay
        // write into them, and initData needs mUserInfo already set.
        InitView(v);
        initData();

        CommonUtils.debug(TAG, "onCreateView Name:" + mUserInfo.getName() + " company:" + mUserInfo.getCompany() + " carNum:" + mUserInfo.getCarNum());

        RefreshDriverInfo();
        // A checked account gets the function grid, with the sign button matching the stored sign
        // state. An unchecked one sees only the verify panel, overriding the defaults set in
        // InitView.
        if (mUserInfo.getCheck()) {
            lineLayout_BaseFun.setVisibility(View.VISIBLE);
            lineLayout_Verify.setVisibility(View.GONE);
            if (mUserInfo.getSignOnOff()) {
                signOnDisplay(mUserInfo.getSignOnOff());
            } else {
                signOnDisplay(mUserInfo.getSignOnOff());
            }
        } else {
            lineLayout_BaseFun.setVisibility(View.GONE);
            lineLayout_Verify.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * Looks up every view, sets the default panel visibility and registers this fragment as the
     * click listener for every clickable view. mUserInfo must be non-null before this runs.
     */
    private void InitView(View v){
        CommonUtils.debug(TAG, "initView");
        lineLayout_BaseFun = v.findViewById(R.id.MainTab1_BaseFun);
        lineLayout_BaseFun.setVisibility(View.VISIBLE);
        lineLayout_Verify = v.findViewById(R.id.MainTab1_Verify);
        lineLayout_Verify.setVisibility(View.GONE);

        Btn_lv_orderCnt = v.findViewById(R.id.lv_tab1_orderCnt);
        Btn_lv_orderCnt.setOnClickListener(this);

        DriverPic = (RoundImageView)v.findViewById(R.id.Main_DriverPic);
        DriverName = (TextView) v.findViewById(R.id.Main_DriverName);
        DriverStar = (TextView) v.findViewById(R.id.Main_StarLevel);
        DriverOrderNum = (TextView) v.findViewById(R.id.Main_OrderNum);
        DriverPoints = (TextView) v.findViewById(R.id.Main_Points);
        DriverMoney =(TextView) v.findViewById(R.id.Main_Money);
        DriverPic.setOnClickListener(this);

        Btn_Map = (LinearLayout) v.findViewById(R.id.btn_map);
        Btn_OfflineMap = (LinearLayout) v.findViewById(R.id.btn_offlinemap);
        Btn_KuaKua = (LinearLayout) v.findViewById(R.id.btn_kuakua);
        Btn_Center = (LinearLayout) v.findViewById(R.id.btn_center);
        Btn_Light = (LinearLayout) v.findViewById(R.id.btn_light);
        Btn_Signoff = (LinearLayout) v.findViewById(R.id.btn_signoff);
        Btn_Signon = (LinearLayout) v.findViewById(R.id.btn_signon);
        // Night mode gives all seven function buttons the dark selector. The two verify buttons
        // keep their layout background.
        if (mUserInfo.getNightMode()) {
            Btn_Map.setBackgroundResource(R.drawable.layout_selector_night);
            Btn_OfflineMap.setBackgroundResource(R.drawable.layout_selector_night);
            Btn_KuaKua.setBackgroundResource(R.drawable.layout_selector_night);
            Btn_Center.setBackgroundResource(R.drawable.layout_selector_night);
            Btn_Light.setBackgroundResource(R.drawable.layout_selector_night);
            Btn_Signoff.setBackgroundResource(R.drawable.layout_selector_night);
            Btn_Signon.setBackgroundResource(R.drawable.layout_selector_night);
        } else{
            Btn_Map.setBackgroundResource(R.drawable.layout_selector_day);
            Btn_OfflineMap.setBackgroundResource(R.drawable.layout_selector_day);
            Btn_KuaKua.setBackgroundResource(R.drawable.layout_selector_day);
            Btn_Center.setBackgroundResource(R.drawable.layout_selector_day);
            Btn_Light.setBackgroundResource(R.drawable.layout_selector_day);
            Btn_Signoff.setBackgroundResource(R.drawable.layout_selector_day);
            Btn_Signon.setBackgroundResource(R.drawable.layout_selector_day);
        }

        Btn_VerifyProc = (Button) v.findViewById(R.id.MainTab1_Btn_VerifyPro);
        Btn_ReVerify = (Button) v.findViewById(R.id.MainTab1_Btn_ReVerify);

        Btn_Map.setOnClickListener(this);
        Btn_OfflineMap.setOnClickListener(this);
        Btn_KuaKua.setOnClickListener(this);
        Btn_Center.setOnClickListener(this);
        Btn_Light.setOnClickListener(this);
        Btn_Signoff.setOnClickListener(this);
        Btn_Signon.setOnClickListener(this);
        Btn_VerifyProc.setOnClickListener(this);
        Btn_ReVerify.setOnClickListener(this);
    }

    /**
     * Runs on every view creation, so mHandler is rebuilt each time and refers to the current
     * views.
     */
    private void initData() {
        if (mDriverInfo == null){
            Log.i(TAG, "mDriverInfo is null");
            mDriverInfo = new DriverInfo();
            mDriverInfo.DriverName = mUserInfo.getName();
            mDriverInfo.Company = mUserInfo.getCompany();
            mDriverInfo.OrderNum = mUserInfo.getOrderCount();
            mDriverInfo.rank = mUserInfo.getRank();
            mDriverInfo.Income = mUserInfo.getIncome();
        }

        // The no-argument Handler binds to the looper of the thread running onCreateView, which is
        // the main thread, so messages handled here may touch views.
        mHandler = new Handler(){
            public void handleMessage(Message msg){
                switch (msg.what){
                    case MSG_READ_PIC:
                        Log.i(TAG, "加载司机头像:" + mUserInfo.getPhone());
                        // Reads the user's row from the picture table, column image_pic. When no
                        // image is stored, the default mipmap is shown.
                        HeadImageInfo hii = SqliteUtils.readImageData(mContext, SqliteUtils.PIC_TABLE_NAME, mUserInfo, "image_pic");
                        if (hii.getImg() != null){
                            DriverPic.setImageBitmap(hii.getImg());
                        }else{
                            DriverPic.setImageResource(R.mipmap.pic);
                        }
                        break;
                    case MSG_REFRESH_PIC:
                        CommonUtils.debug(TAG, "刷新司机头像:" + mUserInfo.getPhone());
                        // A REFRESH_PIC with no stored bitmap leaves the current image unchanged.
                        if (driverBitmap != null) {
                            DriverPic.setImageBitmap(driverBitmap);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // A bitmap delivered before this view was built is posted again so the new RoundImageView
        // shows it.
        if (driverBitmap != null) {
            Log.i(TAG, "driverBitmap not null");
            mHandler.sendEmptyMessage(MSG_REFRESH_PIC);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(TAG, "onAttach");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Drops references when the fragment is destroyed, the static mTab too, so that the next
        // newInstance builds a new fragment.
        if (mTab == this) mTab = null;
        driverBitmap = null;
        parentHandler = null;
        mContext = null;
        mDriverInfo = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach");
    }

    @Override
    public void onActivityResult(int requestCode, int resultcode, Intent data) {
        // Only the scan branch sends this message.
        Message msg = new Message();
        super.onActivityResult(requestCode, resultcode, data);
        switch (requestCode) {
            case VERIFY_GREQUEST_CODE:
                if (data != null) {
                    Bundle b = data.getExtras();
                    // A missing key reads as 0, and only 1 means the verification data was
                    // submitted. The account is then marked checked locally, and a yes-only popup
                    // carrying MsgID.RELOGIN and parentHandler is shown.
                    int result = b.getInt("result", 0);
                    Log.i(TAG, "register result:" + result);
                    if (result == 1) {
                        mUserInfo.setCheck(true);
                        CommonUtils.MsgShow(mContext,
                                parentHandler,
                                getResources().getString(R.string.popup_tile_normal),
                                MsgID.RELOGIN, "审核信息已提交，请重新登陆！", StaticData.POPUP_STYLE.NOLY_YES, "", false);
                    }
                }
                break;
            // This request code comes from the avatar click that opens UserCenterActivity. A result
            // of 1 reloads the avatar from the database.
            case MsgID.ACTIVITY_RESULT_REFRESH_DRIVER_PIC:
                if (data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        int result = b.getInt("result", 0);
                        if (result == 1) {
                            mHandler.sendEmptyMessage(MSG_READ_PIC);
                        }
                    }
                }
                break;
            case SCANNIN_GREQUEST_CODE:
                if (data != null) {
                    // Only a successful scan that returns data is forwarded. The scanned text is
                    // toasted, and the whole extras bundle goes to the parent as UP_SIGNON.
                    if(resultcode==Activity.RESULT_OK){
                        Log.d(TAG, "result_ok");
                        Bundle bundle=data.getExtras();
                        Toast.makeText(mContext, "扫到二维码:" + bundle.getString("result"), Toast.LENGTH_SHORT).show();
                        msg.what = MsgID.UP_SIGNON;
                        msg.setData(bundle);
                        parentHandler.sendMessage(msg);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on the clicked view's id. Ids not listed fall through to default and are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_map:
                Intent intent = new Intent();
                intent.setClass(mContext, WebViewActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_offlinemap:
                intent = new Intent();
                intent.setClass(mContext, OfflineMapActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_kuakua:
                Log.i(TAG, "click kuakua");
                // Shows a QR popup with no handler, encoding a URL that carries the driver's phone
                // number.
                CommonUtils.MsgShow(mContext,
                        null,
                        getResources().getString(R.string.popup_tile_normal),
                        0, "扫一扫，夸夸我！", StaticData.POPUP_STYLE.SHOW_QR, "http://callcenter.example/user/topraise?driverphone=" + mUserInfo.getPhone(), true);
                break;
            case R.id.btn_center:
                // The PHONE entry carries the number to dial. It travels with MsgID.CALL_PHONE_NUM
                // to parentHandler, tied to the popup's dial button.
                Bundle b = new Bundle();
                b.putString("PHONE", "95128");
                CommonUtils.MsgShow(mContext,
                        parentHandler,
                        getResources().getString(R.string.popup_tile_normal),
                        "联系总台：拨打95128",
                        MsgID.CALL_PHONE_NUM, "拨打", 0, "返回", b, true);
                break;
            case R.id.btn_light:
                intent = new Intent();
                intent.setClass(mContext, SetPayImgActivity.class);
                startActivity(intent);
                Log.i(TAG, "click btn light");
                break;
            case R.id.btn_signon:
                // Sign-on does not sign on directly: it asks the parent to check GPS and Wi-Fi
                // first. With no parentHandler, the click does nothing.
                Bundle bSignOn = new Bundle();
                Message msgSignOn = new Message();
                msgSignOn.what = MsgID.CHECK_GPS_WIFI_STATUS;
                msgSignOn.setData(bSignOn);
                if (parentHandler != null) {
                    parentHandler.sendMessage(msgSignOn);
                }
                break;
            case R.id.btn_signoff:
                Bundle bSignoff = new Bundle();
                Message msgSignoff = new Message();
                // Sends UP_SIGNOFF with an empty bundle. Like sign-on, it is skipped silently
                // without a parentHandler.
                msgSignoff.what = MsgID.UP_SIGNOFF;
                msgSignoff.setData(bSignoff);
                if (parentHandler != null) {
                    parentHandler.sendMessage(msgSignoff);
                }
                break;
            case R.id.Main_DriverPic:
                intent = new Intent();
                intent.setClass(mContext, UserCenterActivity.class);
                // This request code is matched in onActivityResult to reload the avatar.
                startActivityForResult(intent, MsgID.ACTIVITY_RESULT_REFRESH_DRIVER_PIC);
                break;
            case R.id.MainTab1_Btn_VerifyPro:
                // Checking verification progress currently only shows a toast.
                Toast.makeText(mContext, "查看审核进度", Toast.LENGTH_SHORT).show();
                break;
            case R.id.MainTab1_Btn_ReVerify:
                // Opens registration in reverify mode. Its result comes back under
                // VERIFY_GREQUEST_CODE.
                intent = new Intent();
                intent.setClass(mContext, RegisterActivity.class);
                intent.putExtra("TYPE", MsgID.REGISTER_REVERIFY);
                startActivityForResult(intent, VERIFY_GREQUEST_CODE);
                break;
            case R.id.lv_tab1_orderCnt:
                startActivity(new Intent(mContext, HistoryActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Only stores the value. The caller must call RefreshDriverInfo afterwards for the screen to
     * change.
     */
    public void SetDriverInfo(DriverInfo driverInfo) {
        mDriverInfo = driverInfo;
    }

    /**
     * Copies mDriverInfo into the header texts and does nothing while it is null. The views must
     * already be bound by InitView.
     */
    public void RefreshDriverInfo() {
        if (mDriverInfo != null) {
            CommonUtils.debug(TAG, "Name:" + mUserInfo.getName() + " company:" + mUserInfo.getCompany() + " carNum:" + mUserInfo.getCarNum());
            if (mDriverInfo.DriverName != null && !mDriverInfo.DriverName.equals("")) {
                // Shows only the first character of the name plus a fixed two-character suffix;
                // for example, a three-character name becomes its first character followed by the
                // suffix. An empty or null name leaves the old text.
                DriverName.setText(mDriverInfo.DriverName.substring(0, 1) + "师傅");
            }
            // An empty company shows the star string for level 5 in its place.
            if (mDriverInfo.Company.equals("")) {
                DriverStar.setText(ConvertUtils.getStarLevel(5));
            } else {
                DriverStar.setText(mDriverInfo.Company);
            }

            DriverOrderNum.setText(mDriverInfo.OrderNum.toString());
            // The rank is turned into text by concatenation, so a rank of 4 is shown as "4".
            DriverPoints.setText("" + mDriverInfo.rank);
            // The money view reads the collection field, and an empty value shows "0".
            if (mDriverInfo.collection.equals("")) {
                DriverMoney.setText("0");
            } else {
                DriverMoney.setText(mDriverInfo.collection);
            }
        }
    }

    /**
     * Null bitmaps are ignored. The bitmap is stored even before mHandler exists, so initData
     * posts it once the view is built. Otherwise drawing is queued through mHandler rather than
     * done here.
     */
    public void refreshDriverPic(Bitmap bitmap) {
        if (bitmap != null) {
            driverBitmap = bitmap;
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_REFRESH_PIC);
            }
        }
    }

    /**
     * true means signed on, which shows the sign-off button. Exactly one of the two buttons is
     * visible afterwards, and the function grid is forced visible.
     */
    public void signOnDisplay(boolean en) {
        if (en) {
            Btn_Signon.setVisibility(View.GONE);
            Btn_Signoff.setVisibility(View.VISIBLE);
        } else {
            Btn_Signon.setVisibility(View.VISIBLE);
            Btn_Signoff.setVisibility(View.GONE);
        }
        lineLayout_BaseFun.setVisibility(View.VISIBLE);
    }
}
