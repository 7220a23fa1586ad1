package www.wushenginfo.com.taxidriver95128;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import www.wushenginfo.com.taxidriver95128.activity.LoginNewActivity;
import www.wushenginfo.com.taxidriver95128.activity.MenuActivity;

/** Jobs 1-8 of the driver: start, update, login, register, details, password, phone. */
public class AccountJobsTest extends AppTest {

    @Test
    public void startShowsVersionThenLoginScreen() {
        device.boot();
        assertTrue(device.screen(), device.screen().contains("Logo_VersionTV: v3.0.0"));
        assertTrue(device.screen(), device.until(() -> device.activity() instanceof LoginNewActivity, 8000));
    }

    @Test
    public void loginOpensMainScreen() {
        login();
        assertTrue(device.screen(), device.activity() instanceof MenuActivity);
    }
}
