/*
 * Checks a remote XML manifest for a newer version, downloads the package file to external storage
 * behind a progress dialog, and starts the system installer, reporting each outcome to the
 * caller's Handler as one of the UPDATE_* codes. CheckUpdate fills mUpdateInfo on a background
 * thread, and showUpdataDialog, downAPK and installApk all read it, so they belong after an
 * UPDATE_NEW message. downAPK starts a worker that writes the file under savePath and posts
 * progress to the UI thread. The dialog's cancel button stops that worker through a volatile flag.
 * installApk reuses savePath, so it belongs after UPDATE_INSTALL.
 */
package www.wushenginfo.com.taxidriver95128.utils.Update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import www.wushenginfo.com.taxidriver95128.utils.Common.AppStateUtils;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UpdateInfo;

/**
 * 检查、下载并安装应用更新，结果通过Handler消息（UPDATE_*）通知
 */
public class UpdateUtils {

    /**
     * Each code is sent as the what value of an empty message, so the Handler tells outcomes apart
     * only by comparing against these distinct constants.
     */
    public static final int UPDATE_NO = 0xFF000000;
    public static final int UPDATE_NEW = 0xFF000001;
    public static final int UPDATE_ERROR_SERVICE_CONNECT = 0xFF000002;
    public static final int UPDATE_ERROR_SERVICE_XML = 0xFF000003;
    public static final int UPDATE_ERROR_DOWN = 0xFF000004;
    public static final int UPDATE_ERROR_IO = 0xFF000005;
    public static final int UPDATE_ERROR_URL = 0xFF000006;
    public static final int UPDATE_ERROR_XML = 0xFF000007;
    public static final int UPDATE_CANCLE = 0xFF000008;
    public static final int UPDATE_INSTALL = 0xFF000009;

    private String TAG = "_Log";

    /**
     * Written on the UI thread by the cancel button and read by the download thread on every loop
     * pass, hence volatile.
     */
    private volatile boolean cancleUpdate = false;

    private Activity activity;
    private Handler mHandler;
    private ProgressDialog progressDialog;

    /**
     * Written by the check thread and read later from the UI and download threads; it stays null
     * until a check has reached the parsing step.
     */
    private UpdateInfo mUpdateInfo;
    /**
     * Set only by the download worker; installApk builds the file path from it.
     */
    private String savePath;

    private String UpdateXML_Url;

    public UpdateUtils(Activity activity, Handler mHandler, String UpdateXML_Url) {
        this.activity = activity;
        this.mHandler = mHandler;
        this.UpdateXML_Url = UpdateXML_Url;
    }

