/*
 * Shows dialogs that report their outcome as Messages rather than return values. Most take a
 * Handler and a what code, and their listeners post through send, with any result in the Bundle
 * under a fixed key such as msg, Reason, ID, result, TYPE, or RESULT and VALUE; the caller's
 * handleMessage does the follow-up work. The three static dialog fields let other code reach the
 * cancel, amount and pay image dialogs after they open. getBmpFromServer reports the same way from
 * its own thread. The time helpers turn strings into milliseconds through
 * ConvertUtils.strTime2Long and treat a non-positive value as unusable.
 */
package www.wushenginfo.com.taxidriver95128.utils.Common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.Views.RunProgressDialog;
import www.wushenginfo.com.taxidriver95128.utils.Entity.CallOrderCalss;
import www.wushenginfo.com.taxidriver95128.utils.Entity.City;
import www.wushenginfo.com.taxidriver95128.utils.Entity.HeadImageInfo;
import www.wushenginfo.com.taxidriver95128.utils.Entity.Province;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;

/**
 * Static helpers shared by the screens: debug log, dialogs that report back through a Handler,
 * time differences, address splitting and small view helpers.
 */
public class CommonUtils {
    private static final String TAG = "CommonUtils";
    /**
     * False by default, so debug() logs nothing until setDebugEn(true) is called. The flag is
     * static and applies to every caller.
     */
    private static boolean debugEn = false;

    //收款、收款二维码和取消订单对话框，订单状态改变时由MenuActivity关闭
    public static AlertDialog cancelOrderDialog;
    /**
     * Like cancelOrderDialog, each field holds only the most recent dialog of its kind, and a new
     * call replaces the reference. showPayImgDialog changes only when a pay image is actually
     * stored.
     */
    public static AlertDialog cashBookDialog;
    public static AlertDialog showPayImgDialog;

    public static void setDebugEn(boolean en) {
        debugEn = en;
    }

    public static void debug(String tag, String msg) {
        if (debugEn) {
            Log.i(tag, msg);
        }
    }

