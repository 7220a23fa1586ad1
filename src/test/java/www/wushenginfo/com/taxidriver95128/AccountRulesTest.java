/*
 * Checks the refusals and edge cases behind the account flows, reusing the static helpers of
 * AccountJobsTest. Most tests reach a screen, enter a bad value and use tapAndExpect to wait for
 * the exact toast. Several enter bad values in turn, so each refusal also shows that the checks
 * before it passed. One test calls SqliteUtils with no UI, and another rewrites stored preferences
 * between boots to age the last login.
 */
package www.wushenginfo.com.taxidriver95128;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static www.wushenginfo.com.taxidriver95128.AccountJobsTest.area;
import static www.wushenginfo.com.taxidriver95128.AccountJobsTest.at;
import static www.wushenginfo.com.taxidriver95128.AccountJobsTest.logIn;
import static www.wushenginfo.com.taxidriver95128.AccountJobsTest.register;
import static www.wushenginfo.com.taxidriver95128.AccountJobsTest.sms;
import static www.wushenginfo.com.taxidriver95128.AccountJobsTest.toast;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.DataProcess.UserInfoData;
import www.wushenginfo.com.taxidriver95128.activity.LoginNewActivity;
import www.wushenginfo.com.taxidriver95128.activity.MenuActivity;
import www.wushenginfo.com.taxidriver95128.utils.Common.SqliteUtils;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;

/** The rules and error paths that jobs 1-8 rest on. */
public class AccountRulesTest extends AppTest {

    /**
     * Waits up to 5000 ms for a toast equal to the whole message; on failure the assertion shows
     * the latest toast instead.
     */
    private void tapAndExpect(String button, String message) {
        device.tap(button);
        boolean shown = device.until(() -> toast().equals(message), 5000);
        assertTrue(toast(), shown);
    }

    @Test
    public void noNetworkShowsDialogThenLoginScreen() {
        // The network is cut before boot, so the start-up check shows its dialog; accepting it
        // still leads to the login screen.
        device.network(false);
        device.boot();
        assertEquals("网络连接异常，请检查...", text("message"));
        device.button(1);
        assertTrue(at(device, LoginNewActivity.class));
    }

    @Test
    public void updateRefusedGoesOnToLogin() {
        server.command("version 33");
        device.boot();
        device.find("alertTitle");
        // Button 2 declines the update; external staying null shows that no install intent was
        // sent.
        device.button(2);
        assertTrue(at(device, LoginNewActivity.class));
        assertNull(device.external);
    }

    @Test
    public void loginRefusalsHaveTheirOwnMessages() {
        device.boot();
        // Ten digits fail the phone check first, then eleven digits with no password fail the
        // empty check, and only then does the server refuse the wrong password.
        device.type("editTextAccount", "1380000000");
        tapAndExpect("btnLogin", "请输入正确的手机号");
        device.type("editTextAccount", "13800000001");
        tapAndExpect("btnLogin", "密码不能为空");
        device.type("editTextPassword", "654321");
        tapAndExpect("btnLogin", "登陆失败:密码错误");
        assertTrue(device.activity() instanceof LoginNewActivity);
    }

    @Test
    public void firstLoginStoresTerminalSocketAndCheck() {
        login();
        UserInfo stored = UserInfoData.getUserInfo(device.app);
        // The terminal id is the phone padded with a leading 0: 13800000001 becomes 013800000001.
        // The socket address and port come from the server's login reply.
        assertEquals("013800000001", stored.getTerminalID());
        assertEquals("127.0.0.1", stored.getSocketIP());
        assertEquals(server.socketPort(), stored.getSocketPort());
        assertTrue(stored.getCheck());
    }

    @Test
    public void autoLoginNeedsARememberedPasswordUnderSevenDaysOld() {
        device.boot();
        logIn(device, "13800000001", "123456", false);
        assertTrue(at(device, MenuActivity.class));
        device.shutdown();
        device.boot();
        assertTrue(at(device, LoginNewActivity.class));
        // Without remember, the next start stops at the login screen with the password empty.
        assertEquals("", text("editTextPassword"));
        logIn(device, "13800000001", "123456", true);
        assertTrue(at(device, MenuActivity.class));
        // Sets the last login 8 days back (8*24*3600*1000 = 691200000 ms), past the seven-day
        // limit.
        device.app.getSharedPreferences("CALL_TAXI_USERINFO", Context.MODE_PRIVATE).edit()
                .putLong("User_LastLoginTime", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L).commit();
        device.shutdown();
        device.boot();
        assertTrue(at(device, LoginNewActivity.class));
        // The password is still filled in, so remember was kept and only the auto login was
        // skipped.
        assertEquals("123456", text("editTextPassword"));
    }

