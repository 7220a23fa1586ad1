/*
 * Lets the driver view and replace the payment QR image stored through SqliteUtils. onCreate
 * applies the keep-screen-on flag and the day or night theme from the shared UserInfo before
 * inflating the layout, then showPayImg loads the stored image into the view. The select button
 * starts an image picker. onActivityResult decodes the chosen image at reduced size with decode,
 * saves it under the same table and key, and calls showPayImg again, so the screen shows what the
 * table holds after the attempt. Each lifecycle callback reports this activity's state to
 * mApplication, keyed by its hashCode().
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.utils.Common.SqliteUtils;
import www.wushenginfo.com.taxidriver95128.utils.Entity.HeadImageInfo;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;

/**
 * The driver's payment QR image: shows the one kept in table PayIMG for the driver's phone and lets
 * the driver pick another from the gallery, which replaces it. The pay window shows this image when
 * the fare is collected.
 */
public class SetPayImgActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "SetPayImgActivity";
    /**
     * Both picker intents in onClick use this request code, so onActivityResult accepts a result
     * from either the ACTION_PICK app or the ACTION_GET_CONTENT app.
     */
    private static final int PHOTO_REQUEST_GALLERY = 1;
    /** Longest side the picked image is scaled down to before it is stored. */
    private static final int MAX_SIDE = 800;

    private mApplication application;
    /**
     * Taken once from mApplication in onCreate and passed to every read and save, so showPayImg
     * and onActivityResult work on the same driver's record.
     */
    private UserInfo mUserInfo;
    private ImageView iv_payimg;
    private TextView tv_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (mApplication) getApplication();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_WORKING);

        mUserInfo = application.getUserInfo();
        if (mUserInfo.getLightOn())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The theme is set before setContentView below, because views inflated before setTheme
        // keep the default theme.
        if (mUserInfo.getNightMode())
            setTheme(R.style.NightTheme);
        else
            setTheme(R.style.DayTheme);

        setContentView(R.layout.activity_setpayimg);
        iv_payimg = (ImageView) findViewById(R.id.iv_payimg);
        tv_state = (TextView) findViewById(R.id.tv_payimg_state);
        findViewById(R.id.iv_return).setOnClickListener(this);
        findViewById(R.id.btn_select_payimg).setOnClickListener(this);
        showPayImg();
    }

    private void showPayImg() {
        HeadImageInfo hii = SqliteUtils.readImageData(this, StaticData.DATA_PAY_IMG_TABLE, mUserInfo, StaticData.DRIVER_PIC);
        // The code expects readImageData to return an object and treats a null bitmap inside it as
        // no image stored, which shows the placeholder and the not-set label.
        if (hii.getImg() != null) {
            iv_payimg.setImageBitmap(hii.getImg());
            tv_state.setText("当前收款二维码");
        } else {
            iv_payimg.setImageResource(R.drawable.null_pic);
            tv_state.setText("未设置收款二维码");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.btn_select_payimg:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                try {
                    // If no app answers ACTION_PICK, startActivityForResult throws, and that
                    // exception is what sends control into the catch below.
                    startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                } catch (Exception e) {
                    // No gallery app: fall back to any app that hands out an image.
                    Intent content = new Intent(Intent.ACTION_GET_CONTENT);
                    content.setType("image/*");
                    try {
                        startActivityForResult(content, PHOTO_REQUEST_GALLERY);
                    } catch (Exception e1) {
                        Toast.makeText(this, "没有可选择图片的应用", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a content Uri return here
        // without touching the stored image or the view.
        if (requestCode != PHOTO_REQUEST_GALLERY || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        Bitmap bmp = decode(data.getData());
        // The && short-circuits, so saving is tried only for a decoded bitmap. The failure toast
        // covers both an unreadable image and saveImageData returning false.
        if (bmp != null && SqliteUtils.saveImageData(this, StaticData.DATA_PAY_IMG_TABLE, mUserInfo, StaticData.DRIVER_PIC, bmp)) {
            Toast.makeText(this, "收款二维码设置成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
        }
        // Runs on success and failure alike, so the view is reloaded from the table instead of
        // showing the bitmap just decoded.
        showPayImg();
    }

    /** Reads the picked image, sampled down so its longest side stays near MAX_SIDE; null if unreadable. */
    private Bitmap decode(Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // First pass: with inJustDecodeBounds set, only outWidth and outHeight are filled and
            // no pixels are allocated. If the bounds cannot be read, both are -1, the loop below
            // never runs, and the second pass returns null.
            opts.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            // The first pass has consumed the stream, so it is closed here and a fresh one is
            // opened from the same Uri for the real decode.
            in.close();
            opts.inSampleSize = 1;
            // Doubles the sample size while the sampled longest side is above 1600 pixels, which
            // is twice MAX_SIDE. A 4000×3000 image goes 1→2→4: 4000/2 = 2000 is still above 1600,
            // and 4000/4 = 1000 is not, so it decodes to about 1000×750. An image whose longest
            // side is 1600 or less keeps size 1.
            while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE * 2)
                opts.inSampleSize *= 2;
            opts.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (Exception e) {
            Log.i(TAG, "decode failed:" + e);
            return null;
        } finally {
            // Closes the second stream. A failure while closing is only logged, so it cannot
            // replace the decode result.
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {
                Log.i(TAG, "close:" + e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already marked the activity as working. Setting it again here covers the return
        // from the picker or from another screen after onPause.
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_WORKING);
    }

    @Override
    protected void onPause() {
        super.onPause();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_PAUSE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_DESTROY);
    }
}
