package www.wushenginfo.com.taxidriver95128;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;

import stubserver.StubServer;

/** Steps the screen tests share: logging in, the settings screen, dates, lists, pictures, orders taken. */
public abstract class ScreensTest extends AppTest {

    void home() {
        loginAs("13800000001");
    }

    /** Logs in through the login screen and closes the notice of the day. */
    void loginAs(String phone) {
        device.boot();
        device.type("editTextAccount", phone);
        device.type("editTextPassword", "123456");
        device.tap("btnLogin");
        assertTrue(device.screen(), device.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 15000));
        device.button(1);
    }

    /** Goes on duty, grabs an order from the operator, carries the passenger and collects the fare. */
    void collectFare(String amount) {
        device.tap("btn_signon");
        device.item("select_dialog_listview", 0);
        device.find("btn_signoff");
        server.command("dispatch 0 郑州站 34.7466 113.6253 二七广场 34.7560 113.6640");
        device.tap("callorder_ok");
        device.tap("order_detail_bottom_btn");
        device.button(1);
        device.tap("order_detail_bottom_btn_pay");
        device.button(1);
        device.type("请输入收款金额(元)", amount);
        device.button(1);
    }

    /** The settings screen, through the drawer. */
    void settings() {
        device.tap("title_setting");
        device.item("Main_Drawer_List", 2);
    }

    void dates(String from, String to) {
        device.tap("ll_start_time");
        device.type("datePicker", from);
        device.button(1);
        device.tap("ll_end_time");
        device.type("datePicker", to);
        device.button(1);
    }

    /** The one-card screen's sum (its rows have a money field too). */
    String total() {
        return ((TextView) device.activity().findViewById(R.id.money)).getText().toString();
    }

    /** Rows of a list's own adapter, without its header and footer. */
    int rows(String id) {
        ListView list = (ListView) device.find(id);
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A picture file as a gallery hands it out. */
    static File png(int side) throws Exception {
        File f = File.createTempFile("pic", ".png");
        f.deleteOnExit();
        try (OutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** What the stand-in server answers a GET, or null when it has nothing there. */
    byte[] http(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + pathAndQuery).openConnection(Proxy.NO_PROXY);
            return c.getResponseCode() == 200 ? c.getInputStream().readAllBytes() : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Orders the seeded driver really took, as its terminal tells the dispatch socket: each one dispatched by the
     * operator, grabbed (0x0B01), passenger in (0x0B02) and completed (0x0B07).
     */
    static void takeOrders(StubServer server, int n) throws Exception {
        try (Socket s = new Socket("127.0.0.1", server.socketPort())) {
            s.setSoTimeout(5000);
            OutputStream out = s.getOutputStream();
            for (int k = 0; k < n; k++) {
                int id = Integer.parseInt(server.command("dispatch 0 郑州站 34.7466 113.6253 二七广场 34.7560 113.6640"));
                byte[] oid = {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id};
                send(out, 0x0B01, oid);
                send(out, 0x0B02, 0, oid[0], oid[1], oid[2], oid[3]);
                send(out, 0x0B07, oid);
            }
            // every grab and completion is answered with 0xFB80
            InputStream in = s.getInputStream();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            for (int acks = 0; acks < 2 * n; ) {
                int c = in.read();
                if (c < 0) throw new AssertionError("dispatch socket closed");
                if (c != 0x7E) frame.write(c);
                else {
                    byte[] f = frame.toByteArray();
                    if (f.length > 2 && (f[0] & 0xff) == 0xFB && (f[1] & 0xff) == 0x80) acks++;
                    frame.reset();
                }
            }
        }
    }

    private static void send(OutputStream out, int msgId, int... body) throws Exception {
        int[] f = new int[12 + body.length];
        int[] head = {msgId >> 8, msgId, body.length >> 8, body.length, 0x01, 0x38, 0, 0, 0, 0x01, 0, 0};
        System.arraycopy(head, 0, f, 0, 12);
        System.arraycopy(body, 0, f, 12, body.length);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x7E);
        int x = 0;
        for (int i = 0; i <= f.length; i++) {
            int c = (i < f.length ? f[i] : x) & 0xff;
            x ^= c;
            if (c == 0x7E || c == 0x7D) {
                b.write(0x7D);
                b.write(c == 0x7E ? 2 : 1);
            } else b.write(c);
        }
        b.write(0x7E);
        out.write(b.toByteArray());
    }

    private static void send(OutputStream out, int msgId, byte[] body) throws Exception {
        int[] b = new int[body.length];
        for (int i = 0; i < b.length; i++) b[i] = body[i];
        send(out, msgId, b);
    }
}
