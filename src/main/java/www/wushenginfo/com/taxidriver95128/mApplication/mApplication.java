/*
 * Holds the app's process-wide shared state. onCreate builds a Baidu trace client and a Trace
 * object from the serviceId, entityName and traceType fields, then publishes this object through
 * the static getInstance. Other code parks objects here with paired setters and getters: user and
 * phone info, a media player, a TTS engine, and a menu Handler and Context. The SOAP client is
 * built lazily from netType on its first request and then cached, so setNetType has to come before
 * the first getWebServiceSoap call. A map from activity id to status is kept by
 * setApplicationStatus and reduced to one app-wide status by getApplicationStatus.
 */
package www.wushenginfo.com.taxidriver95128.mApplication;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.LocationMode;
import com.baidu.trace.Trace;
import com.iflytek.cloud.SpeechSynthesizer;

import java.util.HashMap;

import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.utils.Entity.PhoneStateInfo;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;
import www.wushenginfo.com.taxidriver95128.utils.WebUtils.WebService_Soap;

public class mApplication extends Application {
    // 轨迹服务ID
    private int serviceId = 0;
    // 设备标识
    private String entityName = "110000000087";
    // 是否需要采集
    private int traceType = 2;
    public boolean reLogin = false;
    private PhoneStateInfo mPhoneStateInfo;
    public boolean DebugEn = false;

    private Handler menuHandler;
    private Context menuContext;

    // 应用单例
    private static mApplication instance;
    /**
     * The default 0 matches neither 1 nor 2, so getWebServiceSoap takes its last branch unless
     * setNetType changes this first.
     */
    private int netType = 0;
    private WebService_Soap webServiceSoap;
    private UserInfo mUserInfo;
    private Trace trace = null;
    private LBSTraceClient client = null;

    private MediaPlayer mMediaPlayer;
    private SpeechSynthesizer mTTS;

    private String strNotice = "";
    /**
     * Maps an activity id to its last reported status. It is created on the first
     * setApplicationStatus call, and while it is null getApplicationStatus reports the exit
     * status.
     */
    private HashMap<Integer, Integer> map;
    private int applicationStatus = 0;

