package www.wushenginfo.com.taxidriver95128;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

import www.wushenginfo.com.taxidriver95128.service.MinaClientHandler;
import www.wushenginfo.com.taxidriver95128.service.RecommendService;
import www.wushenginfo.com.taxidriver95128.service.SocketService;
import www.wushenginfo.com.taxidriver95128.utils.Common.ConvertUtils;

/** Jobs 39-42: the socket link, the receivers, the floating window, the notification and the trace. */
public class BackgroundJobsTest extends AppTest {
    private static final String TRACE = "com.baidu.trace.LBSTraceService";
    /**
     * `recv` and `recvAt` are parallel: index k of each belongs to the same printed line.
     */
    private final List<String> recv = new ArrayList<>();
    private final List<Long> recvAt = new ArrayList<>();
    /**
     * Gets entries only for lines that carry " at ", so its indices do not line up with `recv`.
     */
    private final List<String> reported = new ArrayList<>();
    private PrintStream console;

    /** Keeps the stand-in server's RECV lines: what the dispatch server received from the driver's terminal. */
    @Before
    public void listen() {
        console = System.out;
        // Only `println(String)` is overridden; other print overloads pass through uncaptured. The
        // original stream still gets every line, through `super.println`.
        System.setOut(new PrintStream(console, true) {
            @Override
            public void println(String x) {
                if (x != null && x.startsWith("RECV 013800000001 ")) {
                    // Server threads print while the test thread reads through `count` and `at`,
                    // so both sides lock on `recv`.
                    synchronized (recv) {
                        // For a line such as "RECV 013800000001 0x0200 at 34.7466 113.6253", the
                        // third token "0x0200" is kept, and the text after " at " goes to
                        // `reported`.
                        recv.add(x.split(" ")[2]);
                        recvAt.add(System.currentTimeMillis());
                        if (x.contains(" at ")) reported.add(x.substring(x.indexOf(" at ") + 4));
                    }
                }
                super.println(x);
            }
        });
    }

    @After
    public void restore() {
        System.setOut(console);
    }

    private int count(String id) {
        synchronized (recv) {
            int n = 0;
            for (String s : recv) if (s.equals(id)) n++;
            return n;
        }
    }

    private long at(String id, int nth) {
        synchronized (recv) {
            // `nth` is zero-based: `nth-- == 0` tests before decrementing, so `at(id, 1)` skips
            // the first match and returns the second. Returns -1 when there are fewer matches.
            for (int k = 0; k < recv.size(); k++) if (recv.get(k).equals(id) && nth-- == 0) return recvAt.get(k);
            return -1;
        }
    }

    /** Goes on duty as the driver does: notice closed, sign on, the nearest range. */
    private void signOn() {
        // Expects the login notice still open; its positive button has the id name `button1`.
        device.find("button1");
        device.button(1);
        device.tap("btn_signon");
        device.item("select_dialog_listview", 2);
        // Exact counts of one: this holds only if nothing was counted before, so call it once per
        // test.
        assertTrue(device.screen(), device.until(() -> count("0x0B03") == 1 && count("0x0200") == 1, 20000));
    }

