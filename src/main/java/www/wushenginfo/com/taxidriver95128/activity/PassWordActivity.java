/*
 * Resets the account password from a phone number, an SMS verification code, a new password
 * entered twice and, in one mode, an 18-character ID number. The intent's "TYPE" extra chooses the
 * mode: 0 hides the ID field, while any other value shows it, requires it and pre-fills the phone
 * from the stored user info as read-only. The code button checks the phone, disables itself behind
 * a 60-second countdown and requests a code through NetWorks; a failed request posts
 * GET_SMS_VERIFY_FAIL to mHandler, which ends the countdown early. The reset button validates
 * every field in turn, shows a progress dialog and submits the change, finishing the screen once
 * the server reports success.
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import rx.Observer;

import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.DataProcess.UserInfoData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.Views.RunProgressDialog;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.network.NetWorks;
import www.wushenginfo.com.taxidriver95128.network.bean.CommenResult;
import www.wushenginfo.com.taxidriver95128.utils.Common.ConvertUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.LetterLowerToUpper;
import www.wushenginfo.com.taxidriver95128.utils.Common.PhoneStateUtils;
import www.wushenginfo.com.taxidriver95128.utils.Entity.MsgID;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;
import www.wushenginfo.com.taxidriver95128.utils.WebUtils.WebService_Soap;

public class PassWordActivity extends Activity {
    private static final String TAG = "RegisterActivity";

    private EditText edit_Phone;
    private EditText edit_Code;
    private EditText edit_ID;
    private EditText edit_NewPassword;
    private EditText edit_NewPassword_check;
    private Button button_Code;
    private Button btnResetPassword;

    private WebService_Soap webServiceSoap;
    private UserInfo mUserInfo;
    private ImageView IV_Back;

    private Context mContext;
    private Handler mHandler;
    /**
     * Countdown that keeps the code button disabled and shows the seconds left until another code
     * can be requested.
     */
    private TimeCount timeCount;

    private mApplication application;
    private RunProgressDialog progressDialog;// 菊花


    private int passwordType = 0;  //密码状态 0：不需要身份证号  1：需要身份证号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword);

        //获取type
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "TYPE" key gives 0, so the ID field stays hidden and is not checked.
            passwordType = intent.getExtras().getInt("TYPE", 0);
        } else {
            passwordType = 0;
        }

        // initData runs first because initView reads mUserInfo, which initData guarantees is
        // non-null.
        initData();
        initView();
    }

    private void initView() {
        button_Code = (Button) findViewById(R.id.Find_Info_GetCode);
        edit_Phone = (EditText) findViewById(R.id.Find_Info_PhoneNum);
        edit_Code = (EditText) findViewById(R.id.Find_Info_Code);
        edit_ID = (EditText) findViewById(R.id.Find_Info_ID);
        edit_NewPassword = (EditText) findViewById(R.id.Find_Info_NewPW);
        edit_NewPassword_check = (EditText) findViewById(R.id.Find_Info_reNewPW);

        btnResetPassword = (Button) findViewById(R.id.Find_Btn);
        IV_Back = (ImageView) findViewById(R.id.Find_Return);

        // 身份证大写
        edit_ID.setTransformationMethod(new LetterLowerToUpper());
        // The transformation method only changes how the ID is displayed; ResetBtnClick
        // upper-cases the value itself before checking and sending it.
        if (passwordType == 0) {
            edit_ID.setVisibility(View.GONE);
        } else {
            edit_ID.setVisibility(View.VISIBLE);

            // Removing the key listener stops keyboard editing, so the reset goes to the stored
            // phone number.
            if (mUserInfo.getPhone() != null && !mUserInfo.getPhone().equals("")) {
                edit_Phone.setText(mUserInfo.getPhone());
                edit_Phone.setKeyListener(null);
            }
        }


        IV_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        button_Code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CodeBtnClick();
            }
        });

        btnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetBtnClick();
            }
        });
    }

    private void initData() {
        application = (mApplication) getApplication();
        mContext = getApplicationContext();
        webServiceSoap = application.getWebServiceSoap();

        mUserInfo = application.getUserInfo();

        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_WORKING);
        // When the application has no user yet, the persisted user is loaded, or an empty UserInfo
        // is created if none is saved, and stored back. mUserInfo is never null after this.
        if (mUserInfo == null) {
            mUserInfo = UserInfoData.getUserInfo(mContext);
            application.setPhoneStateInfo(PhoneStateUtils.getPhoneState(getApplicationContext()));

            if (mUserInfo == null) mUserInfo = new UserInfo();
            application.setUserInfo(mUserInfo);
        }

        // 60 000 ms in total, ticking every 1 000 ms.
        timeCount = new TimeCount(1000 * 60, 1000);//60秒

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // GET_SMS_VERIFY_FAIL is sent by the verification-code observer when the
                    // request fails. It ends the countdown at once and re-enables the button.
                    case MsgID.GET_SMS_VERIFY_FAIL:
                        timeCount.onFinish();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * An empty phone and a phone that is not exactly 11 characters get separate messages; a
     * 10-character entry gets the second one. The countdown and the request start only for 11
     * characters.
     */
    private void CodeBtnClick() {
        String Phone = edit_Phone.getText().toString();
        if (Phone.equals("")) {
            Toast.makeText(mContext, "请输入手机号码！", Toast.LENGTH_LONG).show();
        } else if (Phone.length() != 11) {
            Toast.makeText(mContext, "请输入正确手机号码！", Toast.LENGTH_LONG).show();
        } else {
            mUserInfo.setPhone(Phone);
            // The button is disabled before the request is sent, so repeated taps cannot start
            // extra countdowns; TimeCount.onFinish enables it again.
            button_Code.setClickable(false);
            timeCount.start();
            Observer<CommenResult> observer = new Observer<CommenResult>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(PassWordActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                    mHandler.sendEmptyMessage(MsgID.GET_SMS_VERIFY_FAIL);
                }

                @Override
                public void onNext(CommenResult commenResult) {
                    // A result of "0" counts as failure and ends the countdown through the
                    // handler; any other result counts as success, and the returned data is
                    // appended to the centred toast.
                    if (commenResult.getResult().equals("0")) {
                        Toast.makeText(PassWordActivity.this, "获取验证码失败，请重试！", Toast.LENGTH_LONG).show();
                        mHandler.sendEmptyMessage(MsgID.GET_SMS_VERIFY_FAIL);
                    } else {
                        Toast toast = Toast.makeText(PassWordActivity.this, "获取验证码成功，请注意查收短信！" + commenResult.getData(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            };
            NetWorks.getVerificationCodePost(Phone, observer);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: phone, code length of 6, ID (only
     * when passwordType is nonzero), password length of at least 6, then the confirmation match.
     */
    private void ResetBtnClick() {
        String Code = edit_Code.getText().toString();
        String Phone = edit_Phone.getText().toString();
        // The ID is upper-cased before both the 18-character check and the request, so a
        // lower-case letter in it still passes and is sent in upper case.
        String ID = ConvertUtils.LetterLowToUp(edit_ID.getText().toString());
        String Password = edit_NewPassword.getText().toString();

        if (Phone == null || Phone.equals("") || Phone.length() != 11) {
            Phone = edit_Phone.getText().toString();
            if (Phone.equals("")) {
                Toast.makeText(mContext, "请输入手机号码！", Toast.LENGTH_LONG).show();
                return;
            } else if (Phone.length() != 11) {
                Toast.makeText(mContext, "请输入正确手机号码！", Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (Code.equals("")) {
            Toast.makeText(mContext, "请输入验证码！", Toast.LENGTH_LONG).show();
        } else if (Code.length() != 6) {
            Toast.makeText(mContext, "您输入的6位的验证码！", Toast.LENGTH_LONG).show();
        } else if (passwordType != 0 && (ID.length() != 18 || ID == "" || ID == null)) {
            Toast.makeText(mContext, "请输入正确的身份证号！", Toast.LENGTH_LONG).show();
        } else if (Password.length() < 6) {
            Toast.makeText(mContext, "密码长度不能小于6位！", Toast.LENGTH_LONG).show();
        } else if (Password == "" || Password == null) {
            Toast.makeText(mContext, "密码不能为空！", Toast.LENGTH_LONG).show();
        } else if (!edit_NewPassword_check.getText().toString().equals(edit_NewPassword.getText().toString())) {
            Toast.makeText(mContext, "两次输入的密码不一致，请重新输入！", Toast.LENGTH_LONG).show();
        } else {
            // onCompleted and onError both dismiss this dialog; a successful reset dismisses it
            // before finish, since nothing is dismissed once the activity is finishing.
            startProgressDialog("正在提交信息，请稍候...");
            Observer<CommenResult> observer = new Observer<CommenResult>() {
                @Override
                public void onCompleted() {
                    PassWordActivity.this.stopProgressDialog();
                }

                @Override
                public void onError(Throwable e) {
                    PassWordActivity.this.stopProgressDialog();
                    Toast.makeText(PassWordActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onNext(CommenResult commenResult) {
                    if (commenResult.getResult().equals("0")) {
                        // After a rejected reset, the code button is enabled again so the user can
                        // request a fresh code.
                        button_Code.setClickable(true);
                        Toast.makeText(mContext, "修改密码失败：" + commenResult.getData(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, "修改密码成功！" + commenResult.getData(), Toast.LENGTH_LONG).show();
                        PassWordActivity.this.stopProgressDialog();
                        finish();
                    }
                }
            };
            NetWorks.ChangePasswordPost(Phone, Code, ID, Password, observer);
        }
    }

    /**
     * onTick shows the whole seconds left, so 45 500 ms remaining displays as 45 seconds.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            button_Code.setText("重新获取");
            button_Code.setClickable(true);
            edit_Phone.setEnabled(true);
            this.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            button_Code.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    // 菊花
    private void startProgressDialog(String ShowText) {
        // The dialog is created lazily and reused until stopProgressDialog clears it; its text is
        // updated on every call, and it is not shown while the activity is finishing.
        if (progressDialog == null) {
            progressDialog = new RunProgressDialog(this, ShowText, R.anim.fram);
        }
        progressDialog.setContent(ShowText);
        if (!this.isFinishing()) {
            progressDialog.show();
        }
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            if (!this.isFinishing()) {
                progressDialog.dismiss();
            }
            // The reference is cleared even when dismiss was skipped, so the next start builds a
            // new dialog.
            progressDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        // Cancelling the timer stops ticks from updating the button after the activity is
        // destroyed.
        timeCount.cancel();
        application.setApplicationStatus(hashCode(), StaticData.ACTIVITY_STATUS_DESTROY);
    }
}
