/*
 * Shows an incoming taxi call order as a prompt that can appear over the lock screen, lets the
 * driver accept or dismiss it, and closes itself when its countdown runs out. The order arrives as
 * a serialized "ORDER" extra, which setTheme reads on first launch and onNewIntent reads
 * afterwards. initData then fills the views, prepares a recorded clip for voice orders, speaks a
 * summary through the application's speech engine, and restarts the countdown. Distance first
 * shows as a straight-line estimate, then the driving distance replaces it when the asynchronous
 * route search answers. Accepting opens MenuActivity and sends an ORDER_OPERATE broadcast limited
 * to this app's package.
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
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

import java.io.IOException;

import www.wushenginfo.com.taxidriver95128.DataProcess.CallOrderData;
import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.Views.RoundImageView;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.service.PhoneStatReceiver;
import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.CoordinateConvert;
import www.wushenginfo.com.taxidriver95128.utils.Entity.CallOrderCalss;
import www.wushenginfo.com.taxidriver95128.utils.Entity.MsgID;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;

public class PopupActivity extends Activity {
    private static final String TAG = "popupOrder";

    private ImageView iv_callorder_type,      //call order type
                       iv_sound;

    private TextView tv_callorder_dist,
            tv_callorder_time,
            tv_callorder_s_addr,
            tv_callorder_s_addr_detail,
            tv_callorder_e_addr,
            tv_callorder_e_addr_detail,
            tv_callorder_timer;

    private RoundImageView RIV_OK,
            RIV_cancel;

    private RatingBar rb_level;

    private View view_start, view_end, view_time, view_SoundCtrl, view_sound;

    private ProgressBar pb_sound;

    private CallOrderCalss order;                    //call order
    private UserInfo mUserInfo;                      //the user info
    private MediaPlayer mMediaPlayer;
    private Handler mHandler;                          //the pointer of sound
    private RoutePlanSearch mSearch;
    private OrderTimeCount timer;                    //the count down time
    private mApplication application;

    /**
     * Message codes for the four frames of the sound icon animation. The handler built in initData
     * steps through them in a loop while a clip plays.
     */
    private final int IV_SOUND_STEP_0 = 1;
    private final int IV_SOUND_STEP_1 = 2;
    private final int IV_SOUND_STEP_2 = 3;
    private final int IV_SOUND_STEP_3 = 4;

    /**
     * Shared by the sound control click listener, the MediaPlayer listeners, the animation handler
     * and the countdown. isPlaying keeps the animation loop going, and isPrepared gates starting
     * playback.
     */
    private boolean isPlaying, isPrepared;

    /**
     * initData overwrites these with the driver's location as text, or with empty strings when no
     * location is known.
     */
    private String strCurLng = "0.0",
            strCurLat = "0.0";
    /**
     * Seconds left on the countdown. It is recomputed from the order before each timer is built,
     * and onTick decrements it once per tick for the on-screen label.
     */
    private int timeCnt = StaticData.MAX_TIME;
    private int activityType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags are added before super.onCreate and setContentView, so the prompt can show
        // over the keyguard, dismiss it and wake the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        Log.i(TAG, "OnCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        // The route search must exist before initData runs, because initData may call
        // getDrivingDistance straight away.
        initDrivingPlan();

        initView(); //init the view
        // onCreate does not read the intent itself. It relies on order already having been set in
        // setTheme from the launching intent.
        initData(); //init the callorder data
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");
        // When the activity receives a new intent, the order is replaced by the one it carries. If
        // the extras hold no "ORDER", order becomes null and initData shows nothing new.
        if (intent != null) {
            Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            bundle.getString("TYPE");

            order = (CallOrderCalss) bundle.getSerializable("ORDER");
        }
        if (order != null)
            Log.i(TAG, CallOrderData.getOrderInfo(order));

        // The wake lock is acquired and released at once. Its ACQUIRE_CAUSES_WAKEUP flag turns the
        // screen on only when it is currently off.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) {
            //获取电源管理器对象
            //get the PowerManager Class

            //flag 就是你要设定的Level ，
            //Tag只是一个标记，没什么实际作用。
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            //点亮屏幕
            //light up the screen
            wl.acquire();
            //释放
            //realese the sceen without lock
            wl.release();
        }

        // Types 1 and 3 count from 42 seconds, the others from StaticData.MAX_TIME, minus the
        // order's process value. For example, process 10 on a type 1 order leaves 32 seconds.
        if (order != null) {
            //book and voice orders count down twice as long
            if (order.type == 1 || order.type == 3)
                timeCnt = 42 - order.process;
            else
                timeCnt = StaticData.MAX_TIME - order.process;
        }
        initData(); //init the callorder data
    }

    /**
     * The framework calls setTheme before onCreate. Here it also reads the order from the
     * launching intent, and it picks the theme from the "TYPE" extra.
     */
    @Override
    public void setTheme(int resid) {
        Intent intent = getIntent();
        String type = "";
        if (intent != null) {
            Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            type = bundle.getString("TYPE", "");
            order = (CallOrderCalss) bundle.getSerializable("ORDER");
        }
        if (order != null)
            Log.i(TAG, CallOrderData.getOrderInfo(order));
        Log.i(TAG, "type:" + type);
        // "LOCKED" gets a wallpaper-backed theme and "UNLOCKED" a translucent one. Any other value
        // keeps the theme that was requested.
        if (type.equals("LOCKED")) {
            Log.i(TAG, "theme:Theme_Wallpaper_NoTitleBar");
            super.setTheme(android.R.style.Theme_Wallpaper_NoTitleBar);
        } else if (type.equals("UNLOCKED")) {
            Log.i(TAG, "theme:Theme_Translucent_NoTitleBar");
            super.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        } else
            super.setTheme(resid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This releases the route search created in onCreate and stops the countdown.
        mSearch.destroy();
        timer.cancel();
    }

    /**
     * Looks up every view and wires five click handlers: sound play/stop, accept and dismiss on
     * the main buttons, and accept and dismiss on the notify region.
     */
    private void initView() {
        iv_callorder_type = (ImageView) findViewById(R.id.callorder_type);

        tv_callorder_dist = (TextView) findViewById(R.id.callorder_dist);
        // the time
        tv_callorder_time = (TextView) findViewById(R.id.callorder_time);
        view_time = findViewById(R.id.ll_time);

        // the start address
        tv_callorder_s_addr = (TextView) findViewById(R.id.callorder_s_addr);
        tv_callorder_s_addr_detail = (TextView) findViewById(R.id.callorder_s_addr_detail);

        // the end address
        tv_callorder_e_addr = (TextView) findViewById(R.id.callorder_e_addr);
        tv_callorder_e_addr_detail = (TextView) findViewById(R.id.callorder_e_addr_detail);
        //the count down time
        tv_callorder_timer = (TextView) findViewById(R.id.callorder_timer);

        RIV_OK = (RoundImageView) findViewById(R.id.callorder_ok);
        RIV_cancel = (RoundImageView) findViewById(R.id.callorder_cancel);

        rb_level = (RatingBar) findViewById(R.id.order_level);

        view_time = findViewById(R.id.ll_time);
        view_start = findViewById(R.id.view_start);
        view_end = findViewById(R.id.view_end);
        view_sound = findViewById(R.id.view_sound);
        view_SoundCtrl = findViewById(R.id.ll_sound_ctrl);
        iv_sound = (ImageView) findViewById(R.id.iv_sound);
        pb_sound = (ProgressBar) findViewById(R.id.pb_sound);

        //(1)..play or stop the voice order and animate the sound icon
        view_SoundCtrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping seeks to 0 before pausing, so the next start replays the clip from its
                // beginning. mHandler only exists after initData has shown an order with a nonzero
                // id.
                if (isPlaying) {
                    isPlaying = false;
                    mMediaPlayer.seekTo(0);
                    mMediaPlayer.pause();
                } else {
                    // Playback starts only once onPrepared has run for the current clip. Sending
                    // IV_SOUND_STEP_0 starts the icon animation loop.
                    if (isPrepared) {
                        isPlaying = true;
                        mMediaPlayer.start();
                        mHandler.sendEmptyMessage(IV_SOUND_STEP_0);
                    }
                }
            }
        });

        //(2)...if i comfore this callorder
        RIV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupActivity.this.startActivity(new Intent(PopupActivity.this, MenuActivity.class));
                // stopTick marks the countdown as aborted and runs onFinish. That stops any
                // playing clip and finishes the activity without the expiry branch.
                timer.stopTick();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ORDER", order);
                // OPERATE 1 with MSGID CALLORDER_DRIVER_COMFIRE marks the order as accepted. The
                // ORDER_OPERATE broadcast carries the whole order object.
                bundle.putByte("OPERATE", (byte) 1);
                bundle.putInt("MSGID", MsgID.CALLORDER_DRIVER_COMFIRE);

                Intent intent = new Intent("ORDER_OPERATE");
                intent.putExtras(bundle);
                // setPackage restricts the broadcast to receivers inside this app.
                intent.setPackage(PopupActivity.this.getPackageName());
                PopupActivity.this.sendBroadcast(intent);
                PopupActivity.this.finish();
            }
        });

        //(3).... use  call disconfire the order
        //while the order requese this driver ,and the driver don't keep it.
        RIV_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing sends no broadcast. It only stops the clip, clears both flags and
                // closes the prompt, and onDestroy then cancels the countdown.
                try {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.isPlaying();
                        mMediaPlayer.stop();
                    }
                } catch (Exception ex) {
                    Log.i(TAG, "" + ex.toString());
                }
                // Clearing isPlaying ends the icon animation loop at its next step.
                isPlaying = false;
                isPrepared = false;
                PopupActivity.this.finish();
            }
        });

        // (4).....the notify region, use to confirm the order
        findViewById(R.id.callorder_comfire).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same accept sequence as RIV_OK, triggered from the notify region.
                PopupActivity.this.startActivity(new Intent(PopupActivity.this, MenuActivity.class));
                timer.stopTick();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ORDER", order);
                bundle.putByte("OPERATE", (byte) 1);
                bundle.putInt("MSGID", MsgID.CALLORDER_DRIVER_COMFIRE);

                Intent intent = new Intent("ORDER_OPERATE");
                intent.putExtras(bundle);
                intent.setPackage(PopupActivity.this.getPackageName());
                PopupActivity.this.sendBroadcast(intent);
                PopupActivity.this.finish();
            }
        });

        //(5).... the nofify region ,use to disconfire the order before send off passage.
        findViewById(R.id.callorder_can).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dismiss sequence as RIV_cancel, triggered from the notify region.
                try {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.isPlaying();
                        mMediaPlayer.stop();
                    }
                } catch (Exception ex) {
                    Log.i(TAG, "" + ex.toString());
                }
                isPlaying = false;
                isPrepared = false;
                PopupActivity.this.finish();
            }
        });
    }

    /**
     * Runs on create and on every new intent, so it must cope with replacing the previous order.
     * It cancels the old timer, builds a new one, and refreshes views, audio, distance, stars,
     * addresses and speech for the current order.
     */
    private void initData() {
        application = (mApplication) getApplication();
        mUserInfo = application.getUserInfo();
        // The MediaPlayer is taken from the application and may be shared with other screens. It
        // is created locally only for a voice order when the application holds none.
        mMediaPlayer = application.getMediaPlayer();
        // With no user info or no location, the empty strings later make the distance label fall
        // back to "新订单".
        if (mUserInfo != null && mUserInfo.getLatLng() != null) {
            strCurLat = mUserInfo.getLatLng().latitude + "";
            strCurLng = mUserInfo.getLatLng().longitude + "";
        } else {
            strCurLat = "";
            strCurLng = "";
        }
        //对旧的计时器进行停止
        //stop the old timer
        if (timer != null)
            timer.cancel();
        //以订单传入的时间重启计时器
        //restart by use the old time
        if (order != null) {
            if (order.type == 1 || order.type == 3)
                timeCnt = 42 - order.process;
            else
                timeCnt = StaticData.MAX_TIME - order.process;
        }
        // The timer gets timeCnt seconds with one tick per second. For example, timeCnt 32 gives
        // 32000 ms.
        timer = new OrderTimeCount(timeCnt * 1000, 1000);

        //显示倒计时
        //set the text of time count
        tv_callorder_timer.setText(timeCnt + "S");

        // Views, audio, speech and the countdown are set up only for an order with a nonzero id.
        // Otherwise the new timer is built but never started.
        if (order != null && order.id != 0) {
            switch (order.type)     //call order type
            {
                case 0: {//0为实时订单
                    iv_callorder_type.setImageResource(R.mipmap.order_type_0);
                    view_start.setVisibility(View.VISIBLE);
                    view_end.setVisibility(View.VISIBLE);
                    view_sound.setVisibility(View.GONE);
                    // INVISIBLE keeps the time row's space in the layout, while GONE would
                    // collapse it. Only type 1 shows that row.
                    view_time.setVisibility(View.INVISIBLE);
                }
                break;

                case 1: {//预约订单
                    iv_callorder_type.setImageResource(R.mipmap.order_type_1);
                    view_start.setVisibility(View.VISIBLE);
                    view_end.setVisibility(View.VISIBLE);
                    view_sound.setVisibility(View.GONE);
                    view_time.setVisibility(View.VISIBLE);
                }
                break;

                case 2: {//指派订单
                    iv_callorder_type.setImageResource(R.mipmap.order_type_2_2);
                    view_start.setVisibility(View.VISIBLE);
                    view_end.setVisibility(View.VISIBLE);
                    view_sound.setVisibility(View.GONE);
                    view_time.setVisibility(View.INVISIBLE);
                }
                break;

                case 3: {//录音呼叫订单
                    iv_callorder_type.setImageResource(R.mipmap.order_type_0);
                    // A voice order hides both address rows and shows the sound area. For this
                    // type, order.address is used as the clip's data source.
                    view_start.setVisibility(View.GONE);
                    view_end.setVisibility(View.GONE);
                    view_sound.setVisibility(View.VISIBLE);
                    view_time.setVisibility(View.INVISIBLE);

                    //如果是录音播放
                    try {
                        // The listeners go on whichever player is used, the one taken from the
                        // application too, so that its preparing lets the sound control play.
                        if (mMediaPlayer == null) {
                            mMediaPlayer = new MediaPlayer();
                        }
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                isPlaying = false;
                                CommonUtils.debug(TAG, "MediaPlayer is completed!reCreate");
                            }
                        });

                        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                isPrepared = true;
                                CommonUtils.debug(TAG, "MediaPlayer is prepared!reCreate");
                                pb_sound.setVisibility(View.GONE);
                            }
                        });
                        // isPrepared is cleared before the player is touched, so a clip that fails
                        // to load keeps playback blocked, and onPrepared later sets it and hides
                        // the spinner. Until then the sound control will not start playback.
                        isPrepared = false;
                        //set the sound source
                        mMediaPlayer.reset();
                        // prepareAsync returns at once and onPrepared fires later. The progress
                        // bar stays visible until then.
                        mMediaPlayer.setDataSource(order.address);
                        mMediaPlayer.prepareAsync();
                        pb_sound.setVisibility(View.VISIBLE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            //设置距离信息
            if (strCurLat.equals("") || order.latitude.equals("")) {
                tv_callorder_dist.setText("新订单");
            } else {
                // The order's coordinates are converted from GCJ-02 to BD-09 before use. The
                // driver's location is used as stored.
                double ll1[] = CoordinateConvert.gcj2BD09(Double.valueOf(order.latitude), Double.valueOf(order.longitude)),
                        ll2[] = new double[2];
                ll2[0] = Double.valueOf(strCurLat);
                ll2[1] = Double.valueOf(strCurLng);

                CommonUtils.debug("=========", "order.lat:" + order.latitude + " order.lng:" + order.longitude + " curLat:" + strCurLat + " curLng:" + strCurLng);
                CommonUtils.debug("=========", "ll1[0]:" + ll1[0] + " ll1[1]:" + ll1[1] + " ll2[0]:" + ll2[0] + " ll2[1]:" + ll2[1]);

                LatLng sll = new LatLng(ll2[0], ll2[1]);
                LatLng ell = new LatLng(ll1[0], ll1[1]);
                //get the distance from you to order location
                getDrivingDistance(sll, ell);

                // A straight-line estimate is shown only when both points pass isInChina. Under
                // 1000 m it shows whole metres, e.g. 850.7 gives "850米"; otherwise it shows
                // kilometres to two places, e.g. 1500 gives "1.50公里".
                if (CommonUtils.isInChina(order.latitude, order.longitude) && CommonUtils.isInChina(strCurLat, strCurLng)) {
                    //get the straight line distance
                    double dis = CoordinateConvert.distance(ll1[0], ll1[1], ll2[0], ll2[1]);
                    CommonUtils.debug(TAG, "line distance:" + dis);
                    if (dis < 1000)
                        tv_callorder_dist.setText("预估距离" + String.format("%d", (int) dis) + "米");
                    else
                        tv_callorder_dist.setText("预估距离" + String.format("%.2f", (dis * 1.0 / 1000)) + "公里");
                } else
                    tv_callorder_dist.setText("新订单");
            }

            //设置客户等级
            //set the lever of order
            if (order.orderLevel > 5 || order.orderLevel <= 0)
                rb_level.setNumStars(3);
            else
                rb_level.setNumStars(order.orderLevel);

            //设置用车时间 ，预约订单
            //set the order time ,just use for created order
            tv_callorder_time.setText(order.bookTime);

            //设置地理位信息
            //set address info

            String[] sAddr = CommonUtils.divAddress(order.address);
            CommonUtils.debug(TAG, "sAddr0:" + sAddr[0] + "    sAddr1" + sAddr[1]);
            tv_callorder_s_addr.setText(sAddr[0]);
            tv_callorder_s_addr_detail.setText(sAddr[1]);

            String[] eAddr = CommonUtils.divAddress(order.desAddress);
            CommonUtils.debug(TAG, "eAddr0:" + eAddr[0] + "    eAddr1" + eAddr[1]);
            tv_callorder_e_addr.setText(eAddr[0]);
            tv_callorder_e_addr_detail.setText(eAddr[1]);
            String strTTS = "";
            if (order.type == 0)
                strTTS = "实时召车 从" + sAddr[0] + " 到" + eAddr[0];
            else if (order.type == 1)
                strTTS = "预约召车 " + order.bookTime.substring(order.bookTime.indexOf(" "), order.bookTime.indexOf(" ") + 6) + "从" + sAddr[0] + " 到" + eAddr[0];
            else if (order.type == 2)
                strTTS = "车辆指派 从" + sAddr[0] + " 到" + eAddr[0];
            else
                strTTS = "您有新订单";
            //语音播放
            if (application.getTTS() != null && !PhoneStatReceiver.phoneInUsed) {
                int code = application.getTTS().startSpeaking(strTTS, null);
                if (code != 0) {
                    Log.i(TAG, "语音合成失败,错误码: " + code);
                }
            }

            //这个参数要单独设置
            if (mHandler == null)
                mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Bundle data = msg.getData();

                        super.handleMessage(msg);
                        switch (msg.what) {
                            case IV_SOUND_STEP_0:
                                iv_sound.setImageResource(R.mipmap.sound0);
                                if (isPlaying)
                                    mHandler.sendEmptyMessageDelayed(IV_SOUND_STEP_1, 300);
                                else
                                    iv_sound.setImageResource(R.mipmap.sound3);

                                break;

                            case IV_SOUND_STEP_1:
                                iv_sound.setImageResource(R.mipmap.sound1);
                                if (isPlaying)
                                    mHandler.sendEmptyMessageDelayed(IV_SOUND_STEP_2, 300);
                                else
                                    iv_sound.setImageResource(R.mipmap.sound3);


                                break;

                            case IV_SOUND_STEP_2:
                                iv_sound.setImageResource(R.mipmap.sound2);
                                if (isPlaying)
                                    mHandler.sendEmptyMessageDelayed(IV_SOUND_STEP_3, 300);
                                else
                                    iv_sound.setImageResource(R.mipmap.sound3);

                                break;

                            case IV_SOUND_STEP_3:
                                iv_sound.setImageResource(R.mipmap.sound3);
                                if (isPlaying)
                                    mHandler.sendEmptyMessageDelayed(IV_SOUND_STEP_0, 300);
                                else
                                    iv_sound.setImageResource(R.mipmap.sound3);
                                break;

                            default:
                                break;
                        }
                    }
                };

            // startTick clears the abort flag before starting, so a later natural expiry runs the
            // full onFinish path.
            timer.startTick();
        }
    }


    /**
     * Creates the route search once and registers a listener. Only driving results are handled;
     * the walking, transit and biking callbacks do nothing.
     */
    private void initDrivingPlan() {
        mSearch = RoutePlanSearch.newInstance();
        OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                // Only the first returned route line is used. Its distance in metres follows the
                // same rule as the estimate, e.g. 1500 gives "距您1.50公里".
                if (drivingRouteResult != null && drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    DrivingRouteLine route = drivingRouteResult.getRouteLines().get(0);
                    if (route != null) {
                        CommonUtils.debug(TAG, "driving route distance :" + route.getDistance());
                        //设置距离信息
                        //set the start to end distance
                        int dis = route.getDistance();
                        if (dis < 1000) {
                            String strDis = String.format("%d", dis);
                            tv_callorder_dist.setText("距您" + strDis + "米");
                        } else {
                            String strDis = String.format("%.2f", (dis * 1.0 / 1000));
                            tv_callorder_dist.setText("距您" + strDis + "公里");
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
     * Issues an asynchronous driving search between the two points. If mSearch is null, it only
     * creates the search object, and this call's request is not sent.
     */
    public void getDrivingDistance(LatLng start, LatLng end) {
        // 设置起终点信息
        PlanNode stPlanNode = PlanNode.withLocation(start);
        PlanNode endPlanNode = PlanNode.withLocation(end);
        if (mSearch != null)
            mSearch.drivingSearch((new DrivingRoutePlanOption())
                    .from(stPlanNode)
                    .to(endPlanNode));
        else
            initDrivingPlan();
    }

    //*******************************************************************
    //********** COUNT DOWN **********************************************
    //*******************************************************************

    //the time count class
    class OrderTimeCount extends CountDownTimer {
        private boolean abort = false;

        public OrderTimeCount(long millisInFuture, long countDownInterval) {
            //最大时间差、时间间隔（以毫秒为单位）
            super(millisInFuture, countDownInterval);

        }

        /**
         * Each tick takes one second off timeCnt and redraws the label, so the label tracks the
         * shared counter rather than millisUntilFinished.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            timeCnt--;
            tv_callorder_timer.setText(timeCnt + "S");
        }

        @Override
        public void onFinish() {
            // abort is false only when the timer ran out by itself.
            if (!abort)     //the count down ran out
            {
                if (order.type == 2) {
                    Log.i(TAG, "driver comfire callorder.");
                    Message mmsg = new Message();
                    Bundle bundle = new Bundle();
                    mmsg.what = MsgID.CALLORDER_DRIVER_COMFIRE;
                    bundle.putByte("TYPE", order.type);
                    bundle.putInt("ID", order.id);
                    bundle.putByte("OPERATE", (byte) 0);
                    mmsg.setData(bundle);
                }
            }
            // Both a natural expiry and stopTick end here. They stop a playing clip, ending the
            // sound animation, and close the activity.
            isPlaying = false;
            try {
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying())
                        mMediaPlayer.stop();
                }
            } catch (Exception ex) {
                Log.e(TAG, "" + ex.toString());
            }

            PopupActivity.this.finish();
        }

        /**
         * Runs the finish path directly with abort set, so an early stop takes the same teardown
         * as an expiry without the expiry branch.
         */
        public void stopTick() {
            abort = true;
            onFinish();
        }

        public void startTick() {
            abort = false;
            start();
        }
    }
}
