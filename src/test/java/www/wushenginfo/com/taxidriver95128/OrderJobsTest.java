/*
 * Covers the driver's order jobs, one test each, from the main tab through duty switching,
 * receiving, grabbing, the lock-screen popup, navigation, calling, get-in and completion. Tests
 * use the OrderTest helpers onDuty, dispatch (which returns the order id as text), grab, text,
 * shown, heard and status, plus toast from AccountJobsTest. A typical flow goes on duty,
 * dispatches a type 0 order through the server and grabs it. It then works buttons and dialogs
 * while checking screen text, speech and the server-side status string.
 */
package www.wushenginfo.com.taxidriver95128;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static www.wushenginfo.com.taxidriver95128.AccountJobsTest.toast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.activity.BNDemoGuideActivity;
import www.wushenginfo.com.taxidriver95128.activity.PopupActivity;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.utils.Common.CoordinateConvert;
import www.wushenginfo.com.taxidriver95128.utils.Common.SqliteUtils;

/** Jobs 9-18: main tab, on and off duty, receiving, grabbing, lock-screen popup, navigation, call, get in, complete. */
public class OrderJobsTest extends OrderTest {

    @Test
    public void mainTabShowsTheDriverAndTheLoginNoticeOnce() {
        login();
        assertEquals("张师傅", text("Main_DriverName"));
        assertEquals("示例出租汽车公司", text("Main_StarLevel"));
        assertEquals("0", text("Main_OrderNum"));
        assertEquals("65", text("Main_Points"));
        assertEquals("3", text("Main_Money"));
        // The notice begins with two full-width spaces, so find needs them verbatim.
        device.find("　　请遵守交通规则，安全驾驶，文明服务。");
        device.button(1);
        // After the notice is dismissed, 1.5 s more pass and the notice headline must not come
        // back, so it appears once per login.
        device.run(1500);
        assertFalse(shown("号 外 号 外"));
    }

    @Test
    public void goingOnDutyChecksWifiTakesTheRangeAndSignsOn() {
        WifiManager wifi = (WifiManager) device.app.getSystemService(Context.WIFI_SERVICE);
        // Wifi starts off so that going on duty raises the enable prompt.
        device.wifi(false);
        login();
        device.find("号 外 号 外");
        device.button(1);
        device.tap("btn_signon");
        device.find("打开WIFI可提高定位准确度,是否开启?");
        device.tap("开启");
        assertTrue(wifi.isWifiEnabled());
        // Index 2 in the range list; the sign-on speech and the sign-off button follow.
        device.item("select_dialog_listview", 2);
        assertTrue(heard("开始接单"));
        assertTrue(shown("btn_signoff"));
    }

    @Test
    public void goingOffDutyClearsTheOrderAndClosesTheLinkAndGoingBackRestoresIt() {
        onDuty();
        dispatch("0");
        grab();
        device.tap("ly_tab_btn_shouye");
        device.tap("btn_signoff");
        assertTrue(heard("下班休息"));
        assertTrue(shown("btn_signon"));
        assertFalse(shown("李女士"));
        // Polls up to 8 s until the server's answer to a text command is exactly "sent to 0", the
        // sign the test takes for the link having been closed.
        assertTrue(device.until(() -> server.command("text 0 -").equals("sent to 0"), 8000));
        device.tap("btn_signon");
        device.item("select_dialog_listview", 1);
        // Back on duty, the unfinished order is announced and shown again.
        assertTrue(heard("您有未完成的订单"));
        device.find("李女士");
    }

    @Test
    public void anOrderShowsInThePopupAndTheListUntilItExpires() {
        onDuty();
        dispatch("0");
        assertEquals("StartA", text("callorder_s_addr"));
        assertEquals("EndB", text("callorder_e_addr"));
        // The distance may carry the optional estimate prefix and ends in metres or kilometres;
        // the regex accepts both, and the actual text is the failure message.
        assertTrue(text("callorder_dist"), text("callorder_dist").matches("(预估)?距您[0-9.]+(米|公里)"));
        assertTrue(heard("实时叫车 从StartA 到EndB"));
        device.tap("callorder_can");
        assertEquals("StartA", text("orderlist_addr"));
        // 21 s of fast-forward runs past the order's countdown, after which the timer view is
        // gone.
        device.fastForward(21000);
        assertFalse(shown("callorder_timer"));
    }

    @Test
    public void grabbingShowsThePassengerAndTheRoute() {
        onDuty();
        dispatch("0");
        grab();
        assertTrue(heard("抢单成功！"));
        assertEquals("StartA", text("order_detail_pasenger_addr"));
        BaiduMap map = ((MapView) device.find("order_detail_map")).getMap();
        // The route is drawn asynchronously, so overlays are polled for a Polyline for up to 3 s.
        assertTrue(device.until(() -> map.getOverlays().stream().anyMatch(o -> o instanceof Polyline), 3000));
    }

    @Test
    public void theLockScreenPopupAcceptsTheOrder() {
        onDuty();
        device.lock();
        String id = dispatch("0");
        assertTrue(device.until(() -> device.activity() instanceof PopupActivity, 5000));
        device.activity().findViewById(R.id.callorder_comfire).performClick();
        device.find("李女士");
        // Accepting from the popup is expected to leave the order at status "2" on the server.
        assertEquals("2", status(id));
    }