    private String notice() {
        // Null when nothing was posted under id 273.
        Notification n = shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(273);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private boolean running(String name) {
        ActivityManager am = (ActivityManager) device.app.getSystemService(Context.ACTIVITY_SERVICE);
        // The running list is the one `Device` sets from the services it has created, so only
        // those can match.
        for (ActivityManager.RunningServiceInfo i : am.getRunningServices(100)) if (i.service.getClassName().equals(name)) return true;
        return false;
    }

    // ---- one test a job ----

    @Test
    public void linkSendsTheLocationEveryTenSecondsAndComesBackAfterADrop() {
        login();
        signOn();
        // `recvAt` holds wall-clock times, so the gap is real elapsed time between the first two
        // location reports.
        assertTrue(device.until(() -> count("0x0200") == 2, 13000));
        long gap = at("0x0200", 1) - at("0x0200", 0);
        assertTrue("gap " + gap, gap > 9000 && gap < 12000);
        String[] position = reported.get(0).split(" "); // as the device set it at boot
        assertEquals(34.7466, Double.parseDouble(position[0]), 1e-4);
        assertEquals(113.6253, Double.parseDouble(position[1]), 1e-4);
        assertEquals("dropped 13800000001", server.command("drop 13800000001"));
        // After the drop, a second 0x0B03 and a third 0x0200 show that the link came back and
        // signed on again.
        assertTrue(device.until(() -> count("0x0B03") == 2 && count("0x0200") == 3, 15000));
    }

    @Test
    public void bootStartsTheServiceWithItsNotification() {
        device.broadcast(Intent.ACTION_BOOT_COMPLETED);
        // `settle` hands the receiver's service start to the `Device`, which creates the service.
        device.settle();
        assertTrue(running(SocketService.class.getName()));
        assertEquals("95128欢迎您！", notice());
    }

    @Test
    public void speechIsSilentDuringACall() {
        login();
        signOn();
        // Drains earlier speech so the next `spoken()` returns only what follows.
        device.spoken();
        device.call("ringing");
        // The server's reply says one connected terminal got the text.
        assertEquals("sent to 1", server.command("text 8 during"));
        device.run(1500);
        assertEquals(new ArrayList<String>(), device.spoken());
        device.call("idle");
        server.command("text 8 after");
        assertTrue(device.until(() -> device.spoken().contains("after"), 3000));
    }

    @Test
    public void inTheBackgroundTheFloatingWindowCountsPendingOrders() {
        login();
        signOn();
        // Pauses and stops the top activity without finishing it, so the app sees itself
        // backgrounded.
        device.home();
        assertTrue(device.until(() -> device.spoken().contains("95128将持续为您派单"), 5000));
        server.command("dispatch 0 StartA 34.75 113.63 EndB 34.80 113.70");
        device.find("待抢1单");
    }

    @Test
    public void notificationAndTraceFollowTheDriver() {
        login();
        assertTrue(device.until(() -> "您当前处于下班休息状态！".equals(notice()), 3000));
        // Advances the looper's clock so delayed starts run at once.
        device.fastForward(5000);
        assertTrue(running(TRACE));
        assertTrue(running(RecommendService.class.getName()));
        signOn();
        assertTrue(device.until(() -> "正在接单中...".equals(notice()), 3000));
        // Once the finished activity is destroyed by `settle`, both services are expected gone.
        device.activity().finish();
        device.settle();
        assertFalse(running(TRACE));
        assertFalse(running(RecommendService.class.getName()));
    }

    // ---- the rules and error paths they rest on ----

    @Test
    public void whileSignedOffTheLinkSendsHeartbeatsOnly() {
        login();
        // what MenuActivity asks of the service before it signs on (setSocketConnectEn)
        device.app.sendBroadcast(new Intent("MENU2SERVICE").putExtra("MSG_TYPE", "SOCKET_CONNECT").putExtra("ENABLE", true));
        // No sign-on happened, so any 0x0200 here would break the rule.
        assertTrue(device.until(() -> count("0x0002") == 1, 25000));
        assertEquals(0, count("0x0200"));
    }

    @Test
    public void serviceRestartedWhileTheServerIsAwaySignsOnOnceItIsBack() throws Exception {
        login();
        signOn();
        away(() -> {
            // the system ends the service, which starts itself again: its online status request fails
            device.app.stopService(new Intent(device.app, SocketService.class));
            device.run(2000);
        });
        // One 0x0B03 came from `signOn`; the second proves the sign-on after the server returned.
        assertTrue(device.until(() -> count("0x0B03") == 2, 20000));
    }

    @Test
    public void afterTheServerWasAwayTheDriverSignsOnAgain() throws Exception {
        login();
        signOn();
        away(() -> device.run(5000));
        assertTrue(device.until(() -> count("0x0B03") == 2, 20000));
    }

    @Test
    public void takenOrderFoldsTheWindowAndSendsTheLocationEveryFiveSeconds() {
        login();
        signOn();
        server.command("dispatch 0 StartA 34.75 113.63 EndB 34.80 113.70");
        device.find("待抢1单");
        device.tap("callorder_ok");
        // Snapshot taken before taking the order, so the gap below covers only reports sent after
        // it.
        int n = count("0x0200");
        assertTrue(device.until(() -> !device.screen().contains("待抢1单") && device.find("单") != null, 8000));
        assertTrue(device.until(() -> count("0x0200") == n + 2, 12000));
        long gap = at("0x0200", n + 1) - at("0x0200", n);
        // Here a range of 4 to 7 s, against 9 to 12 s while no order is taken.
        assertTrue("gap " + gap, gap > 4000 && gap < 7000);
    }

    @Test
    public void escapedBytesInAFrameComeThroughIntact() {
        login();
        signOn();
        // '~' and '}' are the characters 0x7E and 0x7D, the frame delimiter and the escape byte.
        server.command("text 8 a~b}c");
        assertTrue(device.until(() -> device.spoken().contains("a~b}c"), 3000));
        // a short range of escapable bytes between the frame's own delimiters
        byte[] escaped = ConvertUtils.Convert7ETo7D(new byte[]{0x7E, 0x7E, 0x7D, 0x7E}, 1, 2);
        assertEquals("7E 7D 02 7D 01 7E ", ConvertUtils.BytesToHexStr(escaped, 0, escaped.length, true));
    }

    @Test
    public void framesSplitAcrossReadsOrSharingOneAreEachHandedOn() throws Exception {
        List<String> frames = new ArrayList<>();
        MinaClientHandler handler = new MinaClientHandler();
        handler.setOnProtocolListener(data -> frames.add(ConvertUtils.BytesToHexStr(data, 0, data.length, false)));
        // The first read ends mid-frame; the handler must keep 7E 1 2 until the rest arrives.
        handler.messageReceived(null, IoBuffer.wrap(new byte[]{0x7E, 1, 2}));
        // The frames completed are 7E 1 2 3 7E, 7E 4 7E and 7E 5 7E, hence three in all.
        handler.messageReceived(null, IoBuffer.wrap(new byte[]{3, 0x7E, 0x7E, 4, 0x7E, 0x7E, 5, 0x7E}));
        assertEquals(3, frames.size());
        assertEquals(ConvertUtils.BytesToHexStr(new byte[]{0x7E, 1, 2, 3, 0x7E}, 0, 5, false), frames.get(0));
        assertEquals(ConvertUtils.BytesToHexStr(new byte[]{0x7E, 5, 0x7E}, 0, 3, false), frames.get(2));
    }

    @Test
    public void userPresentStartsTheServiceOnlyWhenItIsNotRunning() {
        device.broadcast(Intent.ACTION_USER_PRESENT);
        device.settle();
        assertTrue(running(SocketService.class.getName()));
        device.broadcast("android.net.conn.CONNECTIVITY_CHANGE");
        // Idles the looper directly rather than calling `settle`, which would take started
        // services off the queue that `peekNextStartedService` inspects.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(device.app).peekNextStartedService());
    }

    /** The threads that RecommendService polls the trace with. */
    private static List<Thread> pollers() {
        List<Thread> out = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.isAlive() && t.getClass().getName().startsWith(RecommendService.class.getName() + "$")) out.add(t);
        return out;
    }

    @Test
    public void recommendServiceRestartsTheTraceUntilTheDriverLeaves() {
        List<Thread> before = pollers(); // those of earlier tests end within their 10 s sleep
        login();
        device.fastForward(5000);
        // started again, as when the passenger gets in: still one poller
        device.app.startService(new Intent(device.app, RecommendService.class));
        device.settle();
        List<Thread> now = pollers();
        // Leaves only the pollers started by this test.
        now.removeAll(before);
        assertEquals(1, now.size());
        // Stops the trace service by class name; the check at 329 then expects the poller to start
        // it again.
        device.app.stopService(new Intent().setClassName(device.app, TRACE));
        device.settle();
        assertFalse(running(TRACE));
        assertTrue(device.until(() -> running(TRACE), 12000));
        device.activity().finish();
        device.settle();
        // Waits past the poller's 10 s sleep, so a poller that kept going would have restarted the
        // trace.
        device.run(11000);
        assertFalse(running(TRACE));
    }
}
