// Stand-in for the Baidu trace SDK's client: no track is recorded or uploaded. startTrace and
// stopTrace start and stop the SDK's service (LBSTraceService) and report success to their
// listeners on the main looper.
package com.baidu.trace;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class LBSTraceClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    public LBSTraceClient(Context context) {
        this.context = context;
    }

    public void setLocationMode(LocationMode mode) {
    }

    /** Gather and pack intervals in seconds. */
    public void setInterval(int gatherInterval, int packInterval) {
    }

    public void setProtocolType(int type) {
    }

    public void startTrace(Trace trace) {
        startTrace(trace, null);
    }

    public void startTrace(Trace trace, final OnStartTraceListener listener) {
        context.startService(new Intent(context, LBSTraceService.class));
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTraceCallback(0, "success");
            }
        });
    }

    public void stopTrace(Trace trace, final OnStopTraceListener listener) {
        context.stopService(new Intent(context, LBSTraceService.class));
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStopTraceSuccess();
            }
        });
    }

    public void onDestroy() {
    }
}
