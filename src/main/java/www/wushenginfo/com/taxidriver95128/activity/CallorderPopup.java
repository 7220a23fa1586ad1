/*
 * Shows an incoming taxi call order in a centered popup, with a countdown, pickup and destination,
 * an estimated distance and, for type 3 orders, a playable audio clip. The constructor builds the
 * views, then initData fills them from the order, speaks a summary through the application's
 * speech engine, starts a driving route search and starts the countdown. setOrderInfo reruns
 * initData so the same popup can show another order. Accepting sends the order to the parent
 * handler as CALLORDER_DRIVER_COMFIRE, cancelling sends the given message id to the second
 * handler, and when the countdown ends on a type 2 order a confirm with OPERATE 0 is sent. release
 * frees the media player and the route search.
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.Views.RoundImageView;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.CoordinateConvert;
import www.wushenginfo.com.taxidriver95128.utils.Entity.CallOrderCalss;
import www.wushenginfo.com.taxidriver95128.utils.Entity.MsgID;

/*
    PopupWindow
 */
public class CallorderPopup extends PopupWindow {
    private final String TAG = "CallorderPopup";
    private View view;
    private Activity activity;

    private ImageView IV_order_type;
    private TextView TV_order_dist, TV_order_id, TV_order_time,
            TV_order_s_addr, TV_order_s_addr_detail, TV_order_e_addr, TV_order_e_addr_detail,
            TV_order_timer, TV_order_cost;
    private RoundImageView RIV_ok, RIV_cancel;
    private RatingBar rb_level;
    private OrderTimeCount timer;
    private Context mContext;
    private CallOrderCalss order;
    /**
     * Points back at this popup so the countdown's onFinish can dismiss it and reach the activity.
     */
    private CallorderPopup t;

    private Handler parentHandler;
    private Handler exHandler;
    /**
     * Message id sent to exHandler when the driver cancels; set by the constructor and by
     * setOrderInfo.
     */
    private int msgCancelId;

    private View view_start, view_end, view_sound;
    private View view_time;
    private View view_SoundCtrl;
    private ImageView iv_sound;
    private ProgressBar pb_sound;
    /**
     * isPlaying drives the sound icon animation and the play toggle, and isPrepared gates playback
     * until the clip has loaded.
     */
    private boolean isPlaying, isPrepared;
    private MediaPlayer mMediaPlayer;
    /**
     * The four step ids are what the sound animation handler switches on; each step posts the next
     * one while audio plays.
     */
    private final int IV_SOUND_STEP_0 = 0x01;
    private final int IV_SOUND_STEP_1 = 0x02;
    private final int IV_SOUND_STEP_2 = 0x03;
    private final int IV_SOUND_STEP_3 = 0x04;
    private Handler mHandler;


    private RoutePlanSearch mSearch;
    /**
     * Driver position as decimal strings, latitude and longitude kept apart. An empty latitude
     * skips the distance estimate and shows the plain new order label.
     */
    private String strCurLng = "0.0", strCurLat = "0.0";
    /**
     * Countdown length in seconds. OrderTimeCount lowers it on each tick, so setOrderInfo must
     * pass a fresh value before initData reuses it.
     */
    private int timeCnt = 30;
    private mApplication application;

