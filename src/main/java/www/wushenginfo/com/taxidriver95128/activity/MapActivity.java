/*
 * Shows a Baidu map with the driver's position, fed by "LOCATION" broadcasts rather than by a
 * location client of its own. onCreate applies the user's screen-on and day/night settings, wires
 * three buttons, then calls BaiduMapInit and BroadcastRecvInit in that order. Each broadcast
 * updates the location layer and the shared CurLocation field, which the recenter button reads.
 * mCurrentMode is shared between the button and the receiver, so a mode chosen by a tap is kept
 * when later fixes redraw the marker. Lifecycle callbacks forward to the MapView and report this
 * activity's state to the application, keyed by its hashCode.
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;

import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;

public class MapActivity extends Activity {
    private final String TAG = "MapActivity";
    private FrameLayout MapCurLocaLayout;
    private  ImageView IV_Back,IV_roadCondition,IV_curLocation;
    private  UserInfo mUserInfo;
    private mApplication application;
    /**
     * Starts true to match the setTrafficEnabled(true) call in BaiduMapInit; the road-condition
     * button flips both together.
     */
    private boolean roadConditionFlag = true;

    MapView mMapView=null;
    BaiduMap mBaiduMap=null;
    /**
     * Zoom used for the first centering, both from the stored user position and from the first
     * broadcast fix.
     */
    private int CurZoomLevel = 16;
    /**
     * Stays null until the first valid broadcast arrives, so the recenter button does nothing
     * until then.
     */
    public BDLocation CurLocation;

    //定位图层显示方式
    private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
    /**
     * Set to false by the first broadcast, so only that fix moves the camera; later fixes update
     * the marker only.
     */
    private volatile boolean isFristLocation = true;
    MyBroadcastReceive MyBroadcastReceiver;

    /**
     * 设置中心点和缩放比例
     * @param lat
     * @param lon
     * @param zoomLevel
     */
    private void center2myLoc(double lat,double lon,float zoomLevel) {
        // Zooms and moves the camera in one animated step, so the map does not jump twice.
        LatLng target = new LatLng(lat,lon);

        MapStatusUpdateFactory.newLatLng(target);
        MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLngZoom(target, zoomLevel);

        mBaiduMap.animateMapStatus(u2);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before setContentView, because the layout contains the MapView.
        SDKInitializer.initialize(getApplicationContext());

        application=(mApplication)getApplication();
        mUserInfo=application.getUserInfo();
        if(mUserInfo.getLightOn()){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持常亮状态
        }
        // The theme is set before setContentView so the inflated views use the day or night style.
        if( mUserInfo.getNightMode()){
            setTheme(R.style.NightTheme);
        }else{
            setTheme(R.style.DayTheme);
        }
        setContentView(R.layout.activity_map);
        application.setApplicationStatus(this.hashCode(),StaticData.ACTIVITY_STATUS_WORKING);//设置为前台

        MapCurLocaLayout = (FrameLayout)findViewById(R.id.Map_CurLoca);
        IV_Back =(ImageView)findViewById(R.id.Map_Return);
        IV_roadCondition =(ImageView)findViewById(R.id.Map_iv_roadCondition);
        IV_curLocation  =(ImageView)findViewById(R.id.Map_curloc_iv);

        MapCurLocaLayout.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {

               // Recentres at the map's current zoom instead of CurZoomLevel, so a zoom the user
               // chose is kept.
               if(CurLocation != null){
                   float curZoomLevel = mBaiduMap.getMapStatus().zoom;
                   center2myLoc(CurLocation.getLatitude(),CurLocation.getLongitude(),curZoomLevel);
               }

                // Toggles between NORMAL and FOLLOWING. mCurrentMode starts as NORMAL, so the
                // first tap selects FOLLOWING and shows ico_curloc1. Any other mode falls to
                // default and does nothing.
                switch (mCurrentMode) {
                    case NORMAL:
                        //设置为跟随模式
                        mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
                        setLocationMode(mCurrentMode);
                        IV_curLocation.setImageResource(R.mipmap.ico_curloc1);
                       break;
                    case FOLLOWING:
                        //设置为非跟随模式
                        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
                        setLocationMode(mCurrentMode);
                        IV_curLocation.setImageResource(R.mipmap.ico_navi1);
                        break;
                    default:
                        break;
                }
            }
        });

        IV_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        IV_roadCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!roadConditionFlag){
                    roadConditionFlag = true;
                    IV_roadCondition.setImageResource(R.mipmap.road_condition_on1);
                    mBaiduMap.setTrafficEnabled(true);
                }else{
                    roadConditionFlag = false ;
                    IV_roadCondition.setImageResource(R.mipmap.road_condition_off1);
                    mBaiduMap.setTrafficEnabled(false);
                }

            }
        });
        BaiduMapInit();
        BroadcastRecvInit();

    }

    /**
     * Passes a null marker, so the default icon shows until the next broadcast reapplies the car1
     * marker with the same mode.
     */
    private void setLocationMode(MyLocationConfiguration.LocationMode Mode){
        // Guards against calls made before BaiduMapInit has set the map.
        if(mBaiduMap != null){
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                    Mode, true, null));
        }
    }


    private void BaiduMapInit(){
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mMapView.getChildCount();
        mMapView.showZoomControls(false);

        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setRotateGesturesEnabled(false);
        // The location layer must be enabled, or the data set in onReceive is not drawn.
        mBaiduMap.setMyLocationEnabled(true);

        mBaiduMap.setTrafficEnabled(true);

        // Before any fix arrives, the map opens on the user's stored LatLng at zoom 16. If there
        // is no stored position, the SDK's default view remains.
        if(null != mUserInfo && null != mUserInfo.getLatLng()){
            LatLng target = mUserInfo.getLatLng();
            MapStatusUpdateFactory.newLatLng(target);
            MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLngZoom(target, CurZoomLevel);
            mBaiduMap.animateMapStatus(u2);
        }
    }

    void BroadcastRecvInit()
    {
        Log.i(TAG,"BroadcastRecvInit");
        MyBroadcastReceiver = new MyBroadcastReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LOCATION");
        // Only senders holding StaticData.INTENT_PERMISSION can deliver here. With a null handler,
        // onReceive runs on the main thread, so it can touch the map directly.
        registerReceiver(MyBroadcastReceiver, intentFilter, StaticData.INTENT_PERMISSION, null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view. The receiver registered in onCreate is removed next, because a
        // registered receiver would outlive the activity.
        mMapView.onDestroy();
        unregisterReceiver(MyBroadcastReceiver);
        application.setApplicationStatus(this.hashCode(),StaticData.ACTIVITY_STATUS_DESTROY);//设置为界面销毁
    }
    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
        // Reports the working status again on every return to the foreground, pairing with the
        // pause status set in onPause.
        application.setApplicationStatus(this.hashCode(),StaticData.ACTIVITY_STATUS_WORKING);//设置为前台
    }
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
        application.setApplicationStatus(this.hashCode(),StaticData.ACTIVITY_STATUS_PAUSE);//设置为后台
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

    }

    private class MyBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context,
                              Intent intent) {
            BDLocation location;
            try {
                // A malformed extra can throw while it is being unparcelled; that broadcast is
                // logged and dropped instead of crashing the activity.
                location = intent.getParcelableExtra("LOCATION");
            } catch (RuntimeException e) {
                Log.w(TAG, "invalid LOCATION extra", e);
                return;
            }
            // A broadcast without a location is ignored, as is one arriving before the map exists.
            if (location == null || mBaiduMap == null) {
                return;
            }

            //构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            //设置定位数据
            mBaiduMap.setMyLocationData(locData);

            // Stored after the map data is set, so a recenter tap always uses the latest fix shown
            // on the map.
            CurLocation = location;

            // The configuration is rebuilt on each fix with the car1 marker and the current mode,
            // which replaces the null-marker configuration set by setLocationMode.
            BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.car1);
            //设置自定义图标
            MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker);
            mBaiduMap.setMyLocationConfigeration(config);

            // The first fix centers at zoom 16. For example, a fix at 30.5, 114.3 animates the
            // camera there once, and later fixes leave the camera where the user put it.
            if(isFristLocation){
                isFristLocation = false;

                LatLng target = new LatLng(location.getLatitude(),location.getLongitude());

                MapStatusUpdateFactory.newLatLng(target);
                MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLngZoom(target, CurZoomLevel);
                mBaiduMap.animateMapStatus(u2);
            }
        }
    }
}
