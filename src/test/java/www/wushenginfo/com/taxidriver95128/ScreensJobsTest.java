/*
 * Walks the driver app's secondary screens end to end against the stub server, covering history,
 * credit, one-card bills, offline maps, the live map, settings, the user centre, the pay image and
 * the web map. Each test starts from a logged-in home screen through ScreensTest's home or loginAs
 * and drives views by id or text. It then checks the rendered screen text, or the objects behind
 * it: views found by id, fields read by reflection, the local database or the server's HTTP side.
 * Orders for the history are made over the dispatch socket before login, so the screen finds them
 * on its first load.
 */
package www.wushenginfo.com.taxidriver95128;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import www.wushenginfo.com.taxidriver95128.DataProcess.UserInfoData;
import www.wushenginfo.com.taxidriver95128.activity.AboutActivity;
import www.wushenginfo.com.taxidriver95128.activity.ChangePhoneActivity;
import www.wushenginfo.com.taxidriver95128.activity.CreditActivity;
import www.wushenginfo.com.taxidriver95128.activity.LoginNewActivity;
import www.wushenginfo.com.taxidriver95128.activity.MapActivity;
import www.wushenginfo.com.taxidriver95128.activity.OneCardActivity;
import www.wushenginfo.com.taxidriver95128.activity.OrderDetailActivity;
import www.wushenginfo.com.taxidriver95128.activity.PassWordActivity;
import www.wushenginfo.com.taxidriver95128.activity.RegisterActivity;
import www.wushenginfo.com.taxidriver95128.activity.SetPayImgActivity;
import www.wushenginfo.com.taxidriver95128.activity.UserCenterActivity;
import www.wushenginfo.com.taxidriver95128.activity.WebViewActivity;
import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.SqliteUtils;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;

/** Jobs 29-38: history, credit, one-card bills, offline maps, live map, settings, user centre, pay QR, web map. */
public class ScreensJobsTest extends ScreensTest {

    @Test
    public void historyShowsTakenOrderAndItsTimeline() throws Exception {
        // One order is taken through the terminal protocol before login, so the history has one
        // completed row.
        takeOrders(server, 1);
        home();
        device.tap("lv_tab1_orderCnt");
        device.find("His_ID");
        String s = device.screen();
        // The test expects the server's first order id, 10001, and the footer that marks the list
        // as fully loaded.
        assertTrue(s, s.contains("His_ID: 10001") && s.contains("His_Status: 司机完成") && s.contains("His_Address: 郑州站")
                && s.contains("His_End_Address: 二七广场") && s.contains("已加载全部"));
        device.item("His_list", 1);
        OrderDetailActivity detail = device.activity(OrderDetailActivity.class);
        assertNotNull(device.screen(), detail);
        assertTrue(device.screen(), device.screen().contains("order_name: 李女士"));
        // The detail timeline lists four steps, newest first: finished by the driver, passenger
        // aboard, requested time, created.
        ListAdapter timeline = ((ListView) detail.findViewById(R.id.lv_order_status)).getAdapter();
        assertEquals(4, timeline.getCount());
        String[] steps = {"订单由司机完成", "乘客已上车", "乘客要车时间", "订单创建"};
        // The items are compared by their describe field, not by screen text.
        for (int k = 0; k < 4; k++) assertEquals(steps[k], ((CommonUtils.TimeDotInfo) timeline.getItem(k)).describe);
    }

    @Test
    public void creditShowsScoreListAppealAndPraise() {
        home();
        device.tap("Main_DriverPic");
        device.tap("riv_credit");
        device.find("申诉不通过");
        CreditActivity credit = device.activity(CreditActivity.class);
        // The first credit bar's curValues, read by reflection, must be 65.
        assertEquals(65f, (float) ReflectionHelpers.getField(credit.findViewById(R.id.credit_bar_1), "curValues"), 0);
        assertTrue(device.screen(), device.screen().contains("score: -5分"));
        device.scroll("lv_credit");
        // Scrolling loads the rest of the credit list, down to the all-loaded footer.
        assertTrue(device.screen(), device.screen().contains("score: +2分") && device.screen().contains("已加载全部"));
        device.tap("申诉");
        device.type("请输入内容", "乘客没有绕路");
        device.button(1);
        device.find("您的申诉已提交，请等候处理！");
        device.button(1);
        // title_more switches to the appeal list, where the appeal just sent must show as under
        // review.
        device.tap("title_more");
        assertTrue(device.screen(), device.until(() -> device.screen().contains("申诉审核中"), 5000));
        device.tap("tv_kuakua");
        assertTrue(device.screen(), device.until(() -> device.screen().contains("credit_rank: 1"), 5000));
        // Praise raises the rank to 1 and sets the other bar's curValues to 3.
        assertEquals(3f, (float) ReflectionHelpers.getField(credit.findViewById(R.id.credit_bar), "curValues"), 0);
    }

