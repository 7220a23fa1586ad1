/*
 * Runs a three-step driver sign-up: SMS code check of the phone number, password setup, then a
 * driver-details form. In reverify mode the form opens directly at the details step. registerStep
 * (0, 1 or 2) decides which panel setNaviBarType shows and what the main button does. The back key
 * and the title back arrow step down through the panels. Each step posts through NetWorks with an
 * Observer and moves on only when the reply's result is not "0". Picks from the city popup and the
 * confirmation dialog come back as messages to mHandler, which fills in the area or calls
 * checkDriverInfo; a successful normal sign-up then logs in, loads driver data and opens
 * MenuActivity.
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import rx.Observer;

import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.DataProcess.UserInfoData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.Views.ContainEmojiEditText;
import www.wushenginfo.com.taxidriver95128.Views.RunProgressDialog;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.network.NetWorks;
import www.wushenginfo.com.taxidriver95128.network.bean.CommenResult;
import www.wushenginfo.com.taxidriver95128.network.bean.DriverInfoBean;
import www.wushenginfo.com.taxidriver95128.network.bean.LoginBean;
import www.wushenginfo.com.taxidriver95128.utils.Common.AppStateUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.ConvertUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.LetterLowerToUpper;
import www.wushenginfo.com.taxidriver95128.utils.Common.PhoneStateUtils;
import www.wushenginfo.com.taxidriver95128.utils.Entity.City;
import www.wushenginfo.com.taxidriver95128.utils.Entity.MsgID;
import www.wushenginfo.com.taxidriver95128.utils.Entity.Province;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;
import www.wushenginfo.com.taxidriver95128.utils.WebUtils.WebService_Soap;

/**
 * Exits through finishResult with a "result" extra: 0 for backing out, 1 for a finished reverify
 * submission and 2 for a normal sign-up that has logged in.
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "RegisterActivity";
    /**
     * Used as the message code handed to the city popup and as the matching case in mHandler, so
     * both must keep the same value.
     */
    private static final int CITY_SELECTOR = 0;

    private EditText edit_Phone;
    private EditText edit_Code;
    private Button button_Code;// 验证码按钮
    private Button button_Res;// 注册按钮
    private EditText edit_pw1, edit_pw2, edit_carNum;
    private ContainEmojiEditText edit_driverName;
    private EditText edit_driverID;
    private TextView tv_CarType, tv_Area;
    private ImageView iv_help;

    private LinearLayout layout_SMSCheck;
    private RelativeLayout layout_Password;
    private RelativeLayout layout_Detail;
    private TextView tv_res_navi_sms, tv_res_navi_pwd, tv_res_navi_detail;
    private View iv_res_navi_sms, iv_res_navi_pwd, iv_res_navi_detail;
    private View tv_res_detail_help;

    private LinearLayout areaSelect;
    /**
     * Stays null until a city picked in the popup is matched in provinceList. Step-2 validation
     * refuses to go on while it is null.
     */
    private City selectorCity;

    /**
     * Created in InitData with a 60 s span and a 1 s tick. It is started when a code is requested
     * and is ended early through onFinish.
     */
    private TimeCount timeCount;
    /**
     * 0 means the SMS panel, 1 the password panel and 2 the details panel. It is changed only
     * after a server success or a back press, always together with setNaviBarType and the button
     * text.
     */
    private int registerStep = 0;
    /**
     * Comes from the saved instance state or from the launching intent's "TYPE" extra, and is
     * otherwise REGISTER_NORMAL. It is sent to the server as the "type" parameter.
     */
    private int registerType = MsgID.REGISTER_NORMAL;
    /**
     * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so each
     * operation gets a new dialog.
     */
    private RunProgressDialog progressDialog;
    private Context mContext;

    //数据对象
    private mApplication application;
    private UserInfo mUserInfo;
    /**
     * Starts empty, so a failed parse leaves an empty list rather than null. The area click uses
     * that empty list as its cue to parse again.
     */
    private ArrayList<Province> provinceList = new ArrayList<Province>();
    private WebService_Soap webServiceSoap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (mApplication) getApplication();
        // The user info can still be null at this point. InitData loads or creates it later, so
        // the light and theme checks below guard against null.
        mUserInfo = application.getUserInfo();

        // Status is keyed by this instance's hashCode: WORKING on create and resume, PAUSE on
        // pause, DESTROY on destroy.
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_WORKING);
        if (mUserInfo != null && mUserInfo.getLightOn()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (mUserInfo != null && mUserInfo.getNightMode()) {
            // The theme must be set before setContentView, or the inflated layout would not use
            // it.
            this.setTheme(R.style.NightTheme);
        } else {
            this.setTheme(R.style.DayTheme);
        }
        setContentView(R.layout.activity_register);

        // Saved state wins over the intent, so a re-created activity keeps its mode.
        // onSaveInstanceState always writes "TYPE".
        if (savedInstanceState != null) {
            registerType = savedInstanceState.getInt("TYPE");
        } else {
            Log.i(TAG, "normal register");
            // 获取Intent和Bundle
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    registerType = bundle.getInt("TYPE", MsgID.REGISTER_NORMAL);
                } else {
                    registerType = MsgID.REGISTER_NORMAL;
                }
            } else {
                registerType = MsgID.REGISTER_NORMAL;
            }
        }
        // InitView must run first, because InitData writes into edit_driverID, which InitView
        // looks up.
        InitView();
        InitData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("TYPE", registerType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The platform calls this after onCreate, so it only assigns the same value onCreate
        // already read from the bundle.
        registerType = savedInstanceState.getInt("TYPE");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Binds every widget and click listener. In reverify mode it switches straight to the details
     * panel; InitData sets the matching registerStep.
     */
    private void InitView() {
        // head
        this.findViewById(R.id.title_back).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.title_name)).setText("帐号激活");
        ((TextView) this.findViewById(R.id.title_more)).setText("帮助");

        this.findViewById(R.id.title_more).setVisibility(View.VISIBLE);
        this.findViewById(R.id.title_more).setOnClickListener(this);


        edit_Phone = (EditText) findViewById(R.id.Res_Info_PhoneText);
        edit_Phone.setText("");
        edit_Code = (EditText) findViewById(R.id.Res_Info_CodeText);
        edit_Code.setText("");
        button_Code = (Button) findViewById(R.id.Res_Info_CodeBt);
        button_Res = (Button) findViewById(R.id.Res_Btn);
        layout_SMSCheck = (LinearLayout) findViewById(R.id.Res_Info);
        layout_Password = (RelativeLayout) findViewById(R.id.Res_Password);
        layout_Detail = (RelativeLayout) findViewById(R.id.Res_Detail);
        tv_res_navi_sms = (TextView) findViewById(R.id.tv_res_navi_sms);
        tv_res_navi_pwd = (TextView) findViewById(R.id.tv_res_navi_pwd);
        tv_res_navi_detail = (TextView) findViewById(R.id.tv_res_navi_detail);
        iv_res_navi_sms = findViewById(R.id.iv_res_navi_sms);
        iv_res_navi_pwd = findViewById(R.id.iv_res_navi_pwd);
        iv_res_navi_detail = findViewById(R.id.iv_res_navi_detail);
        tv_res_detail_help = findViewById(R.id.tv_res_detail_help);
        edit_pw1 = (EditText) findViewById(R.id.Res_Password_Edt1);
        edit_pw2 = (EditText) findViewById(R.id.Res_Password_Edt2);
        edit_pw1.setText("");
        edit_pw2.setText("");

        edit_driverID = (EditText) findViewById(R.id.Res_Detail_Edt1);
        // A TransformationMethod changes only the displayed text, so the stored text can still
        // hold lower-case letters. That is why every read of the ID and plate also calls
        // ConvertUtils.LetterLowToUp.
        edit_driverID.setTransformationMethod(new LetterLowerToUpper());
        edit_driverName = (ContainEmojiEditText) findViewById(R.id.Res_Detail_Name);
        edit_carNum = (EditText) findViewById(R.id.Res_Detail_Edt2);
        edit_carNum.setTransformationMethod(new LetterLowerToUpper());
        tv_Area = (TextView) findViewById(R.id.Res_TV_Area);
        tv_CarType = (TextView) findViewById(R.id.Res_TV_CarType);
        areaSelect = (LinearLayout) findViewById(R.id.Res_Detail_Area);
        iv_help = (ImageView) findViewById(R.id.Res_help);
        iv_help.setOnClickListener(this);
        button_Code.setOnClickListener(this);
        button_Res.setOnClickListener(this);
        areaSelect.setOnClickListener(this);
        tv_res_detail_help.setOnClickListener(this);
        if (registerType == MsgID.REGISTER_REVERIFY) {
            setNaviBarType(2);
            button_Res.setText("提交");
        }
        // Shows the area text in black once a real place replaces the placeholder, and in light
        // gray while the placeholder is shown.
        tv_Area.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(!tv_Area.getText().toString().equals("所在地")){
                    tv_Area.setTextColor(Color.BLACK);
                }else {
                    tv_Area.setTextColor(Color.LTGRAY);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}

        });
    }

    /**
     * Makes sure mUserInfo is non-null and sets the starting step from registerType. It also
     * builds the countdown and loads the province list.
     */
    private void InitData() {
        application = (mApplication) getApplication();
        mContext = this;
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_WORKING);
        webServiceSoap = application.getWebServiceSoap();
        mUserInfo = application.getUserInfo();
        // Fallback order: the application's copy, then the stored copy from UserInfoData, then a
        // new empty UserInfo. The result is written back to the application so later steps share
        // the same object.
        if (mUserInfo == null) {
            mUserInfo = UserInfoData.getUserInfo(mContext);
            application.setPhoneStateInfo(PhoneStateUtils.getPhoneState(getApplicationContext()));
            if (mUserInfo == null) {
                mUserInfo = new UserInfo();
            }
            application.setUserInfo(mUserInfo);
        }
        // A reverify opens at step 2 with the stored ID card pre-filled. Removing the key listener
        // makes a non-empty ID read-only, so only name, plate and area can change.
        if (registerType == MsgID.REGISTER_REVERIFY) {
            registerStep = 2;
            edit_driverID.setText(mUserInfo.getIDCard());
            CommonUtils.debug(TAG, "ID:" + mUserInfo.getIDCard());
            if (!mUserInfo.getIDCard().equals("")) {
                edit_driverID.setKeyListener(null);
            }
        } else {
            registerStep = 0;
        }
        // With a 60000 ms span and a 1000 ms tick, onTick shows about 60 seconds down to 1, and
        // then onFinish runs.
        timeCount = new TimeCount(60000, 1000);

        try {
            // On any parse failure the assignment is skipped and provinceList keeps its empty
            // starting list.
            provinceList = getProvinceData();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Res_Info_CodeBt:
                CodeBtnClick();
                break;
            case R.id.tv_res_detail_help:
                CommonUtils.MsgShow(mContext, null, getResources().getString(R.string.popup_tile_normal), 0, getResources().getString(R.string.help_checkInfo), StaticData.POPUP_STYLE.NOLY_YES, "", true);
                break;
            case R.id.Res_Detail_Area:
                // When the list is empty, the click only retries the parse and opens no popup, so
                // the user has to tap again to pick a city.
                if (provinceList != null && provinceList.size() != 0) {
                    CommonUtils.popupSelectCity(mContext, provinceList, mHandler, CITY_SELECTOR);
                } else {
                    try {
                        provinceList = getProvinceData();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.Res_help:
                // The help text follows the panel now shown. Steps outside 0 to 2 show nothing.
                if (registerStep == 0) {
                    CommonUtils.MsgShow(mContext, null, getResources().getString(R.string.popup_tile_normal), 0, getResources().getString(R.string.help_checkPhone), StaticData.POPUP_STYLE.NOLY_YES, "", true);
                } else if (registerStep == 1) {
                    CommonUtils.MsgShow(mContext, null, getResources().getString(R.string.popup_tile_normal), 0, getResources().getString(R.string.help_setPassword), StaticData.POPUP_STYLE.NOLY_YES, "", true);
                } else if (registerStep == 2) {
                    CommonUtils.MsgShow(mContext, null, getResources().getString(R.string.popup_tile_normal), 0, getResources().getString(R.string.help_checkInfo), StaticData.POPUP_STYLE.NOLY_YES, "", true);
                }
                break;

            case R.id.Res_Btn:
                // The same button runs the action for the current step. Every action checks input
                // locally first and shows a toast instead of sending when the input is bad.
                if (registerStep == 0) {
                    checkPhone();
                } else if (registerStep == 1) {
                    setPassword();
                } else if (registerStep == 2) {
                    // These checks match the ones in checkDriverInfo (no empty field, 5-character
                    // plate, 18-character ID) and must change together with them. Passing them
                    // here only shows a confirmation dialog, which is handed mHandler; what 1 in
                    // mHandler is the only route into checkDriverInfo. The picked area is checked
                    // here only: checkDriverInfo reads it.
                    String id = ConvertUtils.LetterLowToUp(edit_driverID.getText().toString());
                    String name = edit_driverName.getText().toString();
                    String carNum = ConvertUtils.LetterLowToUp(edit_carNum.getText().toString());
                    if (id.equals("") || carNum.equals("") || name.equals("")) {
                        Toast.makeText(mContext, "身份证号、姓名、车牌号不能为空", Toast.LENGTH_LONG).show();
                    } else {
                        if (carNum.length() != 5) {
                            Toast.makeText(mContext, "请输入正确的车牌号", Toast.LENGTH_LONG).show();
                        } else if (id.length() != 18) {
                            Toast.makeText(mContext, "请输入正确的身份证号", Toast.LENGTH_LONG).show();
                        } else if (selectorCity == null) {
                            Toast.makeText(mContext, "请选择所在地", Toast.LENGTH_LONG).show();
                        } else {
                            // The dialog is passed mHandler and message code 1. The plate line
                            // joins the city's plate prefix from tv_CarType with the typed plate,
                            // so a prefix P and plate 12345 show as P12345, the same value later
                            // sent as carName.
                            CommonUtils.MsgShow(mContext, mHandler, getResources().getString(R.string.popup_tile_normal), 1, "身份证号："
                                    + ConvertUtils.LetterLowToUp(edit_driverID.getText().toString()) + "\r\n" + "司机姓名："
                                    + edit_driverName.getText()+ "\r\n" + "车 牌 号：" + tv_CarType.getText()
                                    + ConvertUtils.LetterLowToUp(edit_carNum.getText().toString())
                                    + "\r\n" + "\r\n" + "请确认信息是否正确？", StaticData.POPUP_STYLE.YESNO, "", true);
                        }
                    }
                }
                break;
            case R.id.title_back:
                // In normal mode back goes one panel down and only leaves from step 0. Server-side
                // results such as a set password stay as they are. Any other mode leaves at once
                // with result 0.
                if (registerType == MsgID.REGISTER_NORMAL) {
                    if (registerStep == 0) {
                        finishResult(0);
                    } else if (registerStep == 1) {
                        registerStep = 0;
                        setNaviBarType(0);
                        button_Res.setText("验证");
                    } else if (registerStep == 2) {
                        registerStep = 1;
                        setNaviBarType(1);
                        button_Res.setText("下一步");
                    }
                } else {
                    finishResult(0);
                }
                break;
            case R.id.title_more:
                // The title "more" action opens the sign-up help from CommonUtils. The Res_help
                // icon instead shows help for the current step.
                CommonUtils.registerHelpShow(this);
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码按钮的点击事件
     */
    private void CodeBtnClick() {
        // The number must be exactly 11 characters; nothing else about it is checked here. It is
        // stored in mUserInfo before the request is sent.
        String phone = edit_Phone.getText().toString();
        if (phone.equals("")) {
            Toast.makeText(mContext, "请输入手机号码！", Toast.LENGTH_LONG).show();
        } else {
            if (phone.length() != 11) {
                Toast.makeText(mContext, "请输入正确手机号码！", Toast.LENGTH_LONG).show();
            } else {
                mUserInfo.setPhone(phone);
                // The button is locked and the countdown started before the reply comes back. Both
                // failure paths post 0xf001 to mHandler, which calls timeCount.onFinish to unlock
                // it early.
                button_Code.setClickable(false);
                timeCount.start();
                NetWorks.getVerificationCodePost(phone, new Observer<CommenResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(RegisterActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                        mHandler.sendEmptyMessage(0xf001);
                    }

                    @Override
                    public void onNext(CommenResult commenResult) {
                        // The server marks failure with result "0"; any other value is taken as
                        // success, and the returned data is added to the success toast.
                        if (commenResult.getResult().equals("0")) {
                            Toast.makeText(RegisterActivity.this, "获取验证码失败，请重试！", Toast.LENGTH_LONG).show();
                            mHandler.sendEmptyMessage(0xf001);
                        } else {
                            Toast toast = Toast.makeText(RegisterActivity.this, "获取验证码成功，请注意查收短信！" + commenResult.getData(), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * 提交注册信息，验证手机号码是否正确
     */
    private void checkPhone() {
        // Needs an 11-character phone and a 6-character code. Both buttons stay locked until the
        // server replies.
        String code = edit_Code.getText().toString();
        String phone = edit_Phone.getText().toString();
        if (phone == null || phone.equals("") || phone.length() != 11) {
            phone = edit_Phone.getText().toString();
            if (phone.equals("")) {
                Toast.makeText(mContext, "请输入手机号码！", Toast.LENGTH_LONG).show();
                return;
            } else if (phone.length() != 11) {
                Toast.makeText(mContext, "请输入正确手机号码！", Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (code.equals("")) {
            Toast.makeText(mContext, "请输入验证码！", Toast.LENGTH_LONG).show();
        } else {
            if (code.length() != 6) {
                Toast.makeText(mContext, "您输入的6位的验证码！", Toast.LENGTH_LONG).show();
            } else {
                button_Code.setClickable(false);
                button_Res.setClickable(false);
                startProgressDialog("正在验证...");
                NetWorks.verfacationCodePost(phone, code, new Observer<CommenResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(RegisterActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                        stopProgressDialog();
                        // After a transport error only the main button is unlocked. The code
                        // button stays locked until the countdown ends.
                        button_Res.setClickable(true);
                    }

                    @Override
                    public void onNext(CommenResult commenResult) {
                        stopProgressDialog();
                        button_Res.setClickable(true);
                        // When the code is rejected, the code button is unlocked at once so a new
                        // code can be requested. The running countdown keeps updating its text
                        // until it ends.
                        if (commenResult.getResult().equals("0")) {
                            button_Code.setClickable(true);
                            Toast.makeText(mContext, "验证失败！" + commenResult.getData(), Toast.LENGTH_LONG).show();
                        } else {
                            // This must run while registerStep is still 0, because onFinish resets
                            // and cancels the countdown only at step 0. Moving the assignment
                            // above this call would leave the countdown running.
                            timeCount.onFinish();
                            setNaviBarType(1);
                            registerStep = 1;
                            button_Res.setText("下一步");
                            // The phone that has now been verified is saved to storage and to the
                            // application, so later steps and a reload in checkDriverInfo can find
                            // it.
                            mUserInfo.setPhone(edit_Phone.getText().toString());
                            UserInfoData.SetUserInfo(mUserInfo, mContext);
                            application.setUserInfo(mUserInfo);
                        }
                    }
                });
            }
        }
    }

    /**
     * 设置密码
     */
    private void setPassword() {
        // Both entries must have at least 6 characters and be equal. For example, "abc123" and
        // "abc124" pass the length check but fail the equality check.
        String phone = edit_Phone.getText().toString();
        if (phone == null || phone.equals("")) {
            Toast.makeText(mContext, "手机号为空！", Toast.LENGTH_LONG).show();
            return;
        }
        String pw1 = edit_pw1.getText().toString();
        String pw2 = edit_pw2.getText().toString();
        if (pw1.length() < 6 || pw2.length() < 6) {
            Toast.makeText(mContext, "密码长度不能小6位，请重新输入！", Toast.LENGTH_LONG).show();
            return;
        }
        if (!pw1.equals(pw2)) {
            Toast.makeText(mContext, "两次输入的密码不一致，请重新输入！", Toast.LENGTH_LONG).show();
            return;
        }
        startProgressDialog("请稍候...");
        // The phone is read again from the SMS panel's field, which still holds the number
        // verified in step 0.
        NetWorks.setPasswordPost(phone, pw1, new Observer<CommenResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(RegisterActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                stopProgressDialog();
            }

            @Override
            public void onNext(CommenResult commenResult) {
                stopProgressDialog();
                if (commenResult.getResult().equals("0")) {
                    Toast.makeText(mContext, "密码设置失败！" + commenResult.getData(), Toast.LENGTH_LONG).show();
                } else {
                    // Success moves to the details panel and saves the user info again with the
                    // same phone.
                    Toast.makeText(mContext, "密码设置成功！", Toast.LENGTH_LONG).show();
                    setNaviBarType(2);
                    button_Res.setText("提交");
                    registerStep = 2;
                    mUserInfo.setPhone(edit_Phone.getText().toString());
                    UserInfoData.SetUserInfo(mUserInfo, mContext);
                    application.setUserInfo(mUserInfo);
                }
            }
        });
    }

    /**
     * 验证司机信息
     */
    private void checkDriverInfo() {
        // Only reached through message 1 from the confirmation dialog. It checks the same rules
        // again, builds the request from the form, and chains the normal-mode login and data load
        // on success.
        String id = ConvertUtils.LetterLowToUp(edit_driverID.getText().toString());
        String name = edit_driverName.getText().toString();
        String carNum = ConvertUtils.LetterLowToUp(edit_carNum.getText().toString());
        // If there is no usable phone, stored info is reloaded. In normal mode the phone from the
        // SMS field is used; in reverify mode the stored phone is kept.
        if (mUserInfo == null || mUserInfo.getPhone().equals("")) {
            mUserInfo = UserInfoData.getUserInfo(mContext);
            if (registerType == MsgID.REGISTER_NORMAL) {
                mUserInfo.setPhone(edit_Phone.getText().toString());
            }
        }
        // The area code is the id read from the city's areacode attribute in the raw XML.
        final String areaCode = selectorCity.getId();
        try {
            application.getPhoneStateInfo().getMAC();
        } catch (Exception e) {
        }
        if (id.equals("") || carNum.equals("") || name.equals("")) {
            Toast.makeText(mContext, "身份证号、姓名、车牌号不能为空", Toast.LENGTH_LONG).show();
        } else {
            if (carNum.length() != 5) {
                Toast.makeText(mContext, "请输入正确的车牌号", Toast.LENGTH_LONG).show();
            } else if (id.length() != 18) {
                Toast.makeText(mContext, "请输入正确的身份证号", Toast.LENGTH_LONG).show();
            } else {
                startProgressDialog("正在提交，请稍候...");
                // The ID value is sent under both "cyzgzh" and "idnumber", and "sex" is sent
                // empty. carName is the plate prefix plus the typed plate, and "type" is
                // registerType written in decimal.
                Map<String, String> params = new HashMap<>();
                params.put("userphone", mUserInfo.getPhone());
                params.put("cyzgzh", id);
                params.put("sex", "");
                params.put("name", name);
                params.put("idnumber", id);
                params.put("carName", tv_CarType.getText() + carNum);
                params.put("mac", application.getPhoneStateInfo().getMAC());
                params.put("imei", application.getPhoneStateInfo().getDeviceID());
                params.put("areacode", areaCode);
                params.put("type", registerType + "");
                NetWorks.registerPostMap(params, new Observer<CommenResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();
                        stopProgressDialog();
                    }

                    @Override
                    public void onNext(CommenResult commenResult) {
                        stopProgressDialog();
                        if (commenResult.getResult().equals("0")) {
                            Toast.makeText(mContext, "信息提交失败：" + commenResult.getData(), Toast.LENGTH_LONG).show();
                        } else {
                            // After a successful submission the main button stays locked, so the
                            // same details cannot be sent twice.
                            button_Res.setClickable(false);
                            Toast.makeText(mContext, "信息提交成功!等待审核！", Toast.LENGTH_LONG).show();
                            // Normal mode logs in at once with the verified phone and with the
                            // password still held in edit_pw1 from step 1. If the version lookup
                            // fails, an empty version string is sent.
                            if (registerType == MsgID.REGISTER_NORMAL) {
                                String version = "";
                                try {
                                    version = AppStateUtils.getVersionName(getApplicationContext(),getApplicationContext().getPackageName());
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                NetWorks.loginPost(mUserInfo.getPhone(), edit_pw1.getText().toString(), version, Build.VERSION.RELEASE, Build.MODEL, application.getPhoneStateInfo().getMAC(), new Observer<LoginBean>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // A transport error during login opens the login screen,
                                        // so the user can sign in by hand.
                                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();
                                        startActivity(new Intent(RegisterActivity.this, LoginNewActivity.class));
                                    }

                                    @Override
                                    public void onNext(LoginBean bean) {
                                        Log.i(TAG,bean.toString());
                                        if (bean.getResult().equals("0")) {
                                            startActivity(new Intent(RegisterActivity.this, LoginNewActivity.class));
                                        } else {
                                            // The login reply supplies the terminal id, the socket
                                            // address and the check flag; only "1" counts as
                                            // checked. The port is read with Integer.parseInt,
                                            // which throws NumberFormatException on a value that
                                            // is not a number.
                                            application.setNotice(bean.getData());
                                            mUserInfo.setTerminalID(bean.getID());
                                            mUserInfo.setSocketIP(bean.getIP());
                                            mUserInfo.setSocketPort(Integer.parseInt(bean.getPort()));
                                            if (bean.getCheck().equals("1")) {
                                                mUserInfo.setCheck(true);
                                            } else {
                                                mUserInfo.setCheck(false);
                                            }
                                            mUserInfo.setPassword(edit_pw1.getText().toString());
                                            mUserInfo.setLastLoginTime(System.currentTimeMillis());
                                            // The user info is saved to storage and to the
                                            // application before the broadcast, so anything that
                                            // handles UPDATE_USERINFO sees the new values.
                                            UserInfoData.SetUserInfo(mUserInfo, mContext);
                                            application.setUserInfo(mUserInfo);
                                            sendDataToService(new Bundle());
                                            //获取司机信息
                                            NetWorks.getDriverInfoPost(mUserInfo.getPhone(), new Observer<DriverInfoBean>() {
                                                @Override
                                                public void onCompleted() {

                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();
                                                    startActivity(new Intent(RegisterActivity.this, LoginNewActivity.class));
                                                }

                                                @Override
                                                public void onNext(DriverInfoBean bean) {
                                                    Log.i(TAG,bean.toString());
                                                    if (bean.getResult().equals("0")) {
                                                        Toast.makeText(mContext, "获取司机信息失败:" + bean.getData(), Toast.LENGTH_LONG).show();
                                                        startActivity(new Intent(RegisterActivity.this, LoginNewActivity.class));
                                                    } else {
                                                        mUserInfo.setCarNum(bean.getCarNum());
                                                        mUserInfo.setIDCard(bean.getID());
                                                        mUserInfo.setName(bean.getName());
                                                        // Order count and rank are read with
                                                        // Integer.parseInt, so values that are not numbers
                                                        // throw there.
                                                        mUserInfo.setOrderCount(Integer.parseInt(bean.getOrdercount()));
                                                        mUserInfo.setRank(Integer.parseInt(bean.getRank()));
                                                        mUserInfo.setIncome(bean.getOrderIncome());
                                                        mUserInfo.setCompany(bean.getCompany());
                                                        mUserInfo.setAreaCode(bean.getAreacode());
                                                        mUserInfo.setCollection(bean.getCollectcount());
                                                        UserInfoData.SetUserInfo(mUserInfo, mContext);
                                                        application.setUserInfo(mUserInfo);
                                                        application.setEntityName(mUserInfo.getCarNum());
                                                        // UserInfoData builds the intent extras from the
                                                        // user info and the reply data. Only its target
                                                        // class is set here.
                                                        Intent intent = UserInfoData.getDriverInfo(mUserInfo, bean.getData());
                                                        intent.setClass(RegisterActivity.this, MenuActivity.class);
                                                        startActivity(intent);
                                                    }
                                                }
                                            });
                                            // This finishes with result 2 right after sending the
                                            // driver-info request, without waiting for its reply.
                                            // The reply later starts the next screen from this
                                            // activity's context.
                                            finishResult(2);
                                        }
                                    }
                                });
                            } else {
                                CommonUtils.debug(TAG, "修改 ok");
                                // A reverify ends with result 1 as soon as the details are
                                // accepted, with no new login.
                                finishResult(1);
                            }
                        }
                    }

                });
            }
        }
    }

    /**
     * Mirrors title_back. At steps 1 and 2 in normal mode the key is consumed by returning true.
     * At step 0, and in reverify mode, finishResult runs and the key still goes on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (registerType == MsgID.REGISTER_NORMAL) {
                if (registerStep == 0) {
                    finishResult(0);
                } else if (registerStep == 1) {
                    registerStep = 0;
                    setNaviBarType(0);
                    button_Res.setText("验证");
                    return b;
                } else if (registerStep == 2) {
                    registerStep = 1;
                    setNaviBarType(1);
                    button_Res.setText("下一步");
                    return b;
                }
            } else {
                finishResult(0);
            }
        }

        b = super.onKeyDown(keyCode, event);
        return b;
    }

    /**
     * 时间计数器
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕 结束计时时的方法
            // Does something only at step 0: it unlocks the code button, shows the re-request text
            // and cancels the countdown. At other steps a call has no effect, so the timer keeps
            // running.
            if (registerStep == 0) {
                button_Code.setText("重新获取");// 重新设置按钮文字
                button_Code.setClickable(true);
                edit_Phone.setEnabled(true);
                this.cancel();
            } else if (registerStep == 1) {
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {// 在计时过程中,执行这个方法
            // Integer division gives whole seconds; for example, 42500 ms left shows as 42
            // seconds.
            button_Code.setText(millisUntilFinished / 1000 + "秒");// 计时过程,显示计时时间
        }
    }

    /**
     * Reuses the open dialog and only changes its text. Showing is skipped while the activity is
     * finishing, so a late reply does not show a dialog on a closing window.
     */
    private void startProgressDialog(String ShowText) {
        if (progressDialog == null) {
            progressDialog = new RunProgressDialog(this, ShowText, R.anim.fram);
        }
        progressDialog.setContent(ShowText);
        if (!isFinishing())
            progressDialog.show();
    }

    /**
     * Setting the field to null means the next startProgressDialog builds a new dialog.
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            if (!isFinishing())
                progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The result code travels as the "result" extra, and the result status is always RESULT_OK.
     */
    private void finishResult(int result) {
        CommonUtils.debug(TAG, "Finish result:" + result);
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("result", result);
        resultIntent.putExtras(bundle);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Pull-parses the raw city resource into a list of provinces. Each province element gives an
     * id and a name; each City element inside it gives a post code, an area code, a name and a
     * plate prefix.
     */
    public ArrayList<Province> getProvinceData() throws XmlPullParserException, IOException {
        ArrayList<Province> provinces = null;
        Province province = null;
        List<City> citys = null;
        City city = null;
        InputStream in = getResources().openRawResource(R.raw.city_henan);
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(in, "utf-8");
        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:// 文档开始事件,可以进行数据初始化处理
                    // START_DOCUMENT is the parser's first event, so the list exists before any
                    // element is handled.
                    provinces = new ArrayList<Province>();
                    break;
                case XmlPullParser.START_TAG:// 开始元素事件
                    String name = xmlPullParser.getName();
                    // Each province element starts a new city list. Cities are added to that list
                    // until the province's end tag.
                    if ("province".equals(name)) {
                        province = new Province();
                        citys = new ArrayList<City>();
                        int count = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            String attrName = xmlPullParser.getAttributeName(i);
                            String attrValue = xmlPullParser.getAttributeValue(i);
                            if ("provinceID".equals(attrName)) {
                                province.setId(attrValue);
                            }
                            if ("province".equals(attrName)) {
                                province.setName(attrValue);
                            }
                        }
                    }
                    // The attributes are read at the start tag, but the city is added to the list
                    // only at its end tag.
                    if ("City".equals(name)) {
                        city = new City();
                        int count = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            String attrName = xmlPullParser.getAttributeName(i);
                            String attrValue = xmlPullParser.getAttributeValue(i);
                            if ("code".equals(attrName)) {
                                city.setPostCode(attrValue);
                            }
                            if ("areacode".equals(attrName)) {
                                city.setId(attrValue);
                            }
                            if ("City".equals(attrName)) {
                                city.setName(attrValue);
                            }
                            if ("CarNum".equals(attrName)) {
                                city.setcarNumType(attrValue);
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:// 结束元素事件
                    // This relies on City elements being nested in a province element, because
                    // citys is created only when a province element starts.
                    if ("City".equals(xmlPullParser.getName())) {
                        citys.add(city);
                    }
                    if ("province".equals(xmlPullParser.getName())) {
                        province.setCitys(citys);
                        provinces.add(province);
                    }
                    break;
                default:
                    break;
            }
            eventType = xmlPullParser.next();
        }
        in.close();
        return provinces;
    }

    /**
     * Type 0, 1 or 2 highlights the matching step label with the background colour, shows that
     * step's marker and panel, and hides the other two. Any other value changes nothing.
     */
    private void setNaviBarType(int type) {
        if (type == 0) {
            tv_res_navi_sms.setTextColor(getResources().getColor(R.color.background));
            tv_res_navi_pwd.setTextColor(getResources().getColor(R.color.lightgray));
            tv_res_navi_detail.setTextColor(getResources().getColor(R.color.lightgray));
            iv_res_navi_sms.setVisibility(View.VISIBLE);
            iv_res_navi_pwd.setVisibility(View.INVISIBLE);
            iv_res_navi_detail.setVisibility(View.INVISIBLE);
            layout_SMSCheck.setVisibility(View.VISIBLE);
            layout_Password.setVisibility(View.GONE);
            layout_Detail.setVisibility(View.GONE);
        } else if (type == 1) {
            tv_res_navi_sms.setTextColor(getResources().getColor(R.color.lightgray));
            tv_res_navi_pwd.setTextColor(getResources().getColor(R.color.background));
            tv_res_navi_detail.setTextColor(getResources().getColor(R.color.lightgray));
            iv_res_navi_sms.setVisibility(View.INVISIBLE);
            iv_res_navi_pwd.setVisibility(View.VISIBLE);
            iv_res_navi_detail.setVisibility(View.INVISIBLE);
            layout_SMSCheck.setVisibility(View.GONE);
            layout_Password.setVisibility(View.VISIBLE);
            layout_Detail.setVisibility(View.GONE);
        } else if (type == 2) {
            tv_res_navi_sms.setTextColor(getResources().getColor(R.color.lightgray));
            tv_res_navi_pwd.setTextColor(getResources().getColor(R.color.lightgray));
            tv_res_navi_detail.setTextColor(getResources().getColor(R.color.background));
            iv_res_navi_sms.setVisibility(View.INVISIBLE);
            iv_res_navi_pwd.setVisibility(View.INVISIBLE);
            iv_res_navi_detail.setVisibility(View.VISIBLE);
            layout_SMSCheck.setVisibility(View.GONE);
            layout_Password.setVisibility(View.GONE);
            layout_Detail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends an "MENU2SERVICE" broadcast with MSG_TYPE "UPDATE_USERINFO". setPackage limits
     * delivery to receivers in this app's own package.
     */
    private void sendDataToService(Bundle bundle) {
        bundle.putString("MSG_TYPE", "UPDATE_USERINFO");
        Intent intent = new Intent("MENU2SERVICE");
        intent.putExtras(bundle);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Together with the call in onResume, this keeps this instance's status entry current
        // while it moves between the foreground and the background.
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_PAUSE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_WORKING);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_DESTROY);
    }

    /**
     * A touch that reaches the activity while a view has focus only hides the soft keyboard. It
     * returns whether the keyboard was hidden and does not pass the event to super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result ;
        if(getCurrentFocus()!=null){
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            result = mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Built during field initialisation on the main thread, so messages from the city popup and
     * the confirmation dialog are handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CITY_SELECTOR:
                    Bundle bundle = msg.getData();
                    // The popup returns the province name at index 0 and the city name at index 1.
                    // The area text shows the two joined together even if no match is found below.
                    String[] result = bundle.getStringArray("result");
                    tv_Area.setText(result[0] + result[1]);
                    for (int i = 0; i < provinceList.size(); i++) {
                        // Matching is by name. The search stops after the first matching province,
                        // and a later matching city inside it overrides an earlier one. If nothing
                        // matches, selectorCity keeps its earlier value.
                        if (result[0].equals(provinceList.get(i).getName())) {
                            for (int j = 0; j < provinceList.get(i).getCitys().size(); j++) {
                                if (result[1].equals(provinceList.get(i).getCitys().get(j).getName())) {
                                    selectorCity = provinceList.get(i).getCitys().get(j);
                                    tv_CarType.setText(selectorCity.getcarNumType());
                                }
                            }
                            break;
                        }
                    }
                    break;
                case 0xf001:
                    // Posted by both failure paths of CodeBtnClick to unlock the code button early
                    // while registerStep is still 0.
                    timeCount.onFinish();
                    break;
                case 1:
                    // Posted by the step-2 confirmation dialog; this is the only place where
                    // checkDriverInfo is called.
                    checkDriverInfo();
                    break;
                default:
                    break;
            }
        }
    };
}
