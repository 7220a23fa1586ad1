/*
 * Runs a watchdog for the service named by SERVICE_NAME. Once started, a background thread wakes
 * every 10 seconds and asks ActivityManager whether a service with that class name is running. If
 * it is not, the thread asks the application's client to start tracing again with its stored
 * trace. Binding returns a MyBinder whose getServiceName reports "RecommendService".
 */
package www.wushenginfo.com.taxidriver95128.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.List;

import www.wushenginfo.com.taxidriver95128.ProcessService;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;

public class RecommendService extends Service {
    private static final String SERVICE_NAME
            = "com.baidu.trace.LBSTraceService";
    private static final String TAG = "RecommendService";
    private MyBinder binder;
    /**
     * Declared volatile because the watchdog thread reads it while onDestroy writes it on the main
     * thread.
     */
    private volatile boolean exitEn = false;
    /**
     * Touched only in onStartCommand, which Android calls on the main thread, so it needs no
     * synchronisation.
     */
    private boolean polling = false;
    /**
     * Set in onCreate, which runs before onStartCommand, so the thread always sees it assigned.
     */
    private mApplication application;
    class MyBinder extends ProcessService.Stub{

        @Override
        public String getServiceName() throws RemoteException {
            return "RecommendService";
        }


        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean,
                               float aFloat, double aDouble, String aString) {

        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return binder;
    }


    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        binder = new MyBinder();
        application = (mApplication) getApplication();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        exitEn = true;
        Log.i(TAG, "onDestory");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i(TAG, "onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The first onStartCommand call starts the one thread that checks every 10 seconds until the
        // service is destroyed; later calls find it running.
        if (polling)
            return super.onStartCommand(intent, flags, startId);
        polling = true;
        new Thread() {
            public void run() {
                do{
                    try {
                        // exitEn is checked only after the sleep, so the thread can outlive the
                        // service by up to 10 seconds. An interrupt is only logged, and the loop
                        // goes on to the check.
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        System.out.println("thread sleep failed");
                    }
                    if(exitEn)
                        break;
                    if(!isServiceWork(getApplicationContext(), SERVICE_NAME)){
                        System.out.println("轨迹服务已停止，重启轨迹服务");
                        // If either the client or the trace is null, the restart is skipped and
                        // the check repeats on the next cycle.
                        if(null != application.getClient()
                                &&null != application.getTrace())
                            application.getClient().startTrace(application.getTrace());
                    }else{
                        System.out.println("轨迹服务正在运行");
                    }
                }while(true);
            }
        }.start();
        return super.onStartCommand(intent, flags, startId);
    }

    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        Log.i("test", serviceName);
        ActivityManager myAM = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and the match requires the exact fully
        // qualified class name.
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(Integer.MAX_VALUE);
        // With an empty list there is nothing to match, so the result is false.
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }
}