    @Test
    public void registrationRefusesWrongPhoneCodeAndPasswords() {
        device.boot();
        device.tap("btnRegister");
        device.type("Res_Info_PhoneText", "1370000000");
        device.type("Res_Info_CodeText", "123456");
        tapAndExpect("Res_Btn", "请输入正确手机号码！");
        device.type("Res_Info_PhoneText", "13700000003");
        sms(this, "Res_Info_CodeBt", "13700000003");
        // Picks a code sure to differ from the server's: 111111 if the server sent 000000,
        // otherwise 000000.
        device.type("Res_Info_CodeText", "000000".equals(server.command("sms 13700000003")) ? "111111" : "000000");
        tapAndExpect("Res_Btn", "验证失败！验证码错误");
        device.type("Res_Info_CodeText", server.command("sms 13700000003"));
        device.tap("Res_Btn");
        device.type("Res_Password_Edt1", "abc123");
        device.type("Res_Password_Edt2", "abc124");
        tapAndExpect("Res_Btn", "两次输入的密码不一致，请重新输入！");
        // abc is both too short and different from abc123, yet the toast names the length, so
        // length is checked before equality.
        device.type("Res_Password_Edt2", "abc");
        tapAndExpect("Res_Btn", "密码长度不能小6位，请重新输入！");
    }

    @Test
    public void detailsResubmittedFromMainTabOfUnapprovedDriver() {
        device.boot();
        register(this, "13700000003", "abc123");
        assertTrue(at(device, MenuActivity.class));
        // The re-verify button on the main tab lets a driver under review resubmit the details
        // form.
        device.tap("MainTab1_Btn_ReVerify");
        device.type("Res_Detail_Name", "王五");
        device.type("Res_Detail_Edt1", "410101198001010038");
        area(device, 1);
        device.type("Res_Detail_Edt2", "b6789");
        device.tap("Res_Btn");
        // Area 1 gives prefix 豫B, and b6789 becomes BB6789 after it.
        assertTrue(text("message").contains("车 牌 号：豫BB6789"));
        device.button(1);
        // This notice differs from the user-centre one, which asks the driver to log out first.
        assertTrue(device.until(() -> device.screen().contains("审核信息已提交，请重新登陆！"), 5000));
        device.button(1);
        assertTrue(device.screen(), at(device, LoginNewActivity.class));
    }

    @Test
    public void passwordResetFromUserCentreNeedsTheIdCard() {
        login();
        device.tap("Main_DriverPic");
        device.tap("riv_password");
        assertEquals("13800000001", text("Find_Info_PhoneNum"));
        device.type("Find_Info_Code", sms(this, "Find_Info_GetCode", "13800000001"));
        device.type("Find_Info_NewPW", "654321");
        device.type("Find_Info_reNewPW", "654321");
        // From the user centre, the reset also needs an id number, which the login-screen reset
        // does not ask for.
        tapAndExpect("Find_Btn", "请输入正确的身份证号！");
        device.type("Find_Info_ID", "410101198001010099");
        // The id number must match the one stored for the driver, which ends 0011 in the form fill
        // of AccountJobsTest.
        tapAndExpect("Find_Btn", "修改密码失败：身份证号不符");
        device.type("Find_Info_ID", "410101198001010011");
        device.tap("Find_Btn");
        assertTrue(device.until(() -> toast().startsWith("修改密码成功"), 5000));
        // On success this path stays in the user centre instead of going to the login screen.
        assertTrue(device.screen(), device.screen().contains("用户中心"));
    }

