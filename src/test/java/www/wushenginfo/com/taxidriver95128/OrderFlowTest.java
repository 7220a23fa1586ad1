/*
 * Drives the taxi driver app end to end against a scripted dispatch server, with one test for each
 * job, through the device and server helpers inherited from AppTest. Most tests start from onDuty
 * or loggedIn and push server commands such as dispatch, cancel, text and offline. They then poll
 * the windows and the speech log with until-style waits instead of fixed sleeps. Server state
 * (orders, feedback, images, drivers) is read and written by reflection, and writes are made while
 * holding the server object's monitor. The shared helpers sit at the top, and the photo helpers
 * sit at the end.
 */
package www.wushenginfo.com.taxidriver95128;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import www.wushenginfo.com.taxidriver95128.activity.HistoryActivity;
import www.wushenginfo.com.taxidriver95128.activity.LoginNewActivity;
import www.wushenginfo.com.taxidriver95128.activity.MainTab01;
import www.wushenginfo.com.taxidriver95128.activity.MainTab02;
import www.wushenginfo.com.taxidriver95128.activity.MenuActivity;
import www.wushenginfo.com.taxidriver95128.activity.SettingActivity;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.service.SocketService;

/** Jobs 19-28 of the driver: cancel, centre/passenger operations and the status poll, booking orders,
 *  centre texts, forced offline, speech, drawer, theme switches, leaving, the driver photo. */
public class OrderFlowTest extends AppTest {
    // ---- shared steps ----


    /** On duty, then the operator dispatches an order of this type that the driver grabs; its id. */
    private int withOrder(int type, String bookTime) {
        onDuty(0);
        return grab(type, bookTime);
    }

    private int grab(int type, String bookTime) {
        // The dispatch command's answer is parsed as the new order's id, so any other answer makes
        // parseInt throw. An empty bookTime leaves a trailing space after the coordinates.
        int id = Integer.parseInt(server.command("dispatch " + type + " StartA 34.75 113.63 EndB 34.80 113.70 " + bookTime));
        device.tap("callorder_comfire");
        // Type 1, the booking case, is expected to show one label after accepting, and every other
        // type shows the passenger get-in label.
        assertTrue(shows(type == 1 ? "已授理" : "乘客上车", 10000));
        return id;
    }

    /**
     * Searches only the current activity's views, so text in dialogs or popups is not found here;
     * shows walks every window for that.
     */
    private View view(int id) {
        return device.activity().findViewById(id);
    }

    /** Whether a visible text on any window contains this part, waiting up to ms. */
    private boolean shows(String part, long ms) {
        // All windows are walked again on every poll, so a text that appears late in any dialog
        // still counts.
        return device.until(() -> {
            for (View w : device.windows()) if (has(w, part)) return true;
            return false;
        }, ms);
    }