    /**
     * pHandler receives accept and timeout confirms, handler receives msgid on cancel, time is the
     * countdown in seconds, and lng and lat are the driver's current position.
     */
    public CallorderPopup(Activity activity, Handler pHandler, Handler handler, int msgid,
                          CallOrderCalss order, int time, String lng, String lat) {
        mContext = activity;
        this.activity = activity;
        application = (mApplication) activity.getApplication();
        parentHandler = pHandler;
        exHandler = handler;
        msgCancelId = msgid;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popup_callorder, null);
        this.order = order;
        this.t = this;
        this.timeCnt = time;
        this.strCurLng = lng;
        this.strCurLat = lat;
        // The player listeners are set before initView runs, which works because onPrepared only
        // fires after prepareAsync in initData, by which time pb_sound has been looked up.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isPlaying = false;
                CommonUtils.debug(TAG, "MediaPlayer is completed!");
            }
        });
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepared = true;
                CommonUtils.debug(TAG, "MediaPlayer is prepared!");
                pb_sound.setVisibility(View.GONE);
            }
        });
        // The route search must exist before initData, since initData asks it for a driving
        // distance straight away.
        initDrivingPlan();
        initView();
        initData();
    }

    private void initView() {
        IV_order_type = (ImageView) view.findViewById(R.id.callorder_type);
        TV_order_dist = (TextView) view.findViewById(R.id.callorder_dist);
        TV_order_id = (TextView) view
                .findViewById(R.id.callorder_id);
        TV_order_time = (TextView) view.findViewById(R.id.callorder_time);
        TV_order_s_addr = (TextView) view.findViewById(R.id.callorder_s_addr);
        TV_order_s_addr_detail = (TextView) view.findViewById(R.id.callorder_s_addr_detail);
        TV_order_e_addr = (TextView) view.findViewById(R.id.callorder_e_addr);
        TV_order_e_addr_detail = (TextView) view.findViewById(R.id.callorder_e_addr_detail);
        TV_order_timer = (TextView) view.findViewById(R.id.callorder_timer);
        RIV_ok = (RoundImageView) view.findViewById(R.id.callorder_ok);
        RIV_cancel = (RoundImageView) view.findViewById(R.id.callorder_cancel);
        rb_level = (RatingBar) view.findViewById(R.id.order_level);

        view_time = view.findViewById(R.id.ll_time);
        view_start = view.findViewById(R.id.view_start);
        view_end = view.findViewById(R.id.view_end);
        view_sound = view.findViewById(R.id.view_sound);

        view_SoundCtrl = view.findViewById(R.id.ll_sound_ctrl);
        iv_sound = (ImageView) view.findViewById(R.id.iv_sound);

        pb_sound = (ProgressBar) view.findViewById(R.id.pb_sound);

        view_SoundCtrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While playing, the clip is rewound before pausing, so the next tap plays it from
                // the start. Starting needs a prepared player and also starts the icon animation
                // loop.
                if (isPlaying) {
                    isPlaying = false;
                    mMediaPlayer.seekTo(0);
                    mMediaPlayer.pause();
                } else if (isPrepared) {
                    isPlaying = true;
                    mMediaPlayer.start();
                    mHandler.sendEmptyMessage(IV_SOUND_STEP_0);
                }
            }
        });
        // Back closes the popup but sends nothing to either handler, and the countdown keeps
        // running.
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i("_log", "onKey: " + keyCode);
                boolean flag = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        flag = true;
                        if (!activity.isFinishing())
                            dismiss();
                        break;
                }
                return flag;
            }
        });

        RIV_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Accepting stops the countdown through stopTick, so the type 2 timeout confirm
                // cannot also fire. The order is then passed to the parent as CALLORDER_DRIVER_COMFIRE
                // with OPERATE 1.
                if (!activity.isFinishing())
                    dismiss();
                timer.stopTick();
                Message mmsg = new Message();
                Bundle bundle = CallOrderData.putOrderDataBundle(order);
                bundle.putByte("OPERATE", (byte) 1);
                mmsg.what = MsgID.CALLORDER_DRIVER_COMFIRE;
                mmsg.setData(bundle);
                parentHandler.sendMessage(mmsg);
            }
        });

        RIV_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cancel message goes out before the player stops. The countdown is not
                // stopped here, so its onFinish still runs when it ends.
                exHandler.sendEmptyMessage(msgCancelId);
                mMediaPlayer.stop();
                isPlaying = false;
                isPrepared = false;
                if (!activity.isFinishing())
                    dismiss();
            }
        });

        // Second accept control with the same effect as RIV_ok: stop the countdown without the
        // timeout confirm, then send the full order bundle with OPERATE 1.
        view.findViewById(R.id.callorder_comfire).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!activity.isFinishing())
                    dismiss();
                timer.stopTick();
                Message mmsg = new Message();
                Bundle bundle = CallOrderData.putOrderDataBundle(order);
                bundle.putByte("OPERATE", (byte) 1);
                mmsg.what = MsgID.CALLORDER_DRIVER_COMFIRE;
                mmsg.setData(bundle);
                parentHandler.sendMessage(mmsg);
            }
        });

        // Second cancel control with the same effect as RIV_cancel.
        view.findViewById(R.id.callorder_can).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exHandler.sendEmptyMessage(msgCancelId);
                mMediaPlayer.stop();
                isPlaying = false;
                isPrepared = false;
                if (!activity.isFinishing())
                    dismiss();
            }
        });

        // 设置PopupWindow的View
        this.setContentView(view);
        // Sized from the screen with integer arithmetic; for example, 1080 by 1920 pixels gives
        // 1080*10/11 = 981 wide and 1920*3/5 = 1152 high.
        this.setWidth(getScreenWidth() * 10 / 11);
        this.setHeight(getScreenHeight() * 3 / 5);
        this.setFocusable(false);
        this.setOutsideTouchable(false);

        view.setFocusableInTouchMode(false);
        this.setAnimationStyle(R.style.AnimBottom);
        this.update();
        // 透明背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
    }

    private void initData() {
        // Drops any countdown left from an earlier order, so a reused popup never runs two timers
        // at once.
        if (timer != null) timer.cancel();
        // The length is converted to milliseconds with one-second ticks; for example, 30 gives
        // 30000 ms.
        timer = new OrderTimeCount(timeCnt * 1000, 1000);
        TV_order_timer.setText(timeCnt + "S");
        // An id of 0 leaves every field as it was, speaks nothing and never starts the new
        // countdown, because startTick is the last step of this method.
        if (order.id == 0) {
            return;
        }

        // Type 0 and type 2 hide the booking time row but keep its space (INVISIBLE), type 1 shows
        // it, and type 3 swaps the two address rows for the sound row.
        if (order.type == 0) {
            IV_order_type.setImageResource(R.mipmap.order_type_0);
            view_start.setVisibility(View.VISIBLE);
            view_end.setVisibility(View.VISIBLE);
            view_sound.setVisibility(View.GONE);
            view_time.setVisibility(View.INVISIBLE);
        } else if (order.type == 1) {
            IV_order_type.setImageResource(R.mipmap.order_type_1);
            view_start.setVisibility(View.VISIBLE);
            view_end.setVisibility(View.VISIBLE);
            view_sound.setVisibility(View.GONE);
            view_time.setVisibility(View.VISIBLE);
        } else if (order.type == 2) {
            IV_order_type.setImageResource(R.mipmap.order_type_2_2);
            view_start.setVisibility(View.VISIBLE);
            view_end.setVisibility(View.VISIBLE);
            view_sound.setVisibility(View.GONE);
            view_time.setVisibility(View.INVISIBLE);
        } else if (order.type == 3) {
            IV_order_type.setImageResource(R.mipmap.order_type_0);
            view_start.setVisibility(View.GONE);
            view_end.setVisibility(View.GONE);
            view_sound.setVisibility(View.VISIBLE);
            view_time.setVisibility(View.INVISIBLE);
            try {
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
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
                }
                // Cleared before the player is touched, so a clip that fails to load keeps playback
                // blocked. The player reports prepared through its listener on this thread's
                // looper, after this method returns, so this cannot hide that callback.
                isPrepared = false;
                mMediaPlayer.reset();
                // For type 3, order.address is used as the audio source, and the same string is
                // later split for the pickup labels.
                mMediaPlayer.setDataSource(order.address);
                mMediaPlayer.prepareAsync();
                // Playback stays blocked, and the spinner shows, until the player is prepared.
                pb_sound.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the two latitude strings are checked for emptiness. Both positions must parse as
        // numbers, because Double.valueOf is applied to all four strings.
        if (!strCurLat.equals("") && !order.latitude.equals("")) {
            // Only the order's position goes through gcj2BD09; the driver position is used as
            // given, latitude first in both arrays.
            double[] ll1 = CoordinateConvert.gcj2BD09(Double.valueOf(order.latitude), Double.valueOf(order.longitude));
            double[] ll2 = new double[]{Double.valueOf(strCurLat), Double.valueOf(strCurLng)};
            CommonUtils.debug("=========", "order.lat:" + order.latitude +
                    " order.lng:" + order.longitude +
                    " curLat:" + strCurLat +
                    " curLng:" + strCurLng);
            CommonUtils.debug("=========", "ll1[0]:" + ll1[0] +
                    " ll1[1]:" + ll1[1] +
                    " ll2[0]:" + ll2[0] +
                    " ll2[1]:" + ll2[1]);
            LatLng sll = new LatLng(ll2[0], ll2[1]);
            LatLng ell = new LatLng(ll1[0], ll1[1]);
            // The route search answers later on its listener. Its driving distance then overwrites
            // whatever straight-line text is set below.
            getDrivingDistance(sll, ell);
            // The straight-line estimate is shown only when both the raw order and driver
            // coordinates pass isInChina; otherwise the label just reads new order.
            if (CommonUtils.isInChina(order.latitude, order.longitude)
                    && CommonUtils.isInChina(strCurLat, strCurLng)) {
                double dis = CoordinateConvert.distance(ll1[0], ll1[1], ll2[0], ll2[1]);
                Log.i(TAG, "line distance:" + dis);
                // Under 1000 the value is truncated to whole meters, for example 850.7 shows 850.
                // Otherwise it is shown in kilometers with two decimals, for example 1534.6 shows
                // 1.53.
                if (dis < 1000) {
                    String strDis = String.format("%d", (int) dis);
                    TV_order_dist.setText("预估距您" + strDis + "米");
                } else {
                    String strDis = String.format("%.2f", 1.0 * dis / 1000);
                    TV_order_dist.setText("预估距您" + strDis + "公里");
                }
            } else
                TV_order_dist.setText("新订单");
        } else
            TV_order_dist.setText("新订单");
        // Levels 1 to 5 set that many stars. Zero, negative or larger values fall back to 3.
        if (order.orderLevel <= 5 && order.orderLevel > 0) {
            rb_level.setNumStars(order.orderLevel);
        } else {
            rb_level.setNumStars(3);
        }
        TV_order_id.setText("" + order.id);
        TV_order_time.setText(order.bookTime);
        // The code reads two entries from each split address: the first for the main line and the
        // second for the detail line.
        String[] sAddr = CommonUtils.divAddress(order.address);
        Log.i(TAG, "sAddr0:" + sAddr[0] + "    sAddr1" + sAddr[1]);
        TV_order_s_addr.setText(sAddr[0]);
        TV_order_s_addr_detail.setText(sAddr[1]);
        String[] eAddr = CommonUtils.divAddress(order.desAddress);
        Log.i(TAG, "eAddr0:" + eAddr[0] + "    eAddr1" + eAddr[1]);
        TV_order_e_addr.setText(eAddr[0]);
        TV_order_e_addr_detail.setText(eAddr[1]);

        String strTTS;
        // The spoken text depends on the order type. For type 1 it takes six characters from
        // bookTime starting at its first space, so bookTime must contain a space followed by at
        // least five more characters.
        if (order.type == 0)
            strTTS = "实时叫车 从" + sAddr[0] + " 到" + eAddr[0];
        else if (order.type == 1)
            strTTS = "预约叫车 " + order.bookTime.substring(order.bookTime.indexOf(" "),
                    order.bookTime.indexOf(" ") + 6) + "从" + sAddr[0] + " 到" + eAddr[0];
        else if (order.type == 2)
            strTTS = "车辆指派 从" + sAddr[0] + " 到" + eAddr[0];
        else strTTS = "您有新订单";
        // Speech is skipped when the application has no engine. A nonzero return code is only
        // logged and does not stop the popup.
        if (application.getTTS() != null) {
            int code = application.getTTS().startSpeaking(strTTS, null);
            if (code != 0) {
                Log.i(TAG, "语音合成失败,错误码: " + code);
            }
        }

        // Created once and kept across setOrderInfo calls. The no-argument Handler binds to the
        // looper of the thread that first runs initData.
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    msg.getData();
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Steps 0 to 3 cycle the icon every 300 ms while isPlaying holds. Once
                        // playback stops, whichever step runs next sets the rest image sound3 and
                        // posts nothing more.
                        case IV_SOUND_STEP_0:
                            iv_sound.setImageResource(R.mipmap.sound0);
                            if (isPlaying)
                                mHandler.sendEmptyMessageDelayed(IV_SOUND_STEP_1, 300);
                            else iv_sound.setImageResource(R.mipmap.sound3);
                            break;
                        case IV_SOUND_STEP_1:
                            iv_sound.setImageResource(R.mipmap.sound1);
                            if (isPlaying)
                                mHandler.sendEmptyMessageDelayed(IV_SOUND_STEP_2, 300);
                            else iv_sound.setImageResource(R.mipmap.sound3);
                            break;
                        case IV_SOUND_STEP_2:
                            iv_sound.setImageResource(R.mipmap.sound2);
                            if (isPlaying)
                                mHandler.sendEmptyMessageDelayed(IV_SOUND_STEP_3, 300);
                            else iv_sound.setImageResource(R.mipmap.sound3);
                            break;
                        case IV_SOUND_STEP_3:
                            iv_sound.setImageResource(R.mipmap.sound3);
                            if (isPlaying)
                                mHandler.sendEmptyMessageDelayed(IV_SOUND_STEP_0, 300);
                            else iv_sound.setImageResource(R.mipmap.sound3);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        // The countdown is started only after all views are filled, and its first tick updates the
        // label on the same thread.
        timer.startTick();
    }

    /**
     * Rebinds the handlers, order, countdown length and driver position, then refills the shared
     * views through initData, which also replaces the running countdown.
     */
    public void setOrderInfo(Handler pHandler, Handler handler, int msgid,
                             CallOrderCalss order, int time, String lng, String lat) {
        this.parentHandler = pHandler;
        this.exHandler = handler;
        this.msgCancelId = msgid;
        this.order = order;
        this.timeCnt = time;
        this.strCurLng = lng;
        this.strCurLat = lat;
        initData();

    }

    /** 显示popupWindow */
    public void showPopupWindow(View parent) {
        // Centers the popup over the window that holds parent, with no offset.
        this.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    private int getScreenWidth() {
        WindowManager windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    private int getScreenHeight() {
        WindowManager windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Frees the player and the route search, so any later play, setOrderInfo or route request on
     * this popup has nothing to work with.
     */
    public void release() {
        mMediaPlayer.release();
        mSearch.destroy();
    }

    /**
     * Stops audio and closes the popup without sending anything to either handler. The countdown
     * is left running, so for a type 2 order its finish can still send the timeout confirm.
     */
    public void closeDialog() {
        mMediaPlayer.stop();
        isPlaying = false;
        isPrepared = false;
        if (!activity.isFinishing())
            dismiss();
    }

    /**
     * Drives the on-screen seconds and, at the end, closes the popup. When it ends without
     * stopTick on a type 2 order, it confirms the order to the parent with OPERATE 0.
     */
    class OrderTimeCount extends CountDownTimer {
        /**
         * Set only by stopTick and cleared by startTick; it decides whether onFinish may send the
         * timeout confirm.
         */
        private boolean abort = false;

        public OrderTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //计时过程显示
        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick lowers the shared seconds counter by one and shows it with an S suffix, so
            // the label counts down from the starting value in one-second steps.
            timeCnt--;
            TV_order_timer.setText(timeCnt + "S");
        }

        //计时完毕的方法
        @Override
        public void onFinish() {
            // The isFinishing check avoids dismissing a popup whose activity is already closing.
            if (t != null && !activity.isFinishing()) {
                t.dismiss();
            }
            if (!abort) {
                // Only type 2 orders are confirmed on timeout. This bundle carries just TYPE, ID
                // and OPERATE 0, unlike the full order bundle sent by the accept buttons.
                if (order.type == 2) {
                    Log.i(TAG, "driver comfire callorder.");
                    Message mmsg = new Message();
                    Bundle bundle = new Bundle();
                    mmsg.what = MsgID.CALLORDER_DRIVER_COMFIRE;
                    bundle.putByte("TYPE", order.type);
                    bundle.putInt("ID", order.id);
                    bundle.putByte("OPERATE", (byte) 0);
                    mmsg.setData(bundle);
                    parentHandler.sendMessage(mmsg);
                }
            }
            // Clearing isPlaying ends the icon animation at its next step, and the player is
            // stopped only if it is actually playing.
            isPlaying = false;
            try {
                if (!t.activity.isFinishing() && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
            } catch (Exception ex) {
                Log.e(TAG, "" + ex.toString());
            }
        }

        /**
         * Cancels the countdown and runs onFinish at once with abort set, so the popup closes and
         * audio stops, but the type 2 confirm message is not sent. This is how the accept buttons
         * keep the finish path from sending a second CALLORDER_DRIVER_COMFIRE message.
         */
        public void stopTick() {
            abort = true;
            cancel();
            this.onFinish();
        }

        /**
         * Clears abort so the finish path may send the timeout confirm, then starts counting.
         */
        public void startTick() {
            abort = false;
            this.start();
        }
    }

    /**
     * Creates the route search and a listener that handles only driving results. The walking,
     * transit and biking callbacks do nothing.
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
                // Any error result or null result is ignored, so the straight-line text set by
                // initData stays on screen.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // 获取方案
                    if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                        // Only the first route line is used, and its distance is treated as meters
                        // when picking the label.
                        DrivingRouteLine route = result.getRouteLines().get(0);
                        if (route != null) {
                            CommonUtils.debug("CallorderPopup", "driving route distance:" + route.getDistance());
                            int dis = route.getDistance();
                            // Same formatting rule as the straight-line estimate but with the
                            // shorter prefix; for example, 2345 becomes 2.35 km.
                            if (dis < 1000) {
                                String strDis = String.format("%d", dis);
                                TV_order_dist.setText("距您" + strDis + "米");
                            } else {
                                String strDis = String.format("%.2f", dis * 1.0 / 1000);
                                TV_order_dist.setText("距您" + strDis + "公里");
                            }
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
     * Starts an asynchronous driving search from start to end, and the result is shown by the
     * listener built in initDrivingPlan. If there is no search object yet, this call only creates
     * one and makes no request.
     */
    public void getDrivingDistance(LatLng start, LatLng end) {
        PlanNode stPlanNode = PlanNode.withLocation(start);
        PlanNode endPlanNode = PlanNode.withLocation(end);
        if (mSearch != null)
            mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stPlanNode).to(endPlanNode));
        else
            initDrivingPlan();
    }
}