    @Test
    public void theLockScreenPopupPlaysAVoiceOrder() {
        String voice = "http://voice.example/order.amr";
        // Registers a 3000 ms clip for the voice URL so ShadowMediaPlayer can prepare and play it
        // instead of treating the source as unknown.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
        onDuty();
        device.lock();
        // Type 3 carries the voice URL in the start-address slot and again as the last argument.
        server.command("dispatch 3 " + voice + " 34.75 113.63 EndB 34.80 113.70 " + voice);
        assertTrue(device.until(() -> device.activity() instanceof PopupActivity, 5000));
        device.run(500);
        device.activity().findViewById(R.id.ll_sound_ctrl).performClick();
        assertTrue(device.until(() -> ((mApplication) device.app).getMediaPlayer().isPlaying(), 3000));
    }

    @Test
    public void navigationOpensTheGuide() {
        onDuty();
        dispatch("0");
        grab();
        device.tap("fl_navi");
        assertTrue(device.until(() -> device.activity() instanceof BNDemoGuideActivity, 3000));
        device.find("当前位置 → StartA");
        assertTrue(device.screen().matches("(?s).*全程[0-9.]+(米|公里).*"));
        device.back();
        // Converts the pickup from GCJ to BD09 and then to WGS, so the fake GPS fix lands on the
        // pickup and navigation refuses it as too close.
        double[] passenger = CoordinateConvert.gcj2BD09(34.75, 113.63);
        passenger = CoordinateConvert.bd092WGS(passenger[0], passenger[1]);
        device.gps(passenger[0], passenger[1]).run(1500);
        device.tap("fl_navi");
        assertTrue(device.until(() -> toast().equals("目的地距离太近！"), 2000));
        device.tap("order_detail_bottom_btn").button(1); // the passenger gets in: now to the destination
        assertTrue(heard("乘客已上车，请开始计费"));
        device.tap("fl_navi");
        device.find("当前位置 → EndB");
    }

    @Test
    public void callThePassengerAndWorkTheMap() {
        onDuty();
        dispatch("0");
        grab();
        device.tap("order_detail_pasenger_call");
        device.find("联系乘客：13900000002");
        device.button(1);
        assertEquals(Intent.ACTION_DIAL, device.external.getAction());
        assertEquals("tel:13900000002", device.external.getDataString());
        BaiduMap map = ((MapView) device.find("order_detail_map")).getMap();
        device.tap("order_detail_pasenger_pic");
        LatLng centre = map.getMapStatus().target;
        double[] passenger = CoordinateConvert.gcj2BD09(34.75, 113.63);
        // The centre is compared in BD09 to within 1e-6 degrees.
        assertEquals(passenger[0], centre.latitude, 1e-6);
        assertEquals(passenger[1], centre.longitude, 1e-6);
        device.tap("order_detail_curloc");
        // The current-location button is expected to leave the map in NORMAL location mode.
        assertEquals(MyLocationConfiguration.LocationMode.NORMAL, map.getLocationConfigeration().locationMode);
        assertTrue(map.isTrafficEnabled()); // on as the map opens: the first tap turns it off
        device.tap("Map_iv_roadCondition");
        assertFalse(map.isTrafficEnabled());
        device.tap("Map_iv_roadCondition");
        assertTrue(map.isTrafficEnabled());
    }

    @Test
    public void passengerGettingInStartsTheMeter() {
        onDuty();
        String id = dispatch("0");
        grab();
        device.tap("order_detail_bottom_btn");
        device.find("确认乘客已上车？");
        device.button(1);
        assertTrue(heard("乘客已上车，请开始计费"));
        assertEquals("EndB", text("order_detail_end_addr"));
        assertTrue(shown("order_detail_bottom_btn_pay"));
        // After get-in the server status is "10" and the pay button replaces the get-in button.
        assertEquals("10", status(id));
    }

    @Test
    public void completingShowsThePayWindowWithTheQrAndClearsTheOrder() {
        onDuty();
        String id = dispatch("0");
        grab();
        // A 40x40 bitmap is saved as the pay image first, so the pay window has a QR picture to
        // show.
        SqliteUtils.saveImageData(device.app, StaticData.DATA_PAY_IMG_TABLE, ((mApplication) device.app).getUserInfo(),
                StaticData.DRIVER_PIC, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        device.tap("order_detail_bottom_btn");
        device.button(1);
        assertTrue(heard("乘客已上车，请开始计费"));
        device.tap("order_detail_bottom_btn_pay");
        device.find("确认乘客已到达目的地？");
        device.button(1);
        device.find("订单号：" + id);
        device.type("请输入收款金额(元)", "25");
        device.button(1);
        device.find("应付金额：25元");
        assertFalse(shown("李女士"));
        // Completion leaves status "3", and the main tab's order count, refreshed asynchronously,
        // goes from 0 to 1.
        assertEquals("3", status(id));
        assertTrue(device.until(() -> text("Main_OrderNum").equals("1"), 5000));
    }
}