    //向handler发送消息，handler为空时不发送
    private static void send(Handler handler, int what, Bundle bundle) {
        // A null handler lets every dialog here be used without a reply; the message is simply not
        // sent.
        if (handler == null) return;
        Message msg = handler.obtainMessage(what);
        // The bundle is attached only when one is given, so a receiver must allow getData() to be
        // empty.
        if (bundle != null) msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private static DialogInterface.OnClickListener sender(final Handler handler, final int what, final Bundle bundle) {
        // The captured handler, what and bundle are fixed when the listener is built. The dialog
        // still closes after the click, because builder buttons dismiss it.
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                send(handler, what, bundle);
            }
        };
    }

    /**
     * style 0 只有确定，1 确定/取消，2 显示extra网址的二维码；确定时向handler发送okWhat
     */
    public static void MsgShow(Context context, Handler handler, String title, int okWhat, String text,
                               int style, String extra, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(cancelable)
                .setPositiveButton("确定", sender(handler, okWhat, null));
        // YESNO adds a Cancel button with no listener, which only closes the dialog. SHOW_QR puts
        // a 400×400 QR code of extra under the text. Any other style keeps just the OK button.
        if (style == StaticData.POPUP_STYLE.YESNO) {
            builder.setNegativeButton("取消", null);
        } else if (style == StaticData.POPUP_STYLE.SHOW_QR) {
            ImageView iv = new ImageView(context);
            // createQRImage returns null when encoding fails, which leaves an empty ImageView in
            // the dialog.
            iv.setImageBitmap(createQRImage(extra, 400));
            builder.setView(iv);
        }
        builder.show();
    }

    /**
     * 两个按钮的提示框，按下后分别发送okWhat、cancelWhat，消息带上bundle
     */
    public static void MsgShow(Context context, Handler handler, String title, String text, int okWhat, String okText,
                               int cancelWhat, String cancelText, Bundle bundle, boolean cancelable) {
        // Both buttons pass the same bundle, so the receiver can tell the choice apart only by
        // what.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(cancelable)
                .setPositiveButton(okText, sender(handler, okWhat, bundle))
                .setNegativeButton(cancelText, sender(handler, cancelWhat, bundle))
                .show();
    }

    public static void NoticeMsgShow(Context context, String title, String text, boolean cancelable) {
        // Nothing is reported back: the button has no listener, and there is no handler parameter.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(cancelable)
                .setPositiveButton("知道了", null)
                .show();
    }

    /**
     * 文字输入框，提交时把内容放在bundle的"msg"中发送what
     */
    public static void FeedbackScanShow(final Context context, String title, final Handler handler, final int what, final Bundle bundle) {
        final EditText et = new EditText(context);
        et.setHint("请输入内容");
        et.setMinLines(3);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(et)
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builder buttons close the dialog after this listener returns. Blank
                        // input therefore only shows the toast and sends nothing, and the dialog
                        // must be opened again.
                        String text = et.getText().toString().trim();
                        if (text.equals("")) {
                            Toast.makeText(context, "内容不能为空！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Writes into the caller's bundle, which must not be null, even though
                        // send itself accepts a null handler.
                        bundle.putString("msg", text);
                        send(handler, what, bundle);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 司机取消订单：选择原因并可补充说明，发送"Reason"(原因序号)和"Description"
     */
    public static void cancelOrderShow(Context context, final Handler handler, final int what) {
        final String[] reasons = {"乘客未到上车地点", "联系不上乘客", "乘客要求取消", "车辆故障", "其他原因"};
        // A one-element array lets the anonymous listener change the selection while the variable
        // stays final. It starts at 0 to match the item checked when the dialog opens.
        final int[] sel = {0};
        final EditText et = new EditText(context);
        et.setHint("补充说明(选填)");
        // create() comes before show(), so the static field already holds the dialog while it is
        // on screen.
        cancelOrderDialog = new AlertDialog.Builder(context)
                .setTitle("取消订单")
                .setSingleChoiceItems(reasons, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sel[0] = which;
                    }
                })
                .setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = et.getText().toString().trim();
                        Bundle bundle = new Bundle();
                        bundle.putInt("Reason", sel[0]);
                        // A blank note falls back to the reason text. For example, picking index 3
                        // with nothing typed sends Reason 3 and Description reasons[3].
                        bundle.putString("Description", text.equals("") ? reasons[sel[0]] : text);
                        send(handler, what, bundle);
                    }
                })
                .setNegativeButton("返回", null)
                .create();
        cancelOrderDialog.show();
    }

    /**
     * 收款：输入金额后发送"ID"和"result"(金额)，再显示司机的收款二维码
     */
    public static void showGetPayWindow(final Context context, final String phone, final Handler handler, final int what,
                                        CallOrderCalss order, boolean cancelable) {
        final int id = order.id;
        final EditText et = new EditText(context);
        // The number type plus the decimal flag lets the keyboard enter a point, as in 12.5.
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        et.setHint("请输入收款金额(元)");
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("收  款")
                .setMessage("订单号：" + id)
                .setView(et)
                .setCancelable(cancelable)
                .setPositiveButton("确定", null)
                .create();
        cashBookDialog = dialog;
        // getButton returns the positive button only after the dialog has been shown, so show()
        // must come first. The listener set below then replaces the button's default click
        // handling.
        dialog.show();
        //金额不正确时不关闭对话框
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = et.getText().toString().trim();
                try {
                    // Used only as a check: empty text or a lone point throws here. A valid string
                    // such as 12.50 is sent exactly as typed, not as the parsed number.
                    Double.valueOf(money);
                } catch (NumberFormatException e) {
                    Toast.makeText(context, "请输入正确的金额！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is dismissed before the message is posted and the QR dialog opens, so
                // the amount dialog is never left under the pay image.
                dialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putInt("ID", id);
                bundle.putString("result", money);
                send(handler, what, bundle);
                showPayImg(context, phone, money);
            }
        });
    }

    //显示表PayIMG中保存的收款二维码，未设置时不显示
    private static void showPayImg(Context context, String phone, String money) {
        // readImageData takes a UserInfo, so a fresh one is built here with only the phone from
        // the argument set.
        UserInfo user = new UserInfo();
        user.setPhone(phone);
        HeadImageInfo hii = SqliteUtils.readImageData(context, StaticData.DATA_PAY_IMG_TABLE, user, StaticData.DRIVER_PIC);
        // No stored image means no pay dialog. The amount message has already been sent by this
        // point.
        if (hii.getImg() == null) return;
        ImageView iv = new ImageView(context);
        iv.setImageBitmap(hii.getImg());
        showPayImgDialog = new AlertDialog.Builder(context)
                .setTitle("扫码支付")
                .setMessage("应付金额：" + money + "元")
                .setView(iv)
                .setPositiveButton("完成", null)
                .create();
        showPayImgDialog.show();
    }

    public static void popupShowBookOrder(Context context, CallOrderCalss order, Handler handler, int what) {
        // Only the start button reports back, with what and no bundle; the back button just closes
        // the dialog.
        new AlertDialog.Builder(context)
                .setTitle("预约订单")
                .setMessage("订单号：" + order.id + "\n要车时间：" + order.bookTime + "\n上车地点：" + order.address
                        + "\n目 的 地：" + order.desAddress + "\n乘客电话：" + order.phoneNum)
                .setPositiveButton("开始执行", sender(handler, what, null))
                .setNegativeButton("返回", null)
                .show();
    }

    /**
     * 先选省份再选城市，发送"result" = {省份, 城市}
     */
    public static void popupSelectCity(final Context context, final ArrayList<Province> provinces, final Handler handler, final int what) {
        // Names are built in list order, so the index tapped in the first dialog points straight
        // back into provinces.
        String[] names = new String[provinces.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = provinces.get(i).getName();
        }
        new AlertDialog.Builder(context)
                .setTitle("选择省份")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String province = provinces.get(which).getName();
                        List<City> list = provinces.get(which).getCitys();
                        final String[] citys = new String[list.size()];
                        for (int i = 0; i < citys.length; i++) {
                            citys[i] = list.get(i).getName();
                        }
                        // The city list opens as a second dialog after the province list has
                        // closed. A province with no cities gives an empty list, and then nothing
                        // is sent.
                        new AlertDialog.Builder(context)
                                .setTitle(province)
                                .setItems(citys, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Bundle bundle = new Bundle();
                                        // For example, tapping the second city of the first
                                        // province sends {name of provinces[0], citys[1]}.
                                        bundle.putStringArray("result", new String[]{province, citys[which]});
                                        send(handler, what, bundle);
                                    }
                                })
                                .show();
                    }
                })
                .show();
    }

    /**
     * 单选列表，选中后发送"TYPE" = 选中序号
     */
    public static void selectAcceptOrderRange(Context context, String title, String[] items, int current,
                                              final Handler handler, final int what) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Single-choice rows do not close the dialog on their own, so it is
                        // dismissed here and the first tap is final. current marks the preselected
                        // row, and -1 leaves none checked.
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putInt("TYPE", which);
                        send(handler, what, bundle);
                    }
                })
                .show();
    }

    public static void checkGPSWifiEnable(AlertDialog dialog, String title, String msg, String okText, View.OnClickListener okListener,
                                          String cancelText, View.OnClickListener cancelListener) {
        // Fills a dialog that already exists with its own layout. Plain Buttons do not dismiss the
        // dialog, so okListener and cancelListener must close it themselves.
        Context context = dialog.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(30, 30, 30, 10);
        TextView tv = new TextView(context);
        tv.setText(msg);
        root.addView(tv);
        LinearLayout btns = new LinearLayout(context);
        Button ok = new Button(context);
        ok.setText(okText);
        ok.setOnClickListener(okListener);
        Button cancel = new Button(context);
        cancel.setText(cancelText);
        cancel.setOnClickListener(cancelListener);
        // Zero width with weight 1 gives each button half the row. Cancel is added first, so it
        // sits on the left.
        btns.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        btns.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(btns);
        dialog.setTitle(title);
        dialog.setView(root);
        dialog.show();
    }

    public static void registerHelpShow(Activity activity) {
        // Joins three help string resources into one message, with a blank line between parts.
        new AlertDialog.Builder(activity)
                .setTitle("注册帮助")
                .setMessage("1.验证手机：" + activity.getString(R.string.help_checkPhone)
                        + "\n\n2.设置密码：" + activity.getString(R.string.help_setPassword)
                        + "\n\n3.完善信息：" + activity.getString(R.string.help_checkInfo))
                .setPositiveButton("知道了", null)
                .show();
    }

    public static void startProgressDialog(Activity activity, RunProgressDialog dialog, String text) {
        // A null dialog is ignored. The text is still set while the activity is finishing, but
        // show() is skipped so nothing is attached to a closing window.
        if (dialog == null) return;
        dialog.setContent(text);
        if (!activity.isFinishing()) dialog.show();
    }

    public static void stopProgressDialog(Activity activity, RunProgressDialog dialog) {
        // Dismisses only a dialog that is showing, and leaves it alone while the activity is
        // finishing.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) dialog.dismiss();
    }

    /**
     * 下载头像：GET url?userphone=&usertype=，发送"RESULT"(1成功 0失败)和"VALUE"(图片数据)
     */
    public static void getBmpFromServer(Context context, UserInfo userInfo, final Handler handler, final int what,
                                        final String url, final String phone, final String type) {
        // The network work runs on a new thread. Results come back only through the handler,
        // delivered on that handler's own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                int result = 0;
                HttpURLConnection conn = null;
                try {
                    // Phone and type are URL-encoded as UTF-8 and appended to url as the userphone
                    // and usertype query parameters.
                    conn = (HttpURLConnection) new URL(url + "?userphone=" + URLEncoder.encode(phone, "UTF-8")
                            + "&usertype=" + URLEncoder.encode(type, "UTF-8")).openConnection();
                    // Connect and read are each limited to ten seconds. A timeout throws, is
                    // logged, and ends as RESULT 0.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int len;
                        // read returns -1 at end of stream, which stops the loop. Each chunk is
                        // appended to the growing buffer.
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        // An OK reply with an empty body still counts as a failure and carries no
                        // VALUE.
                        if (out.size() > 0) {
                            bundle.putByteArray("VALUE", out.toByteArray());
                            result = 1;
                        }
                    }
                } catch (Exception e) {
                    Log.i(TAG, "download pic err:" + e);
                } finally {
                    if (conn != null) conn.disconnect();
                }
                // Reached after success, after any exception and after a non-200 reply alike. Each
                // call with a handler therefore posts exactly one message, with VALUE present only
                // when RESULT is 1.
                bundle.putInt("RESULT", result);
                send(handler, what, bundle);
            }
        }).start();
    }

    public static boolean isServiceWorked(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list. The match is an exact comparison of the full
        // class name.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) return true;
        }
        return false;
    }

    /**
     * 订单时间(yyyy-MM-dd HH:mm:ss)距现在的毫秒数，已过为负，时间无效为0
     */
    public static long getOrderTimeDiff(String time) {
        long t = ConvertUtils.strTime2Long(time);
        // A strTime2Long result of 0 or below is taken as a bad time. Because a time equal to now
        // also gives 0, callers cannot tell the two cases apart. A time one hour ahead gives about
        // 3,600,000.
        return t > 0 ? t - System.currentTimeMillis() : 0;
    }

    /**
     * end - start 的毫秒数，abs为true取绝对值，任一时间无效为0
     */
    public static long getTimeDiff(String start, String end, boolean abs) {
        long s = ConvertUtils.strTime2Long(start);
        long e = ConvertUtils.strTime2Long(end);
        if (s <= 0 || e <= 0) return 0;
        // Example: start 10:00:00 and end 09:30:00 on the same day give -1,800,000, or 1,800,000
        // with abs.
        return abs ? Math.abs(e - s) : e - s;
    }

    //闪烁动画，提示预约订单
    public static Animation getFreshAnimation() {
        // Alpha fades from full to 0.2 over 600 ms and then back, so one blink takes 1,200 ms. It
        // repeats until the caller clears or cancels the animation.
        Animation animation = new AlphaAnimation(1.0f, 0.2f);
        animation.setDuration(600);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height. Rows
            // are built fresh, without convert views.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. Three 50 px rows with 2 px dividers give 150
        // + 2×2 = 154, and an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * 地址分为{简称, 详细}："名称(详细)"按括号分开，否则简称取最后一个区/县/市之后的部分
     */
    public static String[] divAddress(String address) {
        if (address == null) return new String[]{"", ""};
        // Full-width brackets are turned into ASCII ones, so both kinds split the same way.
        String addr = address.trim().replace('（', '(').replace('）', ')');
        int p = addr.indexOf('(');
        // p > 0 means a bracket after some text, so A(B) gives {A, B}; a bracket at index 0 skips
        // this branch. Every ')' after the bracket is removed, not only the last one.
        if (p > 0) {
            return new String[]{addr.substring(0, p), addr.substring(p + 1).replace(")", "")};
        }
        // Takes the latest of the three marker characters, so X市Y区Z splits after 区 and gives {Z,
        // X市Y区Z}. A marker at the very end, or no marker, returns the whole address twice.
        int k = Math.max(addr.lastIndexOf('区'), Math.max(addr.lastIndexOf('县'), addr.lastIndexOf('市')));
        if (k >= 0 && k < addr.length() - 1) {
            return new String[]{addr.substring(k + 1), addr};
        }
        return new String[]{addr, addr};
    }

    //经纬度是否在中国范围内(矩形粗略判断)
    public static boolean isInChina(String lat, String lng) {
        try {
            double la = Double.parseDouble(lat);
            double ln = Double.parseDouble(lng);
            // Both bounds are exclusive. A null or non-numeric input throws inside the try and
            // returns false.
            return la > 3.86 && la < 53.55 && ln > 73.66 && ln < 135.05;
        } catch (Exception e) {
            return false;
        }
    }

    private static Bitmap createQRImage(String url, int size) {
        try {
            // The library encodes the text into a square matrix of the requested size. The loop
            // below copies it row by row into index y*w+x, black for set modules and white
            // otherwise.
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size);
            int w = matrix.getWidth(), h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bmp.setPixels(pixels, 0, w, 0, 0, w, h);
            return bmp;
        } catch (WriterException e) {
            Log.i(TAG, "QR err:" + e);
            return null;
        }
    }

    /**
     * Plain data for one TimeDotAdapter row. A null field shows as empty text.
     */
    public static class TimeDotInfo {
        public String time;
        public String describe;
    }

    /**
     * 订单时间轴：每行一个圆点、描述和时间，第一行圆点为绿色
     */
    public static class TimeDotAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<TimeDotInfo> list;

        public TimeDotAdapter(Context context, ArrayList<TimeDotInfo> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows instead of failing.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable identity, so the position also serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is built on every call and convertView is ignored, so each scroll creates
            // fresh views.
            LinearLayout row = new LinearLayout(context);
            row.setPadding(20, 10, 20, 10);
            TextView dot = new TextView(context);
            dot.setText("●  ");
            // Only position 0 gets the lime green dot, which marks the first entry. Every other
            // dot, and every time text, is gray.
            dot.setTextColor(context.getResources().getColor(position == 0 ? R.color.limegreen : R.color.gray));
            row.addView(dot);
            LinearLayout col = new LinearLayout(context);
            col.setOrientation(LinearLayout.VERTICAL);
            TextView describe = new TextView(context);
            describe.setText(list.get(position).describe);
            col.addView(describe);
            TextView time = new TextView(context);
            time.setText(list.get(position).time);
            time.setTextColor(context.getResources().getColor(R.color.gray));
            col.addView(time);
            row.addView(col);
            return row;
        }
    }
}
