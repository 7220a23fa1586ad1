/*
 * Runs the driver's account flows end to end on the inherited device and server. Each test boots
 * the app, types into and taps views by their id names, then checks the current activity, a view's
 * text or the latest toast. Waits poll with device.until and a limit in milliseconds. The static
 * helpers are shared with AccountRulesTest: sms asks the server console for a code only after the
 * app shows its success toast, and register chains sms, the password page and the details form
 * with the area picker.
 */
package www.wushenginfo.com.taxidriver95128;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import www.wushenginfo.com.taxidriver95128.activity.LoginNewActivity;
import www.wushenginfo.com.taxidriver95128.activity.LogoActivity;
import www.wushenginfo.com.taxidriver95128.activity.MenuActivity;
import www.wushenginfo.com.taxidriver95128.service.SocketService;

/** Jobs 1-8 of the driver: start, update, login, register, details, password, phone. */
public class AccountJobsTest extends AppTest {

    /**
     * String.valueOf keeps the result non-null even before any toast, so callers can call
     * startsWith or equals on it.
     */
    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls for up to 10000 ms and returns the until result, so callers assert on it.
     */
    static boolean at(Device device, Class<?> c) {
        return device.until(() -> c.isInstance(device.activity()), 10000);
    }

    /** Taps the screen's code button and reads the code from the server's console, as the driver reads the SMS. */
    static String sms(AppTest t, String button, String phone) {
        // The toast from before the tap is kept so that an older success toast, compared by
        // identity, cannot satisfy the wait.
        android.widget.Toast before = ShadowToast.getLatestToast();
        t.device.tap(button);
        // The until result is ignored here, so the server is asked for the code even after a
        // timeout.
        t.device.until(() -> ShadowToast.getLatestToast() != before && toast().startsWith("获取验证码成功"), 5000);
        return t.server.command("sms " + phone);
    }

    static void logIn(Device device, String phone, String password, boolean remember) {
        device.type("editTextAccount", phone);
        device.type("editTextPassword", password);
        // The remember box is tapped only when remember is true; with false it is left as the
        // screen shows it.
        if (remember) device.tap("remaberPwd");
        device.tap("btnLogin");
    }

    /** Picks Henan and its city number n in the area picker of the details form. */
    static void area(Device device, int n) {
        device.tap("Res_Detail_Area");
        device.item("select_dialog_listview", 0);
        // n indexes the second list: n=2 gives the plate prefix 豫C in register, and in
        // AccountRulesTest n=1 gives 豫B.
        device.item("select_dialog_listview", n);
    }

    /** Registers a new driver through the login screen's register button, up to the main screen. */
    static void register(AppTest t, String phone, String password) {
        Device device = t.device;
        device.tap("btnRegister");
        device.type("Res_Info_PhoneText", phone);
        // The first Res_Btn moves from the phone page to the password page, the second to the
        // details form, and the third submits the details.
        device.type("Res_Info_CodeText", sms(t, "Res_Info_CodeBt", phone));
        device.tap("Res_Btn");
        device.type("Res_Password_Edt1", password);
        device.type("Res_Password_Edt2", password);
        device.tap("Res_Btn");
        device.type("Res_Detail_Name", "王师傅");
        device.type("Res_Detail_Edt1", "41010119800101002x");
        area(device, 2);
        assertEquals("豫C", t.text("Res_TV_CarType"));
        device.type("Res_Detail_Edt2", "a1234");
        device.tap("Res_Btn");
        // The plate was typed as a1234, so the dialog's 豫CA1234 shows the letters upper-cased and
        // the area prefix put in front.
        assertTrue(device.screen(), t.text("message").contains("车 牌 号：豫CA1234"));
        // Button 1 accepts a dialog throughout these tests; on the update dialog, button 2
        // declines.
        device.button(1);
    }