    @Test
    public void oneCardBillsByDatesTypeAndPages() {
        home();
        device.tap("Main_DriverPic");
        device.tap("riv_lct");
        assertNotNull(device.activity(OneCardActivity.class));
        // Before any search the bill list is empty.
        device.find("暂无数据");
        dates("2024-05-01", "2024-05-01");
        device.tap("btn_search");
        device.find("交易卡号：310000001001");
        // One day's bills fill a first page of 10 rows, with a sum of 243.00.
        assertEquals("243.00", total());
        assertEquals(10, rows("lv_lct"));
        device.scroll("lv_lct");
        device.tap("加载更多");
        // Loading more adds the two remaining rows, 12 in all.
        assertTrue(device.until(() -> rows("lv_lct") == 12, 5000));
        device.scroll("lv_lct");
        device.find("已加载全部");
        device.tap("search_type");
        // The type popup switches to the second radio button; the two-day search that follows
        // finds one settlement row of 180.00.
        device.tap("radioButton2");
        device.tap("Popup_Btn_OK");
        dates("2024-05-01", "2024-05-02");
        device.tap("btn_search");
        device.find("划帐说明：4月结算");
        assertEquals(1, rows("lv_lct"));
        assertEquals("180.00", total());
    }

    @Test
    public void offlineMapDownloadsPausesUpdatesAndDeletes() {
        home();
        settings();
        device.tap("btn_offlinemap");
        device.find("新乡市");
        // Four cities are listed. Item 3 is then tapped three times: to start, to pause and to
        // resume.
        assertEquals(4, rows("id_offline_map_lv"));
        device.item("id_offline_map_lv", 3);
        assertTrue(device.screen(), device.screen().contains("等待下载"));
        device.fastForward(600);
        // After 600 ms the download shows 24%.
        assertTrue(device.screen(), device.screen().contains("24%下载中..."));
        device.item("id_offline_map_lv", 3);
        device.fastForward(2000);
        // While paused, 2 s pass and progress stays at 24%.
        assertTrue(device.screen(), device.screen().contains("24% 已暂停"));
        device.item("id_offline_map_lv", 3);
        device.fastForward(3000);
        assertTrue(device.screen(), device.screen().contains("已下载"));
        // Update runs the download again from 24% until it is finished.
        device.tap("btn_update");
        device.fastForward(600);
        assertTrue(device.screen(), device.screen().contains("24%下载中..."));
        device.fastForward(3000);
        assertTrue(device.screen(), device.screen().contains("已下载"));
        device.tap("btn_delete");
        // After deleting, the city is still listed but no longer downloaded.
        assertTrue(device.screen(), !device.screen().contains("已下载") && device.screen().contains("新乡市"));
    }

    @Test
    public void liveMapShowsPositionFollowsAndTraffic() {
        home();
        device.open("MapActivity");
        MapActivity map = device.activity(MapActivity.class);
        BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        // Waits for the first location fix. Its latitude must be within 0.01 of 34.7466, the same
        // point the map centres on.
        assertTrue(device.until(() -> baidu.getLocationData() != null, 5000));
        assertEquals(34.7466, baidu.getLocationData().latitude, 0.01);
        assertNotNull(baidu.getLocationConfigeration().customMarker);
        assertEquals(34.7466, baidu.getMapStatus().target.latitude, 0.01);
        device.tap("Map_CurLoca");
        // Each tap on Map_CurLoca switches the location mode: first to FOLLOWING, then back to
        // NORMAL.
        assertEquals(LocationMode.FOLLOWING, baidu.getLocationConfigeration().locationMode);
        device.tap("Map_CurLoca");
        assertEquals(LocationMode.NORMAL, baidu.getLocationConfigeration().locationMode);
        assertTrue(baidu.isTrafficEnabled()); // on as the map opens: the first tap turns it off
        device.tap("Map_iv_roadCondition");
        assertFalse(baidu.isTrafficEnabled());
        device.tap("Map_iv_roadCondition");
        assertTrue(baidu.isTrafficEnabled());
    }

    @Test
    public void orderSettingsAreKept() {
        home();
        settings();
        device.tap("btn_order_setting");
        device.tap("btn_set_type");
        device.item("select_dialog_listview", 2);
        device.tap("btn_set_range");
        // Item 2 of the type list is all orders and item 1 of the range list is 2 km. They are
        // stored as acceptOrderType 2 and acceptOrderRange 1.
        device.item("select_dialog_listview", 1);
        device.back();
        // The settings screen is reopened, so what it shows comes from the stored values.
        device.tap("btn_order_setting");
        String s = device.screen();
        assertTrue(s, s.contains("tv_res_type: 接全部订单") && s.contains("tv_res_range: 半径2公里"));
        UserInfo kept = UserInfoData.getUserInfo(device.app);
        assertEquals(2, kept.getAcceptOrderType());
        assertEquals(1, kept.getAcceptOrderRange());
    }

