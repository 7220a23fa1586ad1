/*
 * Driver profile screen: it shows name, plate number and phone from the application's UserInfo,
 * lets the driver pick, crop, store and upload a head image, and opens screens for password,
 * re-verification, phone change, credit, payment image and card. Picking an image chains steps
 * through onActivityResult: the gallery result is passed to crop. The crop result is then saved to
 * SQLite, written as a PNG under the app files directory, shown and posted to the server. A
 * successful database save sets refreshPic, which decides whether finishResult reports 1 or 0 to
 * the caller. application.reLogin is set here after a re-verification and is also checked in
 * onResume.
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.DataProcess.UserInfoData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.Views.SwitchView;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.ConvertUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.SqliteUtils;
import www.wushenginfo.com.taxidriver95128.utils.Entity.HeadImageInfo;
import www.wushenginfo.com.taxidriver95128.utils.Entity.MsgID;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;

/**
 * 用户中心活动类，包含司机信息展示，头像设置，密码修改，重新编辑用户信息等功能
 */
public class UserCenterActivity extends Activity implements View.OnClickListener {
    private final String TAG = "UserCenter";

    /**
     * Request code for the re-verification flow in RegisterActivity; it and the two photo codes
     * below must stay distinct because onActivityResult routes on the request code alone.
     */
    private final int VERIFY_GREQUEST_CODE = 22;

    private static final int PHOTO_REQUEST_GALLERY = 2;// 相册
    private static final int PHOTO_REQUEST_CUT = 3;// 裁剪

    private ImageView iv_driverpic;
    private TextView tv_drivername,tv_carnum,tv_driverphone;

    private SwitchView sv_button;
    private View view_password,view_info,view_credit,view_changephone,view_setpay,view_lct;

    /**
     * SQLite table holding the head image, read in initDriverPic and written in saveDriverPic
     * under the column image_pic.
     */
    private final String TABLE_NAME = "DriverPic";
    private Context mContext;
    private Handler mHandler;

    /**
     * Becomes true only after a successful database save of a new image, and then makes both exits
     * return 1 through finishResult instead of 0.
     */
    private boolean refreshPic = false;

    /**
     * Set in initData to the app's internal files directory; saveDriverPicToSD writes the
     * phone-named PNG there.
     */
    private String filePath = "";

