/*
 * Tests the order rules and error paths of the driver app against the stub server. Each test
 * drives the device through OrderTest's shared steps, then checks what is shown, what is spoken or
 * the status the server's HTTP side reports. Several steps run inside synchronized blocks on the
 * server object. Some tests change the server's private state by reflection, either to plant a
 * broken order record or to rename a known driver. One test plays a second driver: it registers
 * that driver over HTTP and sends a raw grab frame to the dispatch socket.
 */
package www.wushenginfo.com.taxidriver95128;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.util.List;

import www.wushenginfo.com.taxidriver95128.activity.PopupActivity;

/** The rules and error paths under jobs 9-18. */
public class OrderRulesTest extends OrderTest {

    @Test
    public void offDutyTheOrderTabStaysClosed() {
        login();
        device.find("号 外 号 外");
        // Closes the notice after login. The driver is still off duty, so tapping the order tab
        // must bring up the off-duty message.
        device.button(1);
        device.tap("ly_tab_btn_dingdan");
        device.find("您现在处于下班状态，无法接单，请点击“开始上班”按钮进行接单！");
    }

    @Test
    public void anErrorReplyForTheCurrentOrderStillLetsTheDriverGoOnDuty() throws Exception {
        loggedIn();
        synchronized (server) {
            device.tap("btn_signon");
            // Item 1 is the 2 km range, the same choice onDuty() makes.
            device.item("select_dialog_listview", 1);
        }
        Thread.sleep(2000); // the online status is answered; the app has not asked for its current order yet
        synchronized (server) { // which the server then refuses: it knows no driver of that number
            // Calls the server's private driver lookup for the logged-in number and changes that
            // driver's phone, so the app's current-order request names a number the server no
            // longer knows.
            Object driver = ReflectionHelpers.callInstanceMethod(server, "driver", ReflectionHelpers.ClassParameter.from(String.class, "13800000001"));
            ReflectionHelpers.setField(driver, "phone", "13800000009");
        }
        // Going on duty must still finish: within 25 s the screen shows the off-duty button.
        assertTrue(device.screen(), device.until(() -> device.look("btn_signoff") != null, 25000));
    }

    @Test
    public void withGpsOffGoingOnDutyOffersTheLocationSettings() {
        // GPS is off before login, so the go-on-duty tap meets the prompt to turn it on.
        device.gps(false);
        login();
        device.find("号 外 号 外");
        device.button(1);
        device.tap("btn_signon");
        device.find("打开GPS可提高定位精准度,是否设置?");
        device.tap("去设置");
        // device.external is the intent the app sent out, which must open the location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, device.external.getAction());
        // After the settings intent, the app still goes on to the range choice.
        device.find("接单范围(半经)");
    }

    @Test
    public void anOrderAnotherDriverTookIsTakenAway() throws Exception {
        onDuty();
        String id = dispatch("0");
        // The server command returns the order id as text; it is parsed into the int that the raw
        // grab frame carries.
        otherDriverGrabs(Integer.parseInt(id));
        device.tap("callorder_comfire");
        device.find("订单已有司机接待！");
        assertTrue(heard("订单已有其他司机接待！"));
        // The order is gone for this driver: the notice is spoken and the passenger panel never
        // appears.
        assertFalse(shown("李女士"));
    }

    @Test
    public void withNoGrabResultTheDriverCanKeepWaiting() {
        onDuty();
        // A booking 180 minutes ahead is granted first, so the driver already has one order when
        // the ordinary one arrives.
        server.command("dispatch 1 StartA 34.75 113.63 EndB 34.80 113.70 " + OrderFlowTest.inMinutes(180));
        device.tap("callorder_comfire"); // a booking, granted at once: its wait ends early
        assertTrue(heard("抢单成功！"));
        device.button(1);
        dispatch("0");
        synchronized (server) { // the dispatch server is busy: the result does not come in time
            device.tap("callorder_comfire");
            device.find("等待订单结果,请稍候!");
            // Ten simulated seconds pass with no result, which brings up the keep-waiting prompt;
            // button(1) chooses to wait.
            device.fastForward(10000);
            device.find("等待订单信息超时，是否继续等待？");
            device.button(1);
            device.find("等待订单结果，请稍候...");
        }
        device.find("李女士");
        assertFalse(shown("等待订单信息超时，是否继续等待？")); // one timeout only
    }

    @Test
    public void aGrabGrantedAfterTheOrderRanOutStillBringsThePassenger() {
        onDuty();
        dispatch("0");
        synchronized (server) { // the result comes only after the order's countdown has removed it
            device.tap("callorder_comfire");
            device.fastForward(10000);
            device.find("等待订单信息超时，是否继续等待？");
            device.button(1);
            // 22 s is longer than the popup's 21 s countdown, so the order has left the popup
            // before the result can arrive.
            device.run(22000);
        }
        device.find("李女士");
    }

