/*
 * Runs the driver login screen. It checks the phone and password fields, then posts them with the
 * app version, OS release, device model and MAC address to a login request. On success it makes a
 * second request for driver details and opens MenuActivity with them. Both replies fill one shared
 * UserInfo, which is saved through UserInfoData and put on the application object, and the second
 * request uses the phone stored by the first. A layout listener detects the soft keyboard and sets
 * showStatus, and a Handler then steps the logo's alpha to fade it out or in.
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.reflect.Field;

import rx.Observer;

import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.DataProcess.UserInfoData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.Views.RunProgressDialog;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.network.NetWorks;
import www.wushenginfo.com.taxidriver95128.network.bean.DriverInfoBean;
import www.wushenginfo.com.taxidriver95128.network.bean.LoginBean;
import www.wushenginfo.com.taxidriver95128.utils.Common.AppStateUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.PhoneStateUtils;
import www.wushenginfo.com.taxidriver95128.utils.Entity.MsgID;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;
import www.wushenginfo.com.taxidriver95128.utils.WebUtils.WebService_Soap;

public class LoginNewActivity extends Activity {

    private final String TAG = "LoginNew";
    private Button btnLogin, btnRegister;
    private TextView textViewForget;
    private EditText editTextAccount, editTextPassword;
    private CheckBox sv_RemPwd;
    private mApplication application;
    private Context mContext;
    private WebService_Soap webServiceSoap;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    private Handler loginHandler;
    /**
     * Request code for RegisterActivity, matched again in onActivityResult.
     */
    private final int VERIFY_GREQUEST_CODE = 2;
    private LinearLayout layoutMain, ll_pwd;
    /**
     * Fade direction read by loginHandler: 1 fades the logo out, 2 fades it in, and 0 is the value
     * before any keyboard change.
     */
    private int showStatus = 0;
    private ImageView iv_logo;
    /**
     * Copies of the trimmed fields taken on the login click, and saved in onNext once the server
     * accepts them.
     */
    private String strAccount, strPassword;
    /**
     * Last detected keyboard state, so the layout listener acts only when the state changes and
     * not on every layout pass.
     */
    private boolean ShowKeyboard;
    private RunProgressDialog pd;
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Panning keeps the root view's height fixed while the keyboard is open, so
        // globalLayoutListener can compare it with the visible frame.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_login_p);
        // Translucent status bars exist only from KitKat on. On older releases the tint manager
        // below works without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();//获取窗口属性  也可以直接拿window对象出来设置
            final int bit = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bit;
            win.setAttributes(winParams);//再建立属性列表 ，否则虽然不会报错，但是没有效果 。
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
// enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
// set a custom tint color for all system bars
        tintManager.setTintColor(getResources().getColor(R.color.whitesmoke));
        // One dialog is built here and reused for every attempt: login shows it, and each callback
        // path dismisses it.
        pd = new RunProgressDialog(this, "正在登录中,请稍候...", R.anim.fram);
        // Init must run before the listeners below, because it assigns the views they attach to.
        Init();
        //登录
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPhone = editTextAccount.getText().toString().trim();
                String userPWD = editTextPassword.getText().toString().trim();
                // Input is trimmed first, and anything shorter than 11 characters is rejected. A
                // 10-digit number fails here, while 11 or more characters pass.
                if (strPhone.equals("") || strPhone.length() < 11) {
                    Toast.makeText(LoginNewActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG)
                            .show();
                    editTextAccount.requestFocus();
                } else if (userPWD.equals("")) {
                    Toast.makeText(LoginNewActivity.this, "密码不能为空", Toast.LENGTH_LONG)
                            .show();
                    editTextPassword.requestFocus();
                } else {
                    // Kept in fields because the login callback saves these values into UserInfo
                    // after success.
                    strAccount = strPhone;
                    strPassword = userPWD;
                    login(strPhone, userPWD);
                }
            }
        });
        //注册
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(LoginNewActivity.this, RegisterActivity.class);
                intent.putExtra("TYPE", MsgID.REGISTER_NORMAL);
                // RegisterActivity's result comes back to onActivityResult under this request
                // code.
                startActivityForResult(intent, VERIFY_GREQUEST_CODE);
            }
        });
        //忘记密码
        textViewForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(LoginNewActivity.this, PassWordActivity.class);
                intent.putExtra("TYPE", 0);
                startActivity(intent);
            }
        });
        //记住密码
        sv_RemPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (sv_RemPwd.isChecked()) {
                } else if (!sv_RemPwd.isChecked()) {
                }
            }
        });
        // Built on the main thread, so its messages run on the UI thread after the layout listener
        // has set showStatus. Each message moves alpha by 0.1 and reposts itself 50 ms later. When
        // fading out, alpha falls from 1 toward 0, and once it drops below 0 the logo is set GONE
        // and the loop ends. When fading in, alpha rises until it passes 1, is clamped to 1, and
        // the loop ends.
        loginHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        float alpha = iv_logo.getAlpha();
                        if (showStatus == 1) {
                            alpha -= 0.1;
                            if (alpha < 0) {
                                iv_logo.setVisibility(View.GONE);
                                break;
                            } else
                                iv_logo.setAlpha(alpha);
                        } else if (showStatus == 2) {
                            alpha += 0.1;
                            if (alpha > 1) {
                                alpha = 1;
                                iv_logo.setAlpha(alpha);
                                break;
                            } else
                                iv_logo.setAlpha(alpha);
                        }
                        loginHandler.sendEmptyMessageDelayed(0, 50);
                        break;
                }
            }
        };
        Log.i(TAG, "onCreate");
    }

    /**
     * 初始化控件
     */
    private void Init() {
        editTextAccount = (EditText) findViewById(R.id.editTextAccount);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        textViewForget = (TextView) findViewById(R.id.textViewForget);
        sv_RemPwd = (CheckBox) findViewById(R.id.remaberPwd);
        //软键盘显示隐藏监听
        layoutMain = (LinearLayout) findViewById(R.id.layoutMain);
        // Fires on every layout pass of layoutMain. This is how keyboard show and hide are
        // detected.
        layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        ll_pwd = (LinearLayout) findViewById(R.id.ll_pwd);
        // Tapping anywhere on the row toggles the checkbox, which fires its change listener the
        // same way a direct tap does.
        ll_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sv_RemPwd.isChecked()) {
                    sv_RemPwd.setChecked(false);
                } else {
                    sv_RemPwd.setChecked(true);
                }
            }
        });
        application = (mApplication) getApplication();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_WORKING);
        mContext = getApplicationContext();
        mUserInfo = application.getUserInfo();
        // UserInfo comes from the application first, then from storage. If both are null, a new
        // one is made with the light turned on.
        if (mUserInfo == null) {
            mUserInfo = UserInfoData.getUserInfo(mContext);
            // Phone state is loaded only on this path. login later reads the MAC address from it.
            application.setPhoneStateInfo(PhoneStateUtils.getPhoneState(getApplicationContext()));
            if (mUserInfo == null) {
                mUserInfo = new UserInfo();
                mUserInfo.setLightOn(true);
            }
            application.setUserInfo(mUserInfo);
        }
        webServiceSoap = application.getWebServiceSoap();
        if (mUserInfo != null) {
            if (mUserInfo.getPhone() != null)
                editTextAccount.setText(mUserInfo.getPhone());
        }
        if (mUserInfo != null) {
            if (mUserInfo.getPassword() != null)
                editTextPassword.setText(mUserInfo.getPassword());
        }
        // mUserInfo is non-null here, since the block above always assigns it.
        sv_RemPwd.setChecked(mUserInfo.getSavePassword());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Message message = new Message();
        switch (requestCode) {
            case VERIFY_GREQUEST_CODE:
                try {
                    // The activity closes only when registration returns result 2. If no intent
                    // comes back, for example on cancel, getExtras throws and the exception is
                    // only logged.
                    if (data.getExtras().getInt("result", 0) == 2) {
                        this.finish();
                    }
                } catch (Exception e) {
                    CommonUtils.debug("LoginNewActivity", "ActivityResult:" + e.toString());
                }
                break;
        }
    }

    /**
     * 登入操作
     *
     * @param account     帐号
     * @param password    密码
     */
    private void login(String account, final String password) {
        // Stays empty if the package lookup fails, and login still goes ahead.
        String version = "";//获取app版本号
        try {
            version = AppStateUtils.getVersionName(getApplicationContext(), getApplicationContext().getPackageName());
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // Stays empty if phone state was never loaded or reading it throws.
        String mac = "";//获取MAC地址
        try {
            mac = application.getPhoneStateInfo().getMAC();
        } catch (Exception e) {
            CommonUtils.debug("Login", e.toString());
        }
        // On success the dialog stays up through both requests. The driver info callbacks dismiss
        // it.
        pd.show();
        NetWorks.loginPost(account, password,
                version,
                android.os.Build.VERSION.RELEASE,
                android.os.Build.MODEL, mac, new Observer<LoginBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(mContext, "http onError" + e.toString(), Toast.LENGTH_LONG).show();
                        if (!isFinishing())
                            pd.dismiss();
                    }

                    @Override
                    public void onNext(LoginBean bean) {
                        Log.i(TAG, bean.toString());
                        // Result "0" means rejected, and data then holds the message shown to the
                        // user.
                        if (bean.getResult().equals("0")) {
                            Toast.makeText(mContext, "登陆失败:" + bean.getData(), Toast.LENGTH_LONG).show();
                            btnLogin.setEnabled(true);
                            if (!isFinishing())
                                pd.dismiss();
                            return;
                        } else {
                            // On success the server's data becomes the notice, and the terminal
                            // ID, socket IP and port are kept for later use.
                            application.setNotice(bean.getData());
                            mUserInfo.setTerminalID(bean.getID());
                            mUserInfo.setSocketIP(bean.getIP());
                            // The port comes as text and must parse as a decimal integer, so
                            // "9000" becomes 9000.
                            mUserInfo.setSocketPort(Integer.parseInt(bean.getPort()));
                            // Only the exact string "1" sets check to true. Any other value sets
                            // it to false.
                            if (bean.getCheck().equals("1"))
                                mUserInfo.setCheck(true);
                            else
                                mUserInfo.setCheck(false);
                            mUserInfo.setPhone(strAccount);
                            // An unchecked box stores an empty password, so Init shows an empty
                            // password field next launch.
                            if (sv_RemPwd.isChecked())
                                mUserInfo.setPassword(strPassword);
                            else
                                mUserInfo.setPassword("");
                            mUserInfo.setSavePassword(sv_RemPwd.isChecked());
                            mUserInfo.setLastLoginTime(System.currentTimeMillis());
                            // Saved before the driver info request, so the login fields persist
                            // even if that request fails.
                            UserInfoData.SetUserInfo(mUserInfo, mContext);
                            application.setUserInfo(mUserInfo);
                            Bundle data = new Bundle();
                            //send message to service
                            sendDataToService(data);
                            // Uses the phone just stored in mUserInfo, that is, the account that
                            // was accepted.
                            NetWorks.getDriverInfoPost(mUserInfo.getPhone(), new Observer<DriverInfoBean>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();
                                    if (!isFinishing())
                                        pd.dismiss();
                                }

                                @Override
                                public void onNext(DriverInfoBean bean) {
                                    Log.i(TAG, bean.toString());
                                    // Done before the result check, so both the failure and
                                    // success branches leave the button enabled and the dialog
                                    // closed.
                                    btnLogin.setEnabled(true);
                                    if (!isFinishing())
                                        pd.dismiss();
                                    if (bean.getResult().equals("0")) {
                                        Toast.makeText(mContext, "获取司机信息失败:" + bean.getData(), Toast.LENGTH_LONG).show();
                                        return;
                                    } else {
                                        mUserInfo.setCarNum(bean.getCarNum());
                                        mUserInfo.setIDCard(bean.getID());
                                        mUserInfo.setName(bean.getName());
                                        // Order count and rank come as text and are parsed to
                                        // ints. The income, collect count and other fields are
                                        // copied as given.
                                        mUserInfo.setOrderCount(Integer.parseInt(bean.getOrdercount()));
                                        mUserInfo.setRank(Integer.parseInt(bean.getRank()));
                                        mUserInfo.setIncome(bean.getOrderIncome());
                                        mUserInfo.setCompany(bean.getCompany());
                                        mUserInfo.setAreaCode(bean.getAreacode());
                                        mUserInfo.setCollection(bean.getCollectcount());
                                        UserInfoData.SetUserInfo(mUserInfo, mContext);
                                        application.setUserInfo(mUserInfo);
                                        application.setEntityName(mUserInfo.getCarNum());
                                        // UserInfoData builds the intent from the user info and
                                        // the reply's data. finish keeps the login screen out of
                                        // the back stack.
                                        Intent intent = UserInfoData.getDriverInfo(mUserInfo, bean.getData());
                                        intent.setClass(LoginNewActivity.this, MenuActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * 连续按两次返回键退出
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are always consumed. For example, a press at 10000 ms with mExitTime 0
        // shows the toast. A second press at 11500 ms (1500 ms apart) finishes the activity, while
        // one at 12500 ms would only show the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 发送数据到SOCKET SERVICE
     *
     * @param data 消息body
     */
    private void sendDataToService(Bundle data) {
        // The caller's bundle gets MSG_TYPE added. setPackage limits delivery to receivers of
        // MENU2SERVICE inside this app.
        data.putString("MSG_TYPE", "UPDATE_USERINFO");
        Intent intent = new Intent("MENU2SERVICE");
        intent.putExtras(data);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * 软键盘显示隐藏检测
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // 应用可以显示的区域。此处包括应用占用的区域，
            // 以及ActionBar和状态栏，但不含设备底部的虚拟按键。
            Rect r = new Rect();
            // r receives the part of the window not covered by the keyboard.
            layoutMain.getWindowVisibleDisplayFrame(r);

            int statusBarHeight = getStatusBarHeight(mContext);// 状态栏高度
            // 获取屏幕的高度
            int screenHeight = layoutMain.getRootView().getHeight();

            // 计算差值
            int heightDifference = screenHeight - (r.bottom - r.top);

            // Hidden height minus the status bar. For example, a root of 1920 px with a visible
            // frame 1000 px tall and a 60 px status bar gives 920 − 60 = 860. That is above 150,
            // so the keyboard counts as shown. With the keyboard closed and a 1860 px frame, the
            // result is 0.
            int resultHeight = heightDifference - statusBarHeight;

            // Each branch acts only on a change of state, so layout passes repeated in the same
            // state start no new fade.
            if (ShowKeyboard) {
                if (resultHeight < 150) {
                    ShowKeyboard = false;
                    loginHandler.sendEmptyMessage(0);
                    // The view must become visible again, because the fade-out ended by setting it
                    // GONE.
                    iv_logo.setVisibility(View.VISIBLE);
                    showStatus = 2;
                }
            } else {
                if (resultHeight > 150) {
                    ShowKeyboard = true;
                    loginHandler.sendEmptyMessage(0);
                    showStatus = 1;
                }
            }
        }
    };

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        // Each lifecycle step reports this activity's status to the application, keyed by its
        // hashCode.
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_PAUSE);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_WORKING);
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_DESTROY);
    }

    //获取状态栏高度
    private int getStatusBarHeight(Context context) {
        int result = 0;
        if (result == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                result = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Triggered when finger operates onscreen.
     *
     * @param event Event passed in by function call
     * @return boolean value
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only logs whether the soft input mode is unspecified. It does not change what follows.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            Log.i(TAG, "softInput:true");
        } else {
            Log.i(TAG, "softInput:false");
        }
        // Reached only for touches that no child view consumed. When a view has focus, the
        // keyboard is hidden and the return value reports whether that worked.
        if (this.getCurrentFocus() != null) {
            Log.i(TAG, "focus:true");
            InputMethodManager mInputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE); // 输入法管理器
            return mInputMethodManager.hideSoftInputFromWindow(
                    this.getCurrentFocus().getWindowToken(), 0); // 收起软键盘
        }
        Log.i(TAG, "focus:false");
        return super.onTouchEvent(event); // 不收软键盘
    }


}
