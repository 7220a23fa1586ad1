/*
 * Keeps SocketService running by starting it from system broadcasts. On unlock (USER_PRESENT), a
 * connectivity change or the HOME string, it first checks the running-service list and starts the
 * service only if its class name is absent. After boot, it starts the service without checking.
 * Calling startService on a running service only delivers another start command, so the check
 * saves that extra call.
 */
package www.wushenginfo.com.taxidriver95128.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public class StaticBroadcastReceiver extends BroadcastReceiver {

    private final String TAG = "StaticBroadRecv";

    /**
     * Returns true as soon as a running service's class name equals serviceName exactly, and false
     * if none matches.
     */
    public boolean isServiceWorked(Context context,String serviceName) {
        ActivityManager myManager=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString()
                    .equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"onReceive boot: "+intent.getAction());
        switch (intent.getAction()){
            case "android.intent.action.USER_PRESENT":
            case "android.intent.category.HOME":
            case "android.net.conn.CONNECTIVITY_CHANGE":
                // The name must be the fully qualified class name, because getClassName returns
                // that form.
                if(!isServiceWorked(context, "www.wushenginfo.com.taxidriver95128.service.SocketService")) {
                    Log.i(TAG,"SocketService is not working");
                    Intent new_intent2 = new Intent(context, SocketService.class);
                    context.startService(new_intent2);
                }else {
                    Log.i(TAG,"SocketService is working");
                }
                break;
            case "android.intent.action.BOOT_COMPLETED":
                Intent new_intent = new Intent(context, SocketService.class);
                context.startService(new_intent);
                break;
        }

    }
}