    private static boolean has(View v, String part) {
        // isShown is false when any ancestor is hidden, so a hidden subtree is skipped whole and
        // stale text in invisible layouts never matches.
        if (!v.isShown()) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) return true;
        // Depth-first over the children, returning at the first match.
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) if (has(((ViewGroup) v).getChildAt(k), part)) return true;
        return false;
    }

    /** Whether the speech stand-in spoke this text, waiting up to ms. */
    private boolean says(String text, long ms) {
        // Compares whole log messages under the TTS tag with equals, so a message that only
        // contains the text does not count.
        return device.until(() -> ShadowLog.getLogsForTag("TTS").stream().anyMatch(l -> l.msg.equals(text)), ms);
    }

    /** The order as the dispatch server holds it (its fields: id, status, ...). */
    private Object serverOrder(int id) {
        // Scans the server's orders list by reflection and compares ids, returning null when no
        // order has this id.
        for (Object o : (List<?>) ReflectionHelpers.getField(server, "orders")) {
            if ((int) ReflectionHelpers.getField(o, "id") == id) return o;
        }
        return null;
    }

    static String inMinutes(int minutes) {
        // Gives the booking-time argument of dispatch as twelve digits yyMMddHHmmss; for example,
        // 180 yields a time three hours from now. The long literal keeps minutes * 60000 from
        // overflowing int, which would happen above 35791 minutes.
        return new SimpleDateFormat("yyMMddHHmmss").format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    private boolean serviceRunning() {
        // The list is capped at 100 entries, and a match needs the exact class name of
        // SocketService.
        ActivityManager am = (ActivityManager) device.app.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(100)) {
            if (info.service.getClassName().equals(SocketService.class.getName())) return true;
        }
        return false;
    }

    // ---- one test a job ----

    @Test
    public void driverCancelsOrderWithReason() {
        int id = withOrder(0, "");
        device.tap("order_more_operate");
        device.tap("tv_order_cancel");
        // Index 1 picks the second cancel reason, and button 1 confirms it; the test then expects
        // server status 6 and both order controls hidden.
        device.item("select_dialog_listview", 1);
        device.button(1);
        assertTrue(says("订单已取消，已为您等待下一次接单", 10000));
        assertEquals(6, (int) ReflectionHelpers.getField(serverOrder(id), "status"));
        assertFalse(view(R.id.order_more_operate).isShown());
        assertFalse(view(R.id.order_detail_bottom_btn).isShown());
    }

    @Test
    public void centreCancelShowsReasonAndClearsOrder() {
        int id = withOrder(0, "");
        // The text after the order id and the number is the reason the centre gives.
        server.command("cancel " + id + " 0 traffic jam");
        assertTrue(says("您的订单已由约车中心取消", 10000));
        // The reason follows a newline in the dialog, so the whole two-line text must match;
        // device.screen() is the failure message, which shows what was on screen.
        assertTrue(device.screen(), shows("订单已由中心选择取消:\ntraffic jam", 1000));
        assertFalse(view(R.id.order_more_operate).isShown());
    }

    @Test
    public void bookingOrderWaitsForItsTimeThenStartsFromItsButton() {
        withOrder(1, inMinutes(180));
        device.button(1);
        device.run(6000); // one tick of the 5 s timer: three hours ahead, the booking stays waiting
        // After one tick the booking entry is still visible and the detail button still hidden,
        // until the driver opens the booking through RIV_bookOrder.
        assertTrue(view(R.id.RIV_bookOrder).isShown());
        assertFalse(view(R.id.order_detail_bottom_btn).isShown());
        device.tap("RIV_bookOrder");
        assertTrue(device.screen(), shows("上车地点：StartA", 1000));
        // Confirming the booking dialog is what brings the order into the detail panel with its
        // pickup address.
        device.button(1);
        assertTrue(device.screen(), view(R.id.order_detail_bottom_btn).isShown());
        assertEquals("StartA", ((TextView) view(R.id.order_detail_pasenger_addr)).getText().toString());
    }

    @Test
    public void centreTextShownAndSpokenAsItsFlagsSay() {
        onDuty(0);
        // The number after text acts as flags: 4 is shown only and 8 is spoken only, and the call
        // test uses 12, which is 4 + 8 and is expected both on screen and in speech.
        server.command("text 4 shown-only");
        assertTrue(shows("shown-only", 5000));
        device.button(1);
        server.command("text 8 spoken-only");
        assertTrue(says("spoken-only", 5000));
        // Checked only after spoken-only was heard, so the earlier message has surely been handled
        // when its absence from speech is asserted.
        assertFalse(says("shown-only", 0));
        assertFalse(shows("spoken-only", 500));
    }

    @Test
    public void loggedInElsewhereReturnsToLoginScreen() {
        onDuty(0);
        // Argument 0 gives the logged-in-elsewhere case; argument 1, the car taken by another
        // driver, is tested further down.
        server.command("offline 0");
        assertTrue(shows("您的帐号已在其他地方登陆！", 5000));
        device.button(1);
        assertTrue(device.activity() instanceof LoginNewActivity);
    }

    @Test
    public void speechAnnouncesOrderAndResult() {
        withOrder(0, "");
        // Each announcement gets only 1 s, because withOrder already waited for the grab to
        // finish.
        assertTrue(says("开始接单", 1000));
        assertTrue(says("实时叫车 从StartA 到EndB", 1000));
        assertTrue(says("抢单成功！", 1000));
    }

    @Test
    public void drawerShowsDriverAndItsEntries() throws Exception {
        loggedIn();
        device.tap("title_setting");
        assertEquals("张师傅", ((TextView) device.find("Main_Drawer_Name")).getText().toString());
        assertEquals("138****0001", ((TextView) device.find("Main_Drawer_Phone")).getText().toString());
        // Drawer entries by index: 1 shows a no-messages toast, 3 is feedback, 4 is the QR dialog,
        // 0 opens history and 2 opens settings.
        device.item("Main_Drawer_List", 1);
        assertTrue(device.screen().contains("toast: 当前无消息"));
        device.tap("title_setting");
        device.item("Main_Drawer_List", 3);
        device.type("请输入内容", "good service");
        device.button(1);
        // The server stores feedback as the phone, a colon and the text, and it arrives
        // asynchronously, hence the 5 s wait.
        List<String> feedback = ReflectionHelpers.getField(server, "feedback");
        assertTrue(device.until(() -> feedback.contains("13800000001: good service"), 5000));
        device.tap("title_setting");
        device.item("Main_Drawer_List", 4);
        assertTrue(shows("扫描二维码下载司机端、乘客端APP！", 1000));
        device.button(1);
        device.tap("title_setting");
        device.item("Main_Drawer_List", 0);
        assertTrue(device.activity() instanceof HistoryActivity);
        // Leaving history returns to the main screen so the drawer can be opened again.
        device.back();
        device.tap("title_setting");
        device.item("Main_Drawer_List", 2);
        assertTrue(device.activity() instanceof SettingActivity);
    }

    @Test
    public void nightModeAndKeepScreenOnSwitchesRecreateTheScreen() {
        loggedIn();
        // The first instance is kept so the test can prove the night switch recreated the activity
        // (assertNotSame) instead of restyling it in place.
        MenuActivity day = (MenuActivity) device.activity();
        assertEquals(R.style.DayTheme, (int) shadowOf(day).callGetThemeResId());
        assertTrue((day.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        device.tap("title_setting");
        device.tap("sv_nightmode");
        MenuActivity night = (MenuActivity) device.activity();
        assertNotSame(day, night);
        assertEquals(R.style.NightTheme, (int) shadowOf(night).callGetThemeResId());
        device.tap("title_setting");
        device.tap("sv_backlight");
        MenuActivity dark = (MenuActivity) device.activity();
        // Turning off the backlight switch clears FLAG_KEEP_SCREEN_ON while the night theme chosen
        // before stays.
        assertEquals(0, dark.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(R.style.NightTheme, (int) shadowOf(dark).callGetThemeResId());
    }

    @Test
    public void themeSwitchLeavesTheVoicePlayerUsable() {
        loggedIn();
        device.tap("title_setting");
        device.tap("sv_nightmode");
        MediaPlayer player = ((mApplication) device.app).getMediaPlayer(); // what the order panel plays voice orders with
        // A MediaPlayer in the END state has been released; recreating the screen must leave the
        // application-wide player alive.
        assertNotEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void quitStopsTheService() {
        loggedIn();
        assertTrue(serviceRunning());
        device.back();
        assertTrue(shows("是否需要后台运行？", 1000));
        // Button 2 declines running in the background, which the test expects to finish every
        // activity and stop SocketService.
        device.button(2);
        assertTrue(device.activity() == null);
        assertFalse(serviceRunning());
    }

    @Test
    public void quitLetsTheTabsGo() {
        loggedIn();
        device.back();
        device.button(2);
        assertNull(MainTab01.mTab); // the next main screen builds its tabs anew
        assertNull(MainTab02.mTab);
    }

    @Test
    public void driverPhotoDownloadedIntoDrawerAndMainTab() throws Exception {
        for (int w = 7; w <= 9; w++) { // a new photo on the server before each start
            // Widths 7, 8 and 9 come with distinct upload times, so each restart should fetch a
            // newer photo, and the width read back tells which one is shown.
            serverPhoto(w, "2026-12-0" + w + " 08:00:00");
            // Shutting down and clearing the user info make the next login start the way a fresh
            // process would.
            device.shutdown();
            ((www.wushenginfo.com.taxidriver95128.mApplication.mApplication) device.app).setUserInfo(null); // the process ended
            login();
            int width = w;
            // width copies w because the lambda needs an effectively final variable; the drawer
            // icon and the main tab picture must both show it.
            assertTrue(device.until(() -> width(R.id.Main_Drawer_Icon) == width && width(R.id.Main_DriverPic) == width, 5000));
        }
    }

    @Test
    public void statusPollTellsOfACancelTheSocketMissed() {
        int id = withOrder(0, "");
        // The status is written under the server's lock, as serverPhoto does, so it does not
        // interleave with the server's own use of the order.
        synchronized (server) {
            ReflectionHelpers.setField(serverOrder(id), "status", 8); // centre cancel, without its 0x8B09
        }
        // The 8 s wait gives the periodic status poll time to find the change, since no socket
        // message announces it.
        assertTrue(says("您的订单已由约车中心取消", 8000));
        device.find("订单已由中心选择取消:\n"); // the poll gives no reason
        assertFalse(view(R.id.order_more_operate).isShown());
    }

    // ---- rules and branches these jobs rest on ----

    @Test
    public void passengerCompleteAsksForTheFare() {
        int id = withOrder(0, "");
        // Cancel type 3 with no reason text.
        server.command("cancel " + id + " 3");
        assertTrue(says("您的订单已被乘客完成", 5000));
        assertTrue(shows("订单号：" + id, 1000));
        assertFalse(view(R.id.order_more_operate).isShown());
        device.type("请输入收款金额(元)", "25");
        device.button(1);
        Object order = serverOrder(id);
        // The server keeps the fare as the string 25.0, so the typed 25 is compared in that form,
        // waiting up to 5 s for it to arrive.
        assertTrue(device.until(() -> "25.0".equals(ReflectionHelpers.getField(order, "money")), 5000));
        assertEquals(4, (int) ReflectionHelpers.getField(order, "status")); // still completed by the passenger
    }

    @Test
    public void operationOnAnOrderNotHeldIsIgnored() {
        withOrder(0, "");
        // A second order is dispatched but never grabbed, so cancelling it must leave the held
        // order untouched.
        int other = Integer.parseInt(server.command("dispatch 0 StartC 34.75 113.63 EndD 34.80 113.70"));
        server.command("cancel " + other + " 0");
        server.command("text 8 marker"); // comes after the cancel on the same link
        assertTrue(says("marker", 5000));
        // Asked only after marker was spoken: by then the earlier cancel has been handled, so its
        // absence shows it was ignored.
        assertFalse(says("您的订单已由约车中心取消", 0));
        assertTrue(view(R.id.order_more_operate).isShown());
    }

    @Test
    public void bookingWithinTheHourActivatesItselfWithAReminder() {
        // Thirty minutes ahead falls inside the hour, unlike the 180 minutes in the waiting test,
        // so the booking is expected to activate itself within 8 s.
        withOrder(1, inMinutes(30));
        assertTrue(says("您的预约订单时间即将到达", 8000));
        assertTrue(shows("您的预约订单时间即将到达，请注意查看！", 1000));
        assertTrue(view(R.id.order_detail_bottom_btn).isShown());
    }

    @Test
    public void carTakenByAnotherDriverSignsOff() {
        onDuty(0);
        server.command("offline 1");
        assertTrue(shows("您所开车辆，已有司机：13800000001 签到营运！", 5000));
        assertTrue(view(R.id.btn_signon).isShown());
        assertTrue(device.activity() instanceof MenuActivity);
    }

    @Test
    public void speechSilentDuringACall() {
        onDuty(0);
        try {
            // The finally block puts the phone back to idle even when an assertion fails inside
            // the try.
            device.call("offhook");
            server.command("text 12 during-call");
            assertTrue(shows("during-call", 5000));
            // Flags 12 put the text on screen, but while the call is off-hook it must not be
            // spoken.
            assertFalse(says("during-call", 0));
        } finally {
            device.call("idle");
        }
        server.command("text 8 after-call");
        assertTrue(says("after-call", 5000));
    }

    @Test
    public void backgroundKeepsServiceAndRemindsTheDriver() {
        onDuty(0);
        device.back();
        // Button 1 accepts running in the background, the opposite choice from button 2 in
        // quitStopsTheService.
        device.button(1);
        assertTrue(says("95128将持续为您派单", 5000));
        assertTrue(serviceRunning());
    }

    @Test
    public void logoutFromSettingsReturnsToLoginScreen() {
        loggedIn();
        device.tap("title_setting");
        device.item("Main_Drawer_List", 2);
        device.tap("btn_logout");
        device.button(1);
        // Logout is awaited up to 3 s, and afterwards SocketService must no longer run.
        assertTrue(device.until(() -> device.activity() instanceof LoginNewActivity, 3000));
        assertFalse(serviceRunning());
    }

    @Test
    public void themeSwitchOnDutyKeepsTheOrderWithoutAnnouncingAgain() {
        withOrder(0, "");
        // Clearing the log drops the announcements from the grab, so the last says sees only what
        // followed the theme switch.
        ShadowLog.clear();
        device.tap("title_setting");
        device.tap("sv_nightmode");
        // 1.5 s lets the recreated screen restore the order and duty state before the checks.
        device.run(1500);
        assertTrue(view(R.id.order_detail_bottom_btn).isShown());
        assertTrue(view(R.id.btn_signoff).isShown());
        assertFalse(says("您有未完成的订单", 0));
    }

    /** The driver's photo on the server, this wide, uploaded at this time. */
    private void serverPhoto(int width, String time) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real PNG of width by 5 pixels; only its width matters, as width() reads it back.
        Bitmap.createBitmap(width, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        synchronized (server) {
            // The image is stored together with the driver's picTime, both under the server's
            // lock.
            ReflectionHelpers.<Map<String, byte[]>>getField(server, "images").put("1:13800000001", png.toByteArray());
            Object driver = ReflectionHelpers.callInstanceMethod(server, "driver", ReflectionHelpers.ClassParameter.from(String.class, "13800000001"));
            ReflectionHelpers.setField(driver, "picTime", time);
        }
    }

    private int width(int id) {
        Drawable d = ((ImageView) view(id)).getDrawable();
        // Returns -1 while the view holds no bitmap drawable, which never equals the widths 7 to 9
        // the photo test waits for.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }
}
