package www.wushenginfo.com.taxidriver95128;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.StubServer;

/** Each test: the stand-in servers on loopback and a device that has just been switched on. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    protected Device device;

    @Before
    public void switchOn() throws Exception {
        server = StubServer.start(new File("stubs/server/data.json"), 0, 0);
        device = new Device(server);
    }

    @After
    public void switchOff() {
        device.shutdown();
        server.stop();
    }

    /** Logs in through the login screen as the seeded, approved driver and waits for the main screen. */
    protected void login() {
        device.boot();
        device.type("editTextAccount", "13800000001");
        device.type("editTextPassword", "123456");
        device.tap("btnLogin");
        device.until(() -> device.activity() instanceof www.wushenginfo.com.taxidriver95128.activity.MenuActivity, 10000);
    }

    /** The text of the view with this id name on screen. */
    protected String text(String id) {
        return String.valueOf(((android.widget.TextView) device.find(id)).getText());
    }

    /** Logs in and closes the login notice. */
    protected void loggedIn() {
        login();
        device.find("号 外 号 外");
        device.button(1);
    }

    /** Logs in and goes on duty: sign-on button, the range of that row, socket link, 0x0B03 acknowledged. */
    protected void onDuty(int range) {
        loggedIn();
        device.tap("btn_signon");
        device.item("select_dialog_listview", range);
        org.junit.Assert.assertTrue(device.screen(), device.until(() -> device.look("btn_signoff") != null, 25000));
    }

    /** Takes these steps while the stand-in servers are away, then brings them back (as seeded) on the same ports. */
    protected void away(Runnable steps) throws Exception {
        int http = server.httpPort(), socket = server.socketPort();
        server.stop();
        steps.run();
        server = StubServer.start(new File("stubs/server/data.json"), http, socket);
    }
}
