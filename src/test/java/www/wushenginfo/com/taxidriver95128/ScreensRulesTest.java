/*
 * Checks the rules and failure paths behind the screens of ScreensJobsTest. It covers history
 * paging, refresh and retry, credit load failure, appeal checks, paused offline downloads, head
 * image and pay image edge cases, and the range offered when going on duty. Steps inside away are
 * expected to fail to load, so each such test checks how the screen reports the failure or offers
 * a retry, and some then recover afterwards.
 */
package www.wushenginfo.com.taxidriver95128;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import www.wushenginfo.com.taxidriver95128.activity.CreditActivity;
import www.wushenginfo.com.taxidriver95128.activity.WebViewActivity;
import www.wushenginfo.com.taxidriver95128.utils.Entity.CallOrderCalss;

/** The rules and error paths that the screens of jobs 29-38 rest on. */
public class ScreensRulesTest extends ScreensTest {

    @Test
    public void historyPagesByTenAndRefreshReloadsTheFirstPage() throws Exception {
        // Eleven orders make one full page of 10 and a second page of 1.
        takeOrders(server, 11);
        home();
        device.tap("lv_tab1_orderCnt");
        device.find("His_ID");
        assertEquals(10, rows("His_list"));
        device.scroll("His_list");
        device.tap("加载更多");
        assertTrue(device.until(() -> rows("His_list") == 11, 5000));
        device.scroll("His_list");
        device.find("已加载全部");
        takeOrders(server, 1);
        device.pull("His_list");
        ListView list = (ListView) device.find("His_list");
        // After one more order, a pull refresh reloads only the first page. The newest order is
        // the twelfth, 10001 + 11 = 10012, and must sit at list position 1, with the list back to
        // 10 rows.
        assertTrue(device.until(() -> ((CallOrderCalss) list.getItemAtPosition(1)).id == 10012, 5000));
        assertEquals(10, rows("His_list"));
    }

    @Test
    public void failedLoadMoreOfHistoryCanBeTriedAgain() throws Exception {
        takeOrders(server, 11);
        home();
        device.tap("lv_tab1_orderCnt");
        device.find("His_ID");
        device.scroll("His_list");
        away(() -> {
            device.tap("加载更多");
            // The failed load must leave the load-more footer in place, ready to be tapped again.
            assertTrue(device.screen(), device.until(() -> device.look("加载更多") != null, 5000));
        });
        takeOrders(server, 11);
        device.tap("加载更多");
        // Once more orders are taken, the retry loads the eleventh row.
        assertTrue(device.until(() -> rows("His_list") == 11, 5000));
    }

    @Test
    public void creditListThatFailsToLoadSaysSo() throws Exception {
        home();
        device.tap("Main_DriverPic");
        // The latest toast is kept, so the wait can tell a new one, the failure notice, from it by
        // identity.
        Toast before = ShadowToast.getLatestToast();
        away(() -> {
            device.tap("riv_credit");
            assertTrue(device.until(() -> ShadowToast.getLatestToast() != before, 5000));
        });
        // The credit screen stays open after the failed load.
        assertNotNull(device.activity(CreditActivity.class));
    }

    @Test
    public void webMapPageStaysWhenAVolumeKeyIsPressed() {
        home();
        device.tap("btn_map");
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            device.activity().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_VOLUME_DOWN));
        device.settle();
        assertNotNull(device.screen(), device.activity(WebViewActivity.class));
    }

    @Test
    public void emptyHistoryOffersRetry() throws Exception {
        home();
        device.tap("lv_tab1_orderCnt");
        device.find("暂无订单，点击刷新");
        takeOrders(server, 1);
        // The empty-list text itself is the retry: tapping it after an order exists loads the
        // completed row.
        device.tap("暂无订单，点击刷新");
        device.find("司机完成");
    }

    @Test
    public void appealNeedsReasonAndDecidedAppealShowsIt() {
        home();
        device.tap("Main_DriverPic");
        device.tap("riv_credit");
        device.tap("申诉");
        device.button(1);
        // Confirming an appeal with no text is refused with a toast.
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
        device.tap("title_more");
        device.run(500);
        // In the appeal list, an undecided row shows only the appeal label, followed by a line
        // break.
        assertTrue(device.screen(), device.screen().contains("complain: 申诉\n"));
        device.tap("申诉不通过");
        // A refused appeal opens to show its reason.
        device.find("申诉理由：乘客联系不上");
    }

    @Test
    public void partlyDownloadedMapIsShownPausedAndResumes() {
        home();
        device.tap("btn_offlinemap");
        device.item("id_offline_map_lv", 3);
        // 1.1 s of download reaches 48%, and leaving the screen pauses it.
        device.fastForward(1100);
        device.back();
        device.tap("btn_offlinemap");
        assertTrue(device.screen(), device.screen().contains("48% 已暂停"));
        device.fastForward(2000);
        // After reopening, it shows 48% paused and stays there for 2 s until it is tapped.
        assertTrue(device.screen(), device.screen().contains("48% 已暂停"));
        device.item("id_offline_map_lv", 3);
        device.fastForward(3000);
        assertTrue(device.screen(), device.screen().contains("已下载"));
        device.tap("btn_delete");
    }

    @Test
    public void headImageIsNotPickedInZhengzhou() {
        home();
        device.tap("Main_DriverPic");
        device.tap("iv_driverpic");
        // For the home driver the head image tap sends out no intent, so external stays null.
        assertNull(device.external);
    }

    @Test
    public void cancelledPickCropsNothing() {
        loginAs("13800000003");
        device.tap("Main_DriverPic");
        device.tap("iv_driverpic");
        Intent pick = device.external;
        shadowOf(device.activity()).receiveResult(pick, Activity.RESULT_CANCELED, null);
        device.settle();
        // A cancelled gallery result must not start a crop: the last outgoing intent is still the
        // pick.
        assertEquals(pick, device.external);
    }

    @Test
    public void unreadablePayImageIsRefusedAndNoneIsShownWhenCollecting() {
        home();
        device.tap("btn_light");
        device.tap("btn_select_payimg");
        // A file at a path that does not exist cannot be read as an image.
        device.pick(new File("/nonexistent/pay.png"));
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
        assertEquals("未设置收款二维码", text("tv_payimg_state"));
        device.back();
        collectFare("25");
        device.run(500);
        // With no pay image set, neither the amount nor the order number is shown after the fare
        // is entered.
        assertTrue(device.screen(), !device.screen().contains("应付金额") && !device.screen().contains("订单号："));
    }

    @Test
    public void chosenRangeIsOfferedWhenGoingOnDuty() {
        home();
        settings();
        device.tap("btn_order_setting");
        device.tap("btn_set_range");
        device.item("select_dialog_listview", 2);
        device.back();
        device.back();
        device.tap("btn_signon");
        // Range item 2, chosen in settings, is the checked item in the range list when going on
        // duty.
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }
}
