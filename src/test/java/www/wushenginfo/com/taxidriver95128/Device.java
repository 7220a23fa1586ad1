package www.wushenginfo.com.taxidriver95128;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * The device's part under Robolectric (the host): it boots the app from the manifest's launcher,
 * creates the activities and services the app starts, finishes and resumes them as Android would,
 * delivers broadcasts and runs the main looper in real time. Used by the start (Start) and the tests.
 */
public class Device {
    public final Application app;
    public final StubServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private Toast lastToast;
    /** The last intent the app sent to another app (dialler, settings, home, ...). */
    public Intent external;
    private int spoken;
    private final Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
    /** Activities started for a result: the caller and the request. */
    private final Map<Activity, Object[]> callers = new HashMap<>();

    public Device(StubServer server) {
        this.server = server;
        this.app = RuntimeEnvironment.getApplication();
        // Every plain-HTTP request of the app goes to the stand-in server, whatever host the code names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
        // and HTTPS too (the crash reporter's), so that nothing leaves this machine
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.httpPort()));
        ShadowLog.clear();
        gps(34.7466, 113.6253);
        // the home screen, where the app sends the driver when it keeps running in the background
        ComponentName home = new ComponentName("com.android.launcher", "com.android.launcher.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, homeFilter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // the phone's IMEI, which the app sends when a driver registers
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("864000000000001");
        // its storage (where downloads go) is mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The app ending its process (System.exit) ends the app here, not the host that plays the device
        // (Java 18 and later refuse this unless run with -Djava.security.manager=allow).
        try {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(java.security.Permission p) {
                }

                @Override
                public void checkExit(int status) {
                    if (!stack.isEmpty()) throw new AppExit();
                }
            });
        } catch (UnsupportedOperationException e) {
            System.out.println("(no guard against the app's System.exit on this Java)");
        }
    }

    /** Starts the launcher activity of the manifest, as the home screen would. */
    public Device boot() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setComponent(new ComponentName(app, info.activityInfo.name));
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch(main, false);
        return this;
    }

    private static class AppExit extends SecurityException {
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, boolean forResult) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || isSingle(c)) {
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).get().getClass() == c) {
                        while (stack.size() > i + 1) destroy(stack.remove(stack.size() - 1));
                        ActivityController<? extends Activity> top = stack.get(i);
                        top.newIntent(intent);
                        top.resume();
                        return;
                    }
                }
            }
            if (!stack.isEmpty()) top().pause();
            ActivityController<? extends Activity> ac = Robolectric.buildActivity(c, intent);
            if (forResult && !stack.isEmpty()) callers.put(ac.get(), new Object[]{top(), intent});
            stack.add(ac);
            ac.setup();
            if (stack.size() > 1) stack.get(stack.size() - 2).stop();
        } catch (ClassNotFoundException e) {
            System.out.println("(no activity for " + intent + ")");
        }
    }

    private boolean isSingle(Class<?> c) {
        try {
            int mode = app.getPackageManager().getActivityInfo(new ComponentName(app, c), 0).launchMode;
            return mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK || mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (Exception e) {
            return false;
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    private void destroy(ActivityController<? extends Activity> ac) {
        try {
            ac.pause().stop().destroy();
            // as Android does, the windows it left open (dialogs) go with it
            WindowManagerGlobal.getInstance().closeAll(ReflectionHelpers.getField(ac.get(), "mToken"), null, null);
        } catch (RuntimeException e) {
            System.out.println("(destroy " + ac.get().getClass().getSimpleName() + ": " + e + ")");
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> sc = services.get(name);
        try {
            if (sc == null) {
                sc = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
                services.put(name, sc);
                sc.create();
                runningServices();
                System.out.println("(service " + name.substring(name.lastIndexOf('.') + 1) + " starts)");
            }
            sc.withIntent(intent).startCommand(0, 0);
        } catch (ClassNotFoundException e) {
            System.out.println("(no service " + name + ")");
        }
    }

    private void runningServices() {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            list.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    /** Does what the device owes the app until nothing is left: starts, stops, finishes, posted work. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (AppExit e) {
                System.out.println("(the app ended its process)");
            }
            boolean acted = false;
            Intent i;
            while ((i = shadowOf(app).getNextStoppedService()) != null) {
                String name = i.getComponent().getClassName();
                ServiceController<? extends Service> sc = services.remove(name);
                if (sc != null) {
                    sc.destroy();
                    runningServices();
                    System.out.println("(service " + name.substring(name.lastIndexOf('.') + 1) + " stops)");
                }
                acted = true;
            }
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                startService(i);
                acted = true;
            }
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() == null) System.out.println("(intent for another app: " + describe((external = i)) + ")");
                else if (!i.getComponent().getPackageName().equals(app.getPackageName())) {
                    System.out.println("(" + i.getComponent().flattenToShortString() + " comes to the front)");
                    if (!stack.isEmpty()) top().pause().stop();
                } else launch(i, requestCode(i) >= 0);
                acted = true;
            }
            for (int k = stack.size() - 1; k >= 0; k--) {
                ActivityController<? extends Activity> ac = stack.get(k);
                if (ac.get().isFinishing()) {
                    boolean wasTop = k == stack.size() - 1;
                    stack.remove(k);
                    destroy(ac);
                    Object[] caller = callers.remove(ac.get());
                    if (caller != null && stack.contains(caller[0])) {
                        shadowOf(((ActivityController<?>) caller[0]).get()).receiveResult((Intent) caller[1], shadowOf(ac.get()).getResultCode(), shadowOf(ac.get()).getResultIntent());
                    }
                    if (wasTop && !stack.isEmpty()) top().start().resume();
                    acted = true;
                }
            }
            if (!acted) return;
        }
    }

    /** The request code the app started this intent with (-1 without startActivityForResult). */
    private static int requestCode(Intent i) {
        try {
            Object target = ReflectionHelpers.callInstanceMethod(org.robolectric.shadow.api.Shadow.extract(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation()),
                    "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, i));
            return ReflectionHelpers.getField(target, "requestCode");
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String describe(Intent i) {
        return i.getAction() + (i.getData() != null ? " " + i.getData() : "") + (i.getType() != null ? " " + i.getType() : "");
    }

    /** Lets time pass in real time, running the main looper as it goes. */
    public void run(long millis) {
        long end = System.nanoTime() + millis * 1_000_000L;
        long last = System.nanoTime();
        while (true) {
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            settle();
            // the display draws a frame: views that scroll or settle (a drawer sliding open) move on
            for (View w : windows()) w.draw(frame);
            if (now >= end) return;
            try {
                Thread.sleep(Math.min(20, Math.max(1, (end - now) / 1_000_000L)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Runs in real time until the condition holds or the time is up; tells whether it held. */
    public boolean until(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.nanoTime() + millis * 1_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) return false;
            run(50);
        }
        return true;
    }

    /** Advances the app's clock at once (timers, countdowns, polls), without waiting. */
    public void fastForward(long millis) {
        for (long t = 0; t < millis; t += 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, millis - t)));
            settle();
        }
    }

    public Activity activity() {
        return stack.isEmpty() ? null : top().get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T activity(Class<T> c) {
        Activity a = activity();
        return c.isInstance(a) ? (T) a : null;
    }

    /** The windows on screen, bottom first: activities, dialogs, popups and floating windows. */
    public List<View> windows() {
        List<View> out = new ArrayList<>();
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        Activity top = activity();
        for (View v : views) {
            // the top activity's windows show; the app's own floating windows always
            Activity owner = owner(v);
            if (v.isShown() && (owner == null || owner == top)) out.add(v);
        }
        return out;
    }

    private Activity owner(View root) {
        for (ActivityController<? extends Activity> ac : stack) {
            if (ac.get().getWindow().peekDecorView() == root) return ac.get();
        }
        Context c = root.getContext();
        while (c instanceof android.content.ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** The view with this id name (or text) on screen, waiting up to 5 s for it as a driver would. */
    public View find(String idOrText) {
        View[] found = new View[1];
        until(() -> (found[0] = look(idOrText)) != null, 5000);
        if (found[0] == null) throw new AssertionError("no view " + idOrText + " on screen:\n" + screen());
        return found[0];
    }

    /** The view with this id name (or text, or a field's hint) on screen now, or null. */
    public View look(String idOrText) {
        settle();
        List<View> w = windows();
        for (int k = w.size() - 1; k >= 0; k--) {
            View v = find(w.get(k), idOrText);
            if (v != null) return v;
        }
        return null;
    }

    private View find(View v, String key) {
        if (!v.isShown()) return null;
        if (key.equals(idName(v))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int k = g.getChildCount() - 1; k >= 0; k--) {
                View f = find(g.getChildAt(k), key);
                if (f != null) return f;
            }
        }
        if (v instanceof EditText && key.equals(String.valueOf(((EditText) v).getHint()))) return v;
        if (v instanceof TextView && !(v instanceof EditText) && key.equals(String.valueOf(((TextView) v).getText()))) {
            View p = v;
            // the clickable view that holds the text, or the list row it stands in
            while (!p.isClickable() && p.getParent() instanceof View && !(p.getParent() instanceof android.widget.AdapterView)) p = (View) p.getParent();
            return p.isClickable() || p.getParent() instanceof android.widget.AdapterView ? p : v;
        }
        return null;
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() <= 0) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public Device tap(String id) {
        View v = find(id);
        if (!v.performClick() && v.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        }
        settle();
        return this;
    }

    public Device longTap(String id) {
        find(id).performLongClick();
        settle();
        return this;
    }

    /** Starts one of the app's activities by its intent, as a shortcut or another app would. */
    public Device open(String activity) {
        app.startActivity(new Intent().setClassName(app, app.getPackageName() + ".activity." + activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
        return this;
    }

    /** Drags down on a view, as a driver pulls a list to refresh it (a list first goes back to its top). */
    public Device pull(String id) {
        View v = find(id);
        if (v instanceof AbsListView) scroll((AbsListView) v, -1);
        float h = 300 * v.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 10, a == MotionEvent.ACTION_DOWN ? 1 : h, 0));
        settle();
        return this;
    }

    /** Scrolls a list to its end, as a driver's finger would. */
    public Device scroll(String id) {
        scroll((AbsListView) find(id), 1);
        return this;
    }

    private void scroll(AbsListView list, int way) {
        for (int k = 0; k < 50 && (way > 0 ? list.getLastVisiblePosition() < list.getCount() - 1 : list.getFirstVisiblePosition() > 0); k++) {
            list.scrollListBy(way * Math.max(1, list.getHeight() / 2));
            run(20);
        }
    }

    /** Types into a field; into a date picker, a date as yyyy-MM-dd. */
    public Device type(String id, String text) {
        View f = find(id);
        if (f instanceof DatePicker) {
            String[] d = text.split("-");
            ((DatePicker) f).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
            settle();
            return this;
        }
        TextView v = (TextView) f;
        v.requestFocus();
        v.setText(text);
        settle();
        return this;
    }

    public Device item(String id, int n) {
        AbsListView list = (AbsListView) find(id);
        shadowOf(list).populateItems();
        int first = list.getFirstVisiblePosition();
        View row = list.getChildAt(n - first);
        list.performItemClick(row, n, list.getItemIdAtPosition(n));
        settle();
        return this;
    }

    /** Taps button N (1 positive, 2 negative, 3 neutral) of the dialog on top. */
    public Device button(int n) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (!(d instanceof AlertDialog) || !d.isShowing()) throw new AssertionError("no alert dialog on screen:\n" + screen());
        ((AlertDialog) d).getButton(n == 1 ? AlertDialog.BUTTON_POSITIVE : n == 2 ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        return this;
    }

    public Device back() {
        List<View> w = windows();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && !w.isEmpty() && w.get(w.size() - 1) == d.getWindow().getDecorView()) {
            d.onBackPressed();
        } else if (activity() != null) {
            // the key goes through the activity's onKeyDown/onKeyUp, as a device's back key does
            activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
        return this;
    }

    /** The home key: the app's screen goes to the background (paused and stopped). */
    public Device home() {
        if (!stack.isEmpty()) top().pause().stop();
        settle();
        return this;
    }

    /** Sets the GPS position that the location provider reports. */
    public Device gps(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        shadowOf(lm).simulateLocation(l);
        return this;
    }

    /** Turns the GPS off or on, as the driver does in the phone's settings. */
    public Device gps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        return this;
    }

    /** Turns Wi-Fi off or on. */
    public Device wifi(boolean on) {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
        return this;
    }

    /** Takes the network away or gives a mobile network back, with the phone's connectivity broadcast. */
    public Device network(boolean on) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
        return broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /** Sends a system broadcast (boot completed, user present, ...) to the app's receivers. */
    public Device broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        return this;
    }

    /** Sets the phone's call state (idle, ringing or offhook) with its PHONE_STATE broadcast. */
    public Device call(String state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(java.util.Arrays.asList("idle", "ringing", "offhook").indexOf(state));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state.toUpperCase()));
        return this;
    }

    /** The power key: the screen goes off behind the lock screen and the app's screen to the background. */
    public Device lock() {
        keyguard(true);
        return home();
    }

    /** Unlocks the phone: the screen on top comes back and the app hears that the user is present. */
    public Device unlock() {
        keyguard(false);
        if (!stack.isEmpty() && ReflectionHelpers.<Boolean>getField(top().get(), "mStopped")) top().start().resume();
        return broadcast(Intent.ACTION_USER_PRESENT);
    }

    private void keyguard(boolean locked) {
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(km).setinRestrictedInputMode(locked);
        shadowOf(km).setKeyguardLocked(locked);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(!locked);
    }

    /**
     * Answers the app's pending intent for another app with an image file, as a gallery or crop app would:
     * a pick gets the file's uri, a crop with return-data the image scaled to its outputX/outputY as "data".
     */
    public Device pick(File file) {
        if (external == null) throw new AssertionError("no intent for another app to answer");
        Intent answer = new Intent();
        if ("com.android.camera.action.CROP".equals(external.getAction())) {
            Bitmap image = BitmapFactory.decodeFile(file.getPath());
            answer.putExtra("data", Bitmap.createScaledBitmap(image, external.getIntExtra("outputX", image.getWidth()), external.getIntExtra("outputY", image.getHeight()), true));
        } else {
            answer.setData(Uri.fromFile(file));
        }
        shadowOf(activity()).receiveResult(external, Activity.RESULT_OK, answer);
        settle();
        return this;
    }

    public void shot(String file) throws Exception {
        List<View> w = windows();
        View root = w.get(w.size() - 1);
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(new File(file))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** What the speech stand-in spoke since the last call. */
    public List<String> spoken() {
        List<String> out = new ArrayList<>();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TTS");
        for (int k = spoken; k < logs.size(); k++) out.add(logs.get(k).msg);
        spoken = logs.size();
        return out;
    }

    /** The foreground screen as text: activity, dialogs, popups, toast, texts with their id names. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = activity();
        sb.append("activity: ").append(a == null ? "-" : a.getClass().getSimpleName()).append('\n');
        for (View root : windows()) {
            String kind = a != null && root == a.getWindow().getDecorView() ? "screen" : "window " + root.getClass().getSimpleName();
            sb.append("[").append(kind).append("]\n");
            texts(root, sb);
        }
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t != lastToast) {
            sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            lastToast = t;
        }
        for (String s : spoken()) sb.append("spoken: ").append(s).append('\n');
        return sb.toString();
    }

    private void texts(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence text = shownText((TextView) v);
            String id = idName(v);
            if ((text != null && text.length() > 0) || id != null) {
                sb.append("  ").append(id == null ? "-" : id).append(": ").append(text == null ? "" : text.toString().replace('\n', ' ')).append('\n');
            }
        } else if (idName(v) != null && v.isClickable()) {
            sb.append("  ").append(idName(v)).append(" (").append(v.getClass().getSimpleName()).append(")\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++) texts(g.getChildAt(k), sb);
        }
    }

    /** The text of a view, or the hint that an empty field shows in its place. */
    private static CharSequence shownText(TextView v) {
        return v instanceof EditText && v.length() == 0 ? v.getHint() : v.getText();
    }

    /** Ends the app: activities destroyed, services stopped. */
    public void shutdown() {
        while (!stack.isEmpty()) destroy(stack.remove(stack.size() - 1));
        for (ServiceController<? extends Service> sc : services.values()) {
            try {
                sc.destroy();
            } catch (RuntimeException ignored) {
            }
        }
        services.clear();
        // SocketService's one-second ticker posts once more after its service has ended: that post
        // runs here, while this device's application is still there, and not in the next test's
        for (Thread t : Thread.getAllStackTraces().keySet())
            for (StackTraceElement e : t.getStackTrace())
                if (e.getClassName().endsWith("SocketService$ThreadShow")) {
                    try {
                        t.join(1500);
                    } catch (InterruptedException ignored) {
                    }
                    break;
                }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