    @Test
    public void startShowsVersionThenLoginScreen() {
        // A one-element array lets the anonymous callback store the view, because a local must be
        // effectively final.
        TextView[] version = new TextView[1];
        device.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) {
                // The splash moves on to the login screen by itself, so its version view is taken
                // while it is resumed.
                if (a instanceof LogoActivity) version[0] = a.findViewById(R.id.Logo_VersionTV);
            }
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        device.boot();
        assertEquals("the splash shows the version", "v3.0.0", String.valueOf(version[0].getText()));
        assertTrue(device.screen(), at(device, LoginNewActivity.class));
        boolean running = false;
        // Scans up to 99 running services for SocketService, which must be running once the login
        // screen is up.
        for (ActivityManager.RunningServiceInfo s : ((ActivityManager) device.app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(99))
            running |= s.service.getClassName().equals(SocketService.class.getName());
        assertTrue(running);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() {
        // The server announces versionCode 33, which the app treats as newer, so the 版本升级 dialog
        // appears.
        server.command("version 33");
        device.boot();
        assertEquals("版本升级", text("alertTitle"));
        device.button(1);
        // device.external holds the intent the app sends outside itself; here it must be the
        // package installer view of the downloaded file.
        assertTrue(device.screen(), device.until(() -> device.external != null, 10000));
        assertEquals(Intent.ACTION_VIEW, device.external.getAction());
        assertEquals("application/vnd.android.package-archive", device.external.getType());
        assertTrue(device.external.getData().getPath().endsWith("/download/TaxiDriver.apk"));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Max and progress are both 200 * 1024 = 204800, so the whole file was counted before the
        // install intent.
        assertEquals(200 * 1024, progress.getMax());
        assertEquals(200 * 1024, progress.getProgress());
    }

    @Test
    public void rememberedAccountLogsInAutomatically() {
        device.boot();
        logIn(device, "13800000001", "123456", true);
        assertTrue(at(device, MenuActivity.class));
        // shutdown followed by boot restarts the app with its stored data kept, which is what auto
        // login reads.
        device.shutdown();
        device.boot();
        assertTrue(device.screen(), at(device, MenuActivity.class));
        assertEquals("张师傅", text("Main_DriverName"));
    }

    @Test
    public void loginOpensMainScreen() {
        login();
        assertTrue(device.screen(), device.activity() instanceof MenuActivity);
        assertEquals("张师傅", text("Main_DriverName"));
    }

    @Test
    public void registerThenLoggedInWithTheNewPassword() {
        device.boot();
        register(this, "13700000003", "abc123");
        assertTrue(device.screen(), at(device, MenuActivity.class));
        assertEquals("王师傅", text("Main_DriverName"));
        // A new driver lands on the main screen marked as under review.
        assertTrue(device.screen().contains("帐号审核中"));
        // The login screen must be gone too, not left under the main screen.
        assertFalse("the login screen is closed", device.screen().contains("btnLogin"));
    }

    @Test
    public void detailsResubmittedFromUserCentre() {
        login();
        device.tap("Main_DriverPic");
        device.tap("riv_info");
        // The form opens filled with the id number stored for this driver.
        assertEquals("410101198001010011", text("Res_Detail_Edt1"));
        device.type("Res_Detail_Name", "李四");
        area(device, 0);
        device.type("Res_Detail_Edt2", "b6789");
        device.tap("Res_Btn");
        // The first button(1) confirms the details dialog; the second acknowledges the notice to
        // log in again.
        device.button(1);
        assertTrue(device.until(() -> device.screen().contains("审核信息已提交，请注销后重新登陆！"), 5000));
        device.button(1);
        assertTrue(at(device, LoginNewActivity.class));
        logIn(device, "13800000001", "123456", false);
        assertTrue(at(device, MenuActivity.class));
        // The name was typed as 李四 but the main screen shows 李师傅: surname plus 师傅, just as the
        // stored 张 shows as 张师傅.
        assertEquals("李师傅", text("Main_DriverName"));
        assertTrue(device.screen().contains("帐号审核中"));
    }

    @Test
    public void passwordResetFromLoginScreen() {
        device.boot();
        device.tap("textViewForget");
        device.type("Find_Info_PhoneNum", "13800000001");
        device.type("Find_Info_Code", sms(this, "Find_Info_GetCode", "13800000001"));
        device.type("Find_Info_NewPW", "654321");
        device.type("Find_Info_reNewPW", "654321");
        device.tap("Find_Btn");
        assertTrue(at(device, LoginNewActivity.class));
        // The success toast is read after the app has returned to the login screen.
        assertTrue(toast(), toast().startsWith("修改密码成功"));
        logIn(device, "13800000001", "654321", false);
        assertTrue(at(device, MenuActivity.class));
    }

    @Test
    public void phoneChangedThenLoginWithTheNewNumber() {
        login();
        device.tap("Main_DriverPic");
        device.tap("riv_changephone");
        assertEquals("13800000001", text("et_old_phone"));
        // The code for the old number opens the new-number step, which shows the old number again
        // in tv_old_phone.
        device.type("et_old_phone_code", sms(this, "btn_old_phone", "13800000001"));
        device.tap("btn_bottom");
        assertEquals("13800000001", text("tv_old_phone"));
        device.type("et_new_phone", "13700000009");
        device.type("et_new_phone_code", sms(this, "btn_new_phone", "13700000009"));
        device.tap("btn_bottom");
        assertTrue(device.until(() -> device.screen().contains("手机号码更改成功，请您重新登陆！"), 5000));
        device.button(1);
        assertTrue(device.screen(), at(device, LoginNewActivity.class));
        // The password is unchanged; only the account's number moved to 13700000009.
        logIn(device, "13700000009", "123456", false);
        assertTrue(device.screen(), at(device, MenuActivity.class));
    }
}