    @Test
    public void phoneChangeCarriesTheImagesOverThoseLeftUnderTheNewNumber() {
        // Builds two users with no UI: before owns images under the new number with an older
        // picture time, and driver has the newer time.
        UserInfo driver = new UserInfo();
        driver.setPhone("13800000001");
        driver.setPicTime("2024-05-01 08:00:00");
        UserInfo before = new UserInfo(); // who had the new number on this phone before
        before.setPhone("13900000009");
        before.setPicTime("2020-01-01 08:00:00");
        Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        String[] tables = {StaticData.DATA_DRIVER_PIC_TABLE, StaticData.DATA_PAY_IMG_TABLE};
        for (String t : tables) {
            // Each table gets one image row for each phone, so the move meets existing rows under
            // the new number.
            SqliteUtils.saveImageData(device.app, t, before, StaticData.DRIVER_PIC, image);
            SqliteUtils.saveImageData(device.app, t, driver, StaticData.DRIVER_PIC, image);
        }
        assertTrue(SqliteUtils.changeSQLiteUserPhone(device.app, driver, "13900000009"));
        // Reading under the new number returns the driver's newer time in both tables, so the
        // moved rows replace the ones left there.
        for (String t : tables)
            assertEquals(t, "2024-05-01 08:00:00", SqliteUtils.readImageData(device.app, t, before, StaticData.DRIVER_PIC).getImgTime());
    }

    @Test
    public void phoneChangeRefusesWrongCodeAndTheSameNumber() {
        login();
        device.tap("Main_DriverPic");
        device.tap("riv_changephone");
        // A made-up code with no code request fails verification on the old-number step.
        device.type("et_old_phone_code", "000000");
        tapAndExpect("btn_bottom", "验证失败！验证码错误");
        device.type("et_old_phone_code", sms(this, "btn_old_phone", "13800000001"));
        device.tap("btn_bottom");
        // The new number equals the old one, so the step is refused before any check of the code.
        device.type("et_new_phone", "13800000001");
        device.type("et_new_phone_code", "123456");
        tapAndExpect("btn_bottom", "旧手机号与新手机号相同，请重新输入新手机号！");
    }

    @Test
    public void phoneChangeButtonsComeBackAfterANetworkErrorAndAfterBack() throws Exception {
        login();
        device.tap("Main_DriverPic");
        device.tap("riv_changephone");
        device.type("et_old_phone_code", "123456");
        // The submission inside away must produce some new toast within 5000 ms; afterwards the
        // busy text is gone and both buttons are clickable again.
        away(() -> {
            Toast before = ShadowToast.getLatestToast();
            device.tap("btn_bottom");
            assertTrue(device.until(() -> ShadowToast.getLatestToast() != before, 5000));
        });
        assertFalse(device.screen(), device.screen().contains("正在提交中，请稍候..."));
        assertTrue(device.find("btn_old_phone").isClickable() && device.find("btn_bottom").isClickable());
        device.type("et_old_phone_code", sms(this, "btn_old_phone", "13800000001"));
        device.tap("btn_bottom");
        device.type("et_new_phone", "13700000009");
        sms(this, "btn_new_phone", "13700000009");
        // Back from the new-number step, then 1500 ms of device time: the old-number button reads
        // 重新获取 and, after moving forward again, the new-number button reads 重新获取 and is clickable.
        device.back();
        device.run(1500);
        assertEquals("重新获取", text("btn_old_phone"));
        device.tap("btn_bottom");
        assertEquals("重新获取", text("btn_new_phone"));
        assertTrue(device.find("btn_new_phone").isClickable());
    }

    @Test
    public void registrationOpenedWithoutAUserAsksForTheArea() {
        // Opened directly rather than from the login screen, the form has no area chosen and
        // refuses to submit until one is picked.
        device.open("RegisterActivity");
        device.type("Res_Info_PhoneText", "13700000003");
        device.type("Res_Info_CodeText", sms(this, "Res_Info_CodeBt", "13700000003"));
        device.tap("Res_Btn");
        device.type("Res_Password_Edt1", "abc123");
        device.type("Res_Password_Edt2", "abc123");
        device.tap("Res_Btn");
        device.type("Res_Detail_Name", "王师傅");
        device.type("Res_Detail_Edt1", "41010119800101002x");
        device.type("Res_Detail_Edt2", "a1234");
        tapAndExpect("Res_Btn", "请选择所在地");
        area(device, 2);
        device.tap("Res_Btn");
        // With area 2 picked, the confirmation shows the same plate 豫CA1234 as the register
        // helper.
        assertTrue(device.screen(), text("message").contains("车 牌 号：豫CA1234"));
    }
}