    @Test
    public void settingsAboutUpdateAndLogout() {
        home();
        settings();
        device.tap("btn_about_me");
        assertNotNull(device.activity(AboutActivity.class));
        assertEquals("版本 3.0.0 (32)", text("tv_app_version"));
        device.back();
        device.tap("btn_check_update");
        device.find("当前版本号：3.0.0 已是最新版本！");
        device.button(1);
        // With the server offering build 33, above the app's 32, the second check shows the
        // upgrade dialog; button(2) turns it down.
        server.command("version 33");
        device.tap("btn_check_update");
        device.find("版本升级");
        device.button(2);
        device.tap("btn_logout");
        device.find("是否需要退出当前帐号？");
        device.button(1);
        // Confirming logout must bring back the login screen within 5 s.
        assertTrue(device.screen(), device.until(() -> device.activity() instanceof LoginNewActivity, 5000));
    }

    @Test
    public void userCenterHeadImageIsCroppedKeptAndUploaded() throws Exception {
        // Uses 13800000003 because the home driver gets no picker, as
        // headImageIsNotPickedInZhengzhou shows.
        loginAs("13800000003");
        device.tap("Main_DriverPic");
        device.tap("iv_driverpic");
        assertEquals(Intent.ACTION_PICK, device.external.getAction());
        File picked = png(300);
        device.pick(picked);
        assertEquals("com.android.camera.action.CROP", device.external.getAction());
        // The first pick answers the gallery; the app then asks to crop that same file.
        assertEquals(Uri.fromFile(picked), device.external.getData());
        // The second pick answers the crop request.
        device.pick(picked);
        byte[][] uploaded = new byte[1][];
        // The one-element array lets the lambda keep the downloaded bytes. http returns null until
        // the server answers 200, so the wait ends once the image has been uploaded.
        assertTrue(device.until(() -> (uploaded[0] = http("/Image/HeadImageServer?usertype=1&userphone=13800000003")) != null, 5000));
        assertTrue(uploaded[0].length > 0);
        UserInfo me = new UserInfo();
        me.setPhone("13800000003");
        // The picture is also stored in the local database under the driver's phone.
        assertNotNull(SqliteUtils.readImageData(device.app, "DriverPic", me, "image_pic").getImg());
    }

    @Test
    public void userCenterRowsOpenTheirScreens() {
        home();
        device.tap("Main_DriverPic");
        String[] rows = {"riv_password", "riv_info", "riv_changephone", "riv_credit", "riv_setpay", "riv_lct"};
        Class<?>[] screens = {PassWordActivity.class, RegisterActivity.class, ChangePhoneActivity.class, CreditActivity.class,
                SetPayImgActivity.class, OneCardActivity.class};
        for (int k = 0; k < rows.length; k++) {
            device.tap(rows[k]);
            // Each row must open its own screen, and back must return to the user centre before
            // the next row is tapped.
            assertEquals(device.screen(), screens[k], device.activity().getClass());
            device.back();
            assertNotNull(device.activity(UserCenterActivity.class));
        }
    }

    @Test
    public void payImageIsChosenKeptAndShownWhenCollecting() throws Exception {
        home();
        device.tap("btn_light");
        assertEquals("未设置收款二维码", text("tv_payimg_state"));
        device.tap("btn_select_payimg");
        device.pick(png(400));
        assertEquals("当前收款二维码", text("tv_payimg_state"));
        device.back();
        device.tap("btn_light");
        // Reopening the screen shows that the chosen image was kept.
        assertEquals("当前收款二维码", text("tv_payimg_state"));
        device.back();
        // collectFare runs a whole order, ending at the fare entry, so that the pay dialog
        // appears.
        collectFare("25");
        device.find("应付金额：25元");
        // The QR image is the first child of the custom frame of the dialog held in
        // CommonUtils.showPayImgDialog.
        ImageView qr = (ImageView) ((ViewGroup) CommonUtils.showPayImgDialog.findViewById(android.R.id.custom)).getChildAt(0);
        assertNotNull(qr.getDrawable());
    }

    @Test
    public void webMapPageOpens() {
        home();
        device.tap("btn_map");
        WebViewActivity web = device.activity(WebViewActivity.class);
        assertNotNull(device.screen(), web);
        // The WebView's last loaded URL must be the map page.
        assertEquals("http://loginweb.cabservice.example/mapzz.jsp", shadowOf((WebView) web.findViewById(R.id.Home_webview)).getLastLoadedUrl());
    }
}