    private mApplication application;
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (mApplication)getApplication();
        mUserInfo = application.getUserInfo();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_WORKING);

        //判断当前是否需要常亮屏幕
        if(mUserInfo.getLightOn())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //判断当前是否为夜间模式
        if(mUserInfo.getNightMode())
            setTheme(R.style.NightTheme);
        else
            setTheme(R.style.DayTheme);

        setContentView(R.layout.activity_usercenter);
        initView();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_PAUSE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen, such as SettingActivity after a logout confirmation, may have raised
        // reLogin; finishing here closes this screen as soon as it comes back into view.
        if(application.reLogin)
            finish();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_WORKING);
    }

    private void initView(){
        findViewById(R.id.title_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.title_name)).setText("用户中心");
        findViewById(R.id.title_more).setVisibility(View.GONE);

        view_password = findViewById(R.id.riv_password);
        view_info = findViewById(R.id.riv_info);
        view_changephone = findViewById(R.id.riv_changephone);
        view_credit = findViewById(R.id.riv_credit);
        view_setpay = findViewById(R.id.riv_setpay);
        view_lct = findViewById(R.id.riv_lct);

        view_password.setOnClickListener(this);
        view_info.setOnClickListener(this);
        view_changephone.setOnClickListener(this);
        view_credit.setOnClickListener(this);
        view_setpay.setOnClickListener(this);
        view_lct.setOnClickListener(this);

        // Each clickable row gets the night or day selector background that matches the theme
        // chosen in onCreate.
        if (mUserInfo.getNightMode()) {
            view_password.setBackgroundResource(R.drawable.layout_selector_night);
            view_info.setBackgroundResource(R.drawable.layout_selector_night);
            view_changephone.setBackgroundResource(R.drawable.layout_selector_night);
            view_credit.setBackgroundResource(R.drawable.layout_selector_night);
            view_setpay.setBackgroundResource(R.drawable.layout_selector_night);
            view_lct.setBackgroundResource(R.drawable.layout_selector_night);
        } else {
            view_password.setBackgroundResource(R.drawable.layout_selector_day);
            view_info.setBackgroundResource(R.drawable.layout_selector_day);
            view_changephone.setBackgroundResource(R.drawable.layout_selector_day);
            view_credit.setBackgroundResource(R.drawable.layout_selector_day);
            view_setpay.setBackgroundResource(R.drawable.layout_selector_day);
            view_lct.setBackgroundResource(R.drawable.layout_selector_day);
        }

        iv_driverpic = (ImageView) findViewById(R.id.iv_driverpic);
        tv_drivername = (TextView) findViewById(R.id.tv_drivername);
        tv_carnum = (TextView) findViewById(R.id.tv_carnum);
        tv_driverphone = (TextView) findViewById(R.id.tv_driverphone);

        iv_driverpic.setOnClickListener(this);
    }

    private void initData(){
        // mContext must be assigned before initDriverPic below, because the SQLite read uses it.
        mContext = this;
        filePath = getApplicationContext().getFilesDir().getAbsolutePath();
        if(mUserInfo != null){
            tv_drivername.setText(mUserInfo.getName());
            tv_carnum.setText(mUserInfo.getCarNum());
            tv_driverphone.setText(mUserInfo.getPhone());
            initDriverPic();
            // The card row is hidden with INVISIBLE, which keeps its layout space, for any area
            // code other than "0371".
            if(!mUserInfo.getAreaCode().equals("0371"))
                view_lct.setVisibility(View.INVISIBLE);
        }
        // Only RELOGIN is handled here; it is the id given to the dialog shown after a successful
        // re-verification in onActivityResult.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                msg.getData();
                switch(msg.what){
                    case MsgID.RELOGIN:
                        finish();
                        application.reLogin = true;
                        break;
                }
            }
        };


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_driverpic://弹出相册界面进行选择
                // For area code "0371" a tap on the image does nothing; for other codes the
                // gallery opens only when the driver's information has passed review.
                if(!mUserInfo.getAreaCode().equals("0371")){
                    if(mUserInfo.getCheck())
                        gallery(v);
                    else
                        CommonUtils.MsgShow(this, null, getResources().getString(R.string.popup_tile_normal), 0, "信息未审核通过，暂时无法设置头像！", StaticData.POPUP_STYLE.NOLY_YES, "", true);
                }
                break;
            case R.id.riv_password: //修改密码
                Intent intent = new Intent();
                intent.setClass(UserCenterActivity.this, PassWordActivity.class);
                intent.putExtra("TYPE", 1);
                startActivity(intent);
                break;
            case R.id.riv_info: //修改信息
                Intent intent2 = new Intent();
                intent2.setClass(UserCenterActivity.this, RegisterActivity.class);
                intent2.putExtra("TYPE", MsgID.REGISTER_REVERIFY);
                // Started for a result so that onActivityResult can read the "result" extra that
                // RegisterActivity returns.
                startActivityForResult(intent2, VERIFY_GREQUEST_CODE);
                break;
            case R.id.riv_changephone: //修改手机号
                startActivity(new Intent(this,ChangePhoneActivity.class));
                break;
            case R.id.riv_credit:
                startActivity(new Intent(this,CreditActivity.class));
                break;
            case R.id.riv_setpay:
                startActivity(new Intent(this,SetPayImgActivity.class));
                break;
            case R.id.riv_lct:
                startActivity(new Intent(this,OneCardActivity.class));
                break;
            case R.id.title_back:
                // Uses the same result logic as the back key, so both ways out tell the caller
                // whether the head image changed.
                if(refreshPic)
                    finishResult(1);
                else
                    finishResult(0);
                break;
        }
    }
    //实现返回键，根据头像是否已更新设置当前页面的result值
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key other than back goes to the default handling; back is consumed once finishResult
        // has run.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(refreshPic)
                finishResult(1);
            else
                finishResult(0);
        } else
            return super.onKeyDown(keyCode, event);
        return true;
    }
    public void gallery(View view){
        // ACTION_PICK with an image type lets an installed gallery app return a content Uri;
        // startActivityForResult throws when no app can handle it, and the catch turns that into a
        // toast.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try{
            startActivityForResult(intent,PHOTO_REQUEST_GALLERY);
        }catch(Exception e){
            Toast.makeText(this, "很抱歉，当前您的手机不支持相册选择功能，请安装相册软件", Toast.LENGTH_LONG).show();
        }
    }
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Models whose name contains HUAWEI get a different aspect pair from the 1:1 used
        // everywhere else.
        if (Build.MODEL.contains("HUAWEI")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("outputX", 128);
        intent.putExtra("outputY", 128);
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == VERIFY_GREQUEST_CODE){
            // RegisterActivity puts 1 in "result" when new information was submitted; the check
            // flag is then set locally, and a dialog carrying mHandler and MsgID.RELOGIN asks the
            // driver to log in again.
            int result = data.getExtras().getInt("result", 0);
            Log.i(TAG, "register result:" + result);
            if(result == 1){
                mUserInfo.setCheck(true);
                CommonUtils.MsgShow(mContext, mHandler, getResources().getString(R.string.popup_tile_normal), MsgID.RELOGIN, "审核信息已提交，请注销后重新登陆！", StaticData.POPUP_STYLE.NOLY_YES, "", false);
            }
        } else if(requestCode == PHOTO_REQUEST_GALLERY){ //如果是图库
            // Null data is skipped; otherwise the chosen Uri goes straight into crop, which leads
            // to the PHOTO_REQUEST_CUT branch.
            if (data != null) { //读取相册图片信息
                Uri uri = data.getData();
                crop(uri);
            }
        }else if ( requestCode == PHOTO_REQUEST_CUT ) {//如果是裁切图像
            if (data != null) {
                // The cropped image arrives inline as a Parcelable; it is first stored in SQLite,
                // which sets refreshPic on success, and then written to disk and uploaded.
                Bitmap mBitmap = data.getParcelableExtra("data");
                saveDriverPic(mBitmap);
                saveDriverPicToSD(filePath,mUserInfo.getPhone(), mBitmap);  //存入数据库后，再次存入到Files目录下
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * driver pic init
     */
    private void initDriverPic(){
        // Reads this user's stored image from the DriverPic table; when the returned HeadImageInfo
        // holds a null bitmap, the default picture is shown instead.
        HeadImageInfo hii = SqliteUtils.readImageData(mContext,TABLE_NAME,mUserInfo,"image_pic");
        if(hii.getImg() != null) {
            Log.i(TAG, "initDriverPic bitmap no null");
            iv_driverpic.setImageBitmap(hii.getImg());
        } else {
            Log.i(TAG, "initDriverPic bitmap null");
            iv_driverpic.setImageResource(R.mipmap.pic_default);
        }
    }

    private void saveDriverPic(Bitmap bitmap) {
        // refreshPic is set only on a true return, so after a failed save the result reported to
        // the caller stays 0.
        boolean res = SqliteUtils.saveImageData(mContext,TABLE_NAME,mUserInfo,"image_pic",bitmap);
        if(res){
            refreshPic = true;
            Log.i(TAG, "修改设置成功");
        }
    }
    //保存到本地文件、展示并上传新头像
    private void saveDriverPicToSD(String path, String name,Bitmap mBitmap) {
        FileOutputStream outputStream = null;
        // Returns before writing anything when external storage is not mounted, so in that case
        // the file, the display update and the upload are all skipped.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 检测sd是否可用
            Log.i(TAG, "SD卡不可用！");
            return;
        }
        if (mBitmap != null) {
            File file = new File(path);//创建文件夹
            file.mkdirs();
            // The file name is the driver's phone number, so each new image overwrites the
            // previous one for the same phone.
            String fileName = path + "/" + name + ".png";//图片名字
            Log.i(TAG, "path:" + fileName);
            try {
                outputStream = new FileOutputStream(fileName);//创建文件流指向该文件
                // PNG is lossless, so the quality value 100 does not change the output.
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                // The image shown is decoded back from the file just written, and the same path is
                // passed to uploadFile.
                Bitmap bmpDefaultPic = BitmapFactory.decodeFile(fileName,null);
                iv_driverpic.setImageBitmap(bmpDefaultPic);
                uploadFile(fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Flushing and closing happen in finally, so the stream is released whatever the
                // try block did.
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * finish current Activity,you can set result to return to the caller
     * @param result 0: no change 1:head changed
     */
    private void finishResult(int result){
        Log.i(TAG, "Finish result:" + result);
        // The result code is always RESULT_OK; the caller tells the cases apart only by the
        // integer stored under "result".
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("result", result);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void uploadFile(String filePath){
        File mFile = new File(filePath);
        // Checks for the file written by saveDriverPicToSD; when it is absent, the toast is the
        // only feedback and nothing is sent.
        if (!mFile.exists()) {
            Toast.makeText(mContext, "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
        } else {
            // The form fields go with the multipart file: the current time, the driver's phone and
            // a fixed usertype "1"; the file part is named mFile and uploaded as the phone number
            // plus .png.
            Map<String, String> params = new HashMap<String, String>();
            params.put("time", ConvertUtils.getCurrentTime());
            params.put("userphone", mUserInfo.getPhone());
            params.put("usertype", "1");
            OkHttpUtils
                    .post()
                    .params(params)
                    .addFile("mFile", mUserInfo.getPhone() + ".png", mFile)
                    .url("http://loginweb.cabservice.example/Image/HeadImageServer")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.i(TAG, "Err:" + e);
                            Toast.makeText(mContext, "头像上传失败：" + e, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.i(TAG,"头像上传结果:" + response);
                            // Only the exact body "1" counts as success; the picture time is then
                            // updated and the user info saved through UserInfoData, and any other
                            // body is only logged.
                            if(response.equals("1")){
                                mUserInfo.setPicTime(ConvertUtils.getCurrentTime());
                                UserInfoData.SetUserInfo(mUserInfo,mContext);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_DESTROY);
    }
}
