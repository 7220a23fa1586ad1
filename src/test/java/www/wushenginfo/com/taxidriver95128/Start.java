package www.wushenginfo.com.taxidriver95128;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import stubserver.StubServer;

/**
 * The README's start: the stand-in servers on loopback, then the app booted under Robolectric from
 * its launcher activity. Reads one action a line from standard input and prints the screen after each:
 * tap ID, type ID TEXT, item ID N, long ID, pull ID, scroll ID, open ACTIVITY, button N, back, home, wait SECONDS,
 * gps LAT LNG, shot FILE.png, restart, and the device's part: pick FILE, broadcast ACTION, call ringing|offhook|idle,
 * network off|on, gps off|on, wifi off|on, lock, unlock;
 * and the operator's commands of the stand-in servers (dispatch, cancel, text, offline, drop, approve, sms, version).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // real pixels for shot
public class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // the host's own chatter (Robolectric's broadcast log, stack traces) goes to a file, the screen to the console
        try {
            System.setErr(new java.io.PrintStream(new java.io.FileOutputStream("target/start.log"), true, "UTF-8"));
        } catch (java.io.IOException e) {
            System.out.println("(target/start.log: " + e + ")");
        }
        Result r = JUnitCore.runClasses(Start.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void drive() throws Exception {
        StubServer server = StubServer.start(new File("stubs/server/data.json"), 0, 0);
        Device device = new Device(server);
        try {
            device.boot();
            device.run(500);
            System.out.println(device.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                try {
                    act(device, line);
                    device.run(300);
                } catch (Throwable e) {
                    System.out.println("! " + String.valueOf(e.getMessage()).split("\n")[0]);
                }
                System.out.println(device.screen());
            }
        } finally {
            device.shutdown();
            server.stop();
        }
    }

    private static void act(Device d, String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "tap": d.tap(line.substring(4).trim()); break;
            case "long": d.longTap(line.substring(5).trim()); break;
            case "pull": d.pull(w[1]); break;
            case "scroll": d.scroll(w[1]); break;
            case "open": d.open(w[1]); break;
            case "type": d.type(w[1], w.length > 2 ? w[2] : ""); break;
            case "item": d.item(w[1], Integer.parseInt(w[2])); break;
            case "button": d.button(Integer.parseInt(w[1])); break;
            case "back": d.back(); break;
            case "home": d.home(); break;
            case "wait": d.run((long) (Double.parseDouble(w[1]) * 1000)); break;
            case "gps":
                if (w.length == 2) d.gps(w[1].equals("on"));
                else d.gps(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                break;
            case "network": d.network(w[1].equals("on")); break;
            case "wifi": d.wifi(w[1].equals("on")); break;
            case "pick": d.pick(new File(line.substring(5).trim())); break;
            case "broadcast": d.broadcast(w[1]); break;
            case "call": d.call(w[1]); break;
            case "lock": d.lock(); break;
            case "unlock": d.unlock(); break;
            case "shot": d.shot(w[1]); break;
            case "restart": d.shutdown(); d.boot(); break;
            default: System.out.println(d.server.command(line));
        }
    }
}
