// Stand-in for the Baidu trace SDK's own service: it runs while a trace is started (LBSTraceClient)
// and records nothing.
package com.baidu.trace;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LBSTraceService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