    private boolean themeChange = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("app", "application onCreate");
        // Field initializers run before onCreate, so the Trace below is built with the default
        // serviceId, entityName and traceType.
        client = new LBSTraceClient(getApplicationContext());
        trace = new Trace(getApplicationContext(), serviceId, entityName, traceType);
        client.setLocationMode(LocationMode.High_Accuracy);
        // Set only after client and trace exist, so any caller that gets a non-null instance also
        // sees both trace objects built.
        instance = this;
    }

    /**
     * 获取应用实例
     *
     * @return 应用实例
     */
    public static mApplication getInstance() {
        return instance;
    }

    /**
     * 获取轨迹服务实例
     *
     * @return 轨迹服务实例
     */
    public Trace getTrace() {
        return trace;
    }

    /**
     * 获取轨迹服务客户端
     *
     * @return 轨迹服务客户端
     */
    public LBSTraceClient getClient() {
        return client;
    }

    /**
     * 获取轨迹服务id
     *
     * @return 轨迹服务id
     */
    public int getServiceId() {
        return serviceId;
    }

    /**
     * 获取设备名
     *
     * @return 设备名
     */
    public String getEntityName() {
        return entityName;
    }

    /**
     * 设置设备名
     *
     * @param entity 设备名
     */
    public void setEntityName(String entity) {
        entityName = entity;
        // Also pushes the name into the Trace object so both stay equal. trace is only non-null
        // after onCreate, so this must not be called earlier.
        trace.setEntityName(entity);
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo mUserInfo) {
        this.mUserInfo = mUserInfo;
    }

    public PhoneStateInfo getPhoneStateInfo() {
        return mPhoneStateInfo;
    }

    public void setPhoneStateInfo(PhoneStateInfo mPhoneStateInfo) {
        this.mPhoneStateInfo = mPhoneStateInfo;
    }

    // 1: 外网IP, 2: 内网调试, 其他: 正式域名
    public WebService_Soap getWebServiceSoap() {
        // Once built, the client is reused even if netType changes later; setWebServiceSoap(null)
        // clears the cache so the next call rebuilds it for the current netType.
        if (webServiceSoap != null) {
            return webServiceSoap;
        } else {
            if (netType == 1) {
                String url = "http://203.0.113.48:8086/CarAppWebLink?wsdl";
                Log.i("mApplication", url);
                webServiceSoap = new WebService_Soap("http://service.vendor.example/", url);
                return webServiceSoap;
            } else if (netType == 2) {
                String url = "http://192.168.1.152:8029/CarAppWebLink?wsdl";
                Log.i("mApplication", url);
                webServiceSoap = new WebService_Soap("http://service.vendor.example/", url);
                return webServiceSoap;
            } else {
                String url = "http://loginweb.cab-service.example/CarAppWebLink?wsdl";
                Log.i("mApplication", url);
                webServiceSoap = new WebService_Soap("http://service.vendor.example/", url);
                return webServiceSoap;
            }
        }
    }

    /**
     * Passing null discards the cached client, and the next getWebServiceSoap call then builds a
     * new one from netType.
     */
    public void setWebServiceSoap(WebService_Soap webServiceSoap) {
        this.webServiceSoap = webServiceSoap;
    }

    public void setNetType(int type) {
        netType = type;
    }

    public int getNetType() {
        return netType;
    }

    public void setMediaPlayer(MediaPlayer mp) {
        mMediaPlayer = mp;
    }

    public MediaPlayer getMediaPlayer() {
        // Created on first use and kept, so every later caller shares the same player until
        // setMediaPlayer replaces it.
        if (mMediaPlayer == null)
            mMediaPlayer = new MediaPlayer();
        return mMediaPlayer;
    }

    public void setTTS(SpeechSynthesizer tts) {
        this.mTTS = tts;
    }

    public SpeechSynthesizer getTTS() {
        return mTTS;
    }

    public void setNotice(String notice) {
        strNotice = notice;
    }

    public String getNotice() {
        return strNotice;
    }

    public void setMenuContext(Context context) {
        menuContext = context;
    }

    public Context getMenuContext() {
        return menuContext;
    }

    public void setMenuHandler(Handler handler) {
        menuHandler = handler;
    }

    public Handler getMenuHandler() {
        return menuHandler;
    }

    // 状态为0时移除已有记录，否则记录该状态
    public void setApplicationStatus(int id, int status) {
        // Created lazily here, which means no map exists before the first status report.
        if (map == null) {
            map = new HashMap<>();
        }

        // For example, (5, WORKING) adds entry 5 and (5, DESTROY) then removes it, while (7,
        // DESTROY) with no entry 7 changes nothing, so a destroy status is never stored.
        if (map.containsKey(id)) {
            if (status == StaticData.ACTIVITY_STATUS_DESTROY) {
                map.remove(id);
            } else {
                map.put(id, status);
            }
        } else if (status != StaticData.ACTIVITY_STATUS_DESTROY) {
            map.put(id, status);
        }
    }

    // 无记录返回0，任一记录为2时返回2，否则返回1
    public int getApplicationStatus() {
        if (map != null) {
            int size = map.size();
            if (size == 0)
                return StaticData.APPLICATION_STATUS_EXIT;
            // One working entry is enough: for {5: WORKING, 7: any other}, this returns the
            // working status, and only a non-empty map with no working entry falls through to the
            // pause status.
            if (map.containsValue(StaticData.ACTIVITY_STATUS_WORKING)) {
                return StaticData.APPLICATION_STATUS_WORKING;
            }
            return StaticData.APPLICATION_STATUS_PAUSE;
        } else {
            return StaticData.APPLICATION_STATUS_EXIT;
        }
    }

    public boolean getThemeChange() {
        return themeChange;
    }

    public void setThemeChange(boolean themeChange) {
        this.themeChange = themeChange;
    }
}
