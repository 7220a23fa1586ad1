package www.wushenginfo.com.taxidriver95128;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;


import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Steps the order tests share: on duty, an order from the operator, grabbing it, what was spoken. */
public abstract class OrderTest extends AppTest {
    private final List<String> said = new ArrayList<>();

    /** Logs in, closes the login notice and goes on duty with the 2 km range. */
    protected void onDuty() {
        onDuty(1);
        assertTrue(heard("开始接单"));
    }

    /** The operator dispatches an order near the driver; its id. */
    protected String dispatch(String type) {
        return server.command("dispatch " + type + " StartA 34.75 113.63 EndB 34.80 113.70");
    }

    /** Grabs the order in the popup and waits for the passenger panel. */
    protected void grab() {
        device.tap("callorder_comfire");
        device.find("李女士");
    }

    /** Whether the speech stand-in said this, waiting up to 15 s. */
    protected boolean heard(String text) {
        return device.until(() -> {
            said.addAll(device.spoken());
            return said.contains(text);
        }, 15000);
    }

    protected boolean shown(String idOrText) {
        return device.look(idOrText) != null;
    }

    /** The order's status as the server's HTTP side tells it. */
    protected String status(String id) {
        return http("/Driver/QueryOrderStatus", "ordernum=" + id).replaceAll(".*\"data\":\"(\\d+)\".*", "$1");
    }

    protected String http(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + path).openConnection(Proxy.NO_PROXY);
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(UTF_8));
            return new String(c.getInputStream().readAllBytes(), UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
