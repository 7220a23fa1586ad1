package www.wushenginfo.com.taxidriver95128.Views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import www.wushenginfo.com.taxidriver95128.R;

/**
 * Floating windows over other apps that show the pending-order count. The small window shows the
 * count and hands a tap to the listener given at creation; when hidden it leaves the half window,
 * a narrow tab at the screen edge that brings the small window back when tapped. Both start
 * hidden.
 */
public class MyWindowManager {
    private static final long HIDE_DELAY = 3000;
    private static TextView smallWindow;
    private static TextView halfWindow;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean hiding;
    private static final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hiding = false;
            if (smallWindow != null)
                smallWindow.setVisibility(View.GONE);
            if (halfWindow != null)
                halfWindow.setVisibility(View.VISIBLE);
        }
    };

    private static WindowManager.LayoutParams params() {
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        p.format = PixelFormat.RGBA_8888;
        p.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        p.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return p;
    }

    private static WindowManager wm(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private static TextView tab(Context context) {
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        TextView v = new TextView(context);
        v.setPadding(pad, pad, pad, pad);
        v.setTextColor(context.getResources().getColor(R.color.white));
        v.setBackgroundResource(R.drawable.round_rectangle_bk);
        v.setVisibility(View.GONE);
        return v;
    }

    public static void createSmallWindow(Context context, View.OnClickListener listener) {
        if (smallWindow != null)
            return;
        smallWindow = tab(context);
        smallWindow.setText("待抢0单");
        smallWindow.setOnClickListener(listener);
        wm(context).addView(smallWindow, params());
    }

    public static void createHalfWindow(Context context) {
        if (halfWindow != null)
            return;
        halfWindow = tab(context);
        halfWindow.setText("单");
        halfWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFloatView();
            }
        });
        wm(context).addView(halfWindow, params());
    }

    public static void removeSmallWindow(Context context) {
        if (smallWindow != null) {
            handler.removeCallbacks(hideTask);
            hiding = false;
            wm(context).removeView(smallWindow);
            smallWindow = null;
        }
    }

    public static void removeHalfWindow(Context context) {
        if (halfWindow != null) {
            wm(context).removeView(halfWindow);
            halfWindow = null;
        }
    }

    /** True while the floating windows exist (created and not yet removed). */
    public static boolean isWindowShowing() {
        return smallWindow != null;
    }

    public static void showFloatView() {
        handler.removeCallbacks(hideTask);
        hiding = false;
        if (smallWindow != null)
            smallWindow.setVisibility(View.VISIBLE);
        if (halfWindow != null)
            halfWindow.setVisibility(View.GONE);
    }

    /**
     * Folds the small window into the half window after a short delay, if it is shown. Called again
     * while a fold is pending (the service calls it every second), it keeps the first delay.
     */
    public static void delayHideFloatView() {
        if (smallWindow != null && smallWindow.getVisibility() == View.VISIBLE && !hiding) {
            hiding = true;
            handler.postDelayed(hideTask, HIDE_DELAY);
        }
    }

    public static void updateOrderInfo(Context context, int count, String info) {
        if (smallWindow != null)
            smallWindow.setText("待抢" + count + "单" + (info == null ? "" : info));
    }
}