    /**
     * 检查更新ing
     */
    public void CheckUpdate() throws PackageManager.NameNotFoundException {
        //获取当前版本
        int nowVersionCode = AppStateUtils.getVersionCode(activity.getApplicationContext(), activity.getApplicationContext().getPackageName());
        // The network request runs off the calling thread, so CheckUpdate returns at once and its
        // results arrive only as Handler messages.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Log.i(TAG, "up checkVersion --> run");
                    URL url = new URL(UpdateXML_Url);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Only the connect timeout is set (5000 ms); reads use the connection's
                    // default timeout.
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    // Any status other than 200 gives UPDATE_ERROR_SERVICE_CONNECT without reading
                    // the body.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        Log.i(TAG, "run checkVersion connected");
                        InputStream in = conn.getInputStream();
                        XmlPullParser parser = Xml.newPullParser();
                        parser.setInput(in, "utf-8");
                        int type = parser.getEventType();
                        // A fresh UpdateInfo is made before parsing, so any field missing from the
                        // XML keeps the entity's default value.
                        mUpdateInfo = new UpdateInfo();
                        while (type != XmlPullParser.END_DOCUMENT) {
                            switch (type) {
                                case XmlPullParser.START_TAG:
                                    if ("versionCode".equals(parser.getName())) {
                                        // The element text must be an integer, for example
                                        // <versionCode>13</versionCode> gives 13; parseInt throws
                                        // on other text.
                                        mUpdateInfo.setVersionCode(Integer.parseInt(parser.nextText()));
                                    } else if ("versionName".equals(parser.getName())) {
                                        mUpdateInfo.setVersionName(parser.nextText());
                                    } else if ("appName".equals(parser.getName())) {
                                        mUpdateInfo.setAppName(parser.nextText());
                                    } else if ("url".equals(parser.getName())) {
                                        mUpdateInfo.setApkUrl(parser.nextText());
                                    } else if ("description".equals(parser.getName())) {
                                        mUpdateInfo.setDescription(parser.nextText());
                                    }
                                    break;
                            }
                            // Tags other than the five names are skipped, and the loop advances
                            // until the end of the document.
                            type = parser.next();
                        }
                        in.close();
                        conn.disconnect();
                        if (mUpdateInfo != null) {
                            // Only a strictly higher server code counts as new: installed 12
                            // against server 13 gives UPDATE_NEW, while 12 against 12 or 11 gives
                            // UPDATE_NO.
                            if (nowVersionCode < mUpdateInfo.getVersionCode()) {
                                //有新版本
                                mHandler.sendEmptyMessage(UPDATE_NEW);
                            } else {
                                //版本无需更新
                                mHandler.sendEmptyMessage(UPDATE_NO);
                            }
                        } else {
                            mHandler.sendEmptyMessage(UPDATE_ERROR_SERVICE_XML);
                        }
                    } else {
                        mHandler.sendEmptyMessage(UPDATE_ERROR_SERVICE_CONNECT);
                    }
                } catch (MalformedURLException e) {
                    mHandler.sendEmptyMessage(UPDATE_ERROR_URL);
                    e.printStackTrace();
                } catch (IOException e) {
                    mHandler.sendEmptyMessage(UPDATE_ERROR_IO);
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    mHandler.sendEmptyMessage(UPDATE_ERROR_XML);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 显示升级对话框
     */
    public void showUpdataDialog(DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick) {
        // Called before any successful check, it reports UPDATE_ERROR_DOWN instead of showing a
        // dialog.
        if (mUpdateInfo == null) {
            mHandler.sendEmptyMessage(UPDATE_ERROR_DOWN);
        } else {
            AlertDialog.Builder builer = new AlertDialog.Builder(activity);
            builer.setTitle("版本升级");
            // The manifest uses "|" as its line separator, so "Fix A|Fix B" is shown on two lines.
            builer.setMessage(mUpdateInfo.getDescription().replace("|", "\n"));
            builer.setPositiveButton("更新", positiveClick);
            builer.setNegativeButton("取消", negativeClick);
            // With no cancel on back, the user must pick a button, and the caller's listeners
            // decide whether downAPK runs.
            builer.setCancelable(false);
            // 有可能本Activity已经finish了，这时此对话框不应该显示了
            if (activity != null && !activity.isFinishing()) {
                builer.show();
            }
        }
    }

    /**
     * 开启线程下载文件
     */
    public void downAPK() {
        // A new dialog is made on every call; horizontal style shows the byte count against the
        // maximum set from the content length.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在更新中，请稍候...");
        // Cancelling dismisses the dialog, raises the flag and sends UPDATE_CANCLE; the worker
        // leaves its loop at the next check, closes both streams and never sends UPDATE_INSTALL.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancleUpdate = true;
                mHandler.sendEmptyMessage(UPDATE_CANCLE);
            }
        });
        progressDialog.show();
        new Thread(new downThread()).start();
    }

    /**
     * 线程，开启下载文件，同时对进度进行处理
     */
    private class downThread implements Runnable {
        public void run() {
            try {
                // With no mounted external storage, nothing is fetched and UPDATE_ERROR_DOWN is
                // sent.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // The file goes into the download folder of external storage, named by the
                    // manifest's appName.
                    savePath = Environment.getExternalStorageDirectory().getPath() + "/download";
                    URL url = new URL(mUpdateInfo.getApkUrl());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // getContentLength returns -1 when the server sends no length, and that value
                    // then becomes the dialog maximum.
                    int fileLength = conn.getContentLength();
                    setMaxProgress(fileLength);
                    InputStream in = conn.getInputStream();
                    File file = new File(savePath);
                    // mkdirs also creates any missing parent folders.
                    if (!file.exists()) file.mkdirs();
                    File apkfile = new File(savePath, mUpdateInfo.getAppName());
                    FileOutputStream out = new FileOutputStream(apkfile);
                    int count = 0;
                    byte[] buf = new byte[1024];
                    // The loop ends either on cancel or at end of stream, and only end of stream
                    // sends UPDATE_INSTALL. For a 2500-byte file read in full chunks, progress
                    // goes 1024, 2048, 2500.
                    while (!cancleUpdate) {
                        int numRead = in.read(buf);
                        // read returns -1 at end of stream, which lands in this branch.
                        if (numRead <= 0) {
                            mHandler.sendEmptyMessage(UPDATE_INSTALL);
                            break;
                        } else {
                            count += numRead;
                            setProgress(count);
                            out.write(buf, 0, numRead);
                        }
                    }
                    out.close();
                    in.close();
                } else {
                    mHandler.sendEmptyMessage(UPDATE_ERROR_DOWN);
                }
            } catch (MalformedURLException e) {
                mHandler.sendEmptyMessage(UPDATE_ERROR_DOWN);
                e.printStackTrace();
            } catch (IOException e) {
                mHandler.sendEmptyMessage(UPDATE_ERROR_DOWN);
                e.printStackTrace();
            }
            // Reached after success, cancel or a caught error, so the dialog is dismissed on all
            // of these paths.
            progressDialog.dismiss();
        }
    }

    /**
     * 安装apk
     */
    public void installApk() {
        Log.i(TAG, "installApk");
        File apkfile = new File(savePath, mUpdateInfo.getAppName());
        // If the file is absent, the method returns without sending any message.
        if (apkfile.exists()) {
            Log.i(TAG, "run apk:" + apkfile.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            // After the installer is launched, the activity is finished and the process is killed,
            // so no code of the caller runs after this call.
            activity.startActivity(intent);
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * 设置线程安全的最大值
     */
    private void setMaxProgress(final int maxProgress) {
        // The download thread calls both setters, and each posts a Runnable so the dialog is only
        // touched on the UI thread; one Runnable is queued per chunk read.
        if (progressDialog != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMax(maxProgress);
                }
            });
    }

    /**
     * 设置线程安全的progress
     *
     * @param progress
     */
    private void setProgress(final int progress) {
        if (progressDialog != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setProgress(progress);
                }
            });
    }
}