    @Test
    public void withNoGrabResultTheDriverCanCancel() {
        onDuty();
        String id = dispatch("0");
        synchronized (server) {
            device.tap("callorder_comfire");
            device.fastForward(10000);
            device.find("等待订单信息超时，是否继续等待？");
            // button(2) is the cancel choice of the timeout prompt.
            device.button(2);
        }
        assertTrue(heard("订单已取消，已为您等待下一次接单"));
        // The server must now hold the order with status 6.
        assertEquals("6", status(id));
        assertFalse(shown("李女士"));
    }

    @Test
    public void noNewOrderIsOfferedDuringTheCurrentOne() {
        onDuty();
        dispatch("0");
        grab();
        dispatch("0");
        // The popup gets 1.5 s to appear; its timer view must not be there.
        device.run(1500);
        assertFalse(shown("callorder_timer"));
    }

    @Test
    public void anAssignedOrderLeftToExpireIsRefused() {
        onDuty();
        String id = dispatch("2");
        assertTrue(heard("车辆指派 从StartA 到EndB"));
        // 21 s uses up the popup's 21 s countdown without a tap.
        device.fastForward(21000);
        assertFalse(shown("callorder_timer"));
        // Within 5 s the server must record status 13 for the order the driver let run out.
        assertTrue(device.until(() -> status(id).equals("13"), 5000));
    }

    @Test
    public void whenTheCurrentOrderCannotBeFetchedGoingOnDutyEndsWithANotice() {
        loggedIn();
        synchronized (server) { // a broken record: the server fails the current-order request
            // A null entry added to the server's private order list is the broken record that
            // fails the request.
            ReflectionHelpers.<List<Object>>getField(server, "orders").add(null);
        }
        device.tap("btn_signon");
        device.item("select_dialog_listview", 1);
        device.find("服务器连接异常，请稍候再试！");
        assertFalse(shown("正在获取当前订单，请稍候..."));
        // The loading notice has closed and the on-duty button is still shown, so the driver has
        // stayed off duty.
        assertTrue(shown("btn_signon"));
    }

    @Test
    public void thePopupOpenedWithoutAnOrderShowsNone() {
        login();
        device.open("PopupActivity");
        assertTrue(device.activity() instanceof PopupActivity);
        // Opened without an order, the popup still shows the full 21 s countdown.
        assertEquals("21S", text("callorder_timer"));
        device.tap("callorder_can");
        assertFalse(device.activity() instanceof PopupActivity);
    }

    /** A second driver, registered through the HTTP side, grabs the order first from a terminal of its own. */
    private void otherDriverGrabs(int order) throws Exception {
        String phone = "13800000009";
        http("/Driver/SendCAPTCHA", "userphone=" + phone);
        // The sms server command returns the code sent to that phone, which completes the check.
        http("/Driver/CheckCAPTCHA", "userphone=" + phone + "&code=" + server.command("sms " + phone));
        http("/Driver/SetPassword", "userphone=" + phone + "&password=654321");
        // Same layout as ScreensTest.send: message id 0x0B01, body length 4, header fields, the
        // order id big-endian, then a checksum byte starting at 0. For order 10001 (0x2711) the id
        // bytes are 00 00 27 11.
        byte[] f = {0x0B, 0x01, 0, 4, 0x01, 0x38, 0, 0, 0, 0x09, 0, 1, (byte) (order >> 24), (byte) (order >> 16), (byte) (order >> 8), (byte) order, 0};
        // The last byte becomes the XOR of every byte before it; starting at 0 lets the XOR build
        // up in place.
        for (int i = 0; i < f.length - 1; i++) f[f.length - 1] ^= f[i];
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x7E);
        for (byte b : f) {
            // 0x7E is written as 7D 02 and 0x7D as 7D 01. That way the 0x7E written before and
            // after the loop are the only frame bounds.
            if (b == 0x7E || b == 0x7D) frame.write(new byte[]{0x7D, (byte) (b == 0x7E ? 2 : 1)});
            else frame.write(b);
        }
        frame.write(0x7E);
        try (Socket terminal = new Socket("127.0.0.1", server.socketPort())) {
            // A 5 s read timeout turns a missing answer into a failed test instead of a hang.
            terminal.setSoTimeout(5000);
            terminal.getOutputStream().write(frame.toByteArray());
            assertTrue(terminal.getInputStream().read() == 0x7E); // answered: the grab is the server's
        }
    }
}
