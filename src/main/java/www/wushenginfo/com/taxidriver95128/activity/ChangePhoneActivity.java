/*
 * Runs a two-step phone number change: the user first proves ownership of the current number with
 * an SMS code, then enters a new number and its code. The `step` field (0 or 1) selects which
 * panel, countdown button and submit action are active, and `setNaviBarType` swaps the panels to
 * match. One shared countdown drives whichever code button belongs to the current step. Network
 * results come back through `Observer` callbacks; the final change result is forwarded to
 * `mHandler`, which stores the new number locally and asks the user to log in again.
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import rx.Observer;

import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.Views.RunProgressDialog;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.network.NetWorks;
import www.wushenginfo.com.taxidriver95128.network.bean.CommenResult;
import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.SqliteUtils;
import www.wushenginfo.com.taxidriver95128.utils.Entity.MsgID;

public class ChangePhoneActivity extends Activity implements View.OnClickListener{

	private EditText et_old_phone,et_new_phone;  //输入的手机号
	private EditText et_old_phone_code,et_new_phone_code;  //输入的验证码
	private Button   btn_old_phone,btn_new_phone; //获取验证码按钮
	private Button   btn_bottom; //验证和修改共用一个按钮

	private TextView tv_old_phone; //修改的时候，显示老手机号

	private TextView tv_navi_old_phone,tv_navi_new_phone;
	private ImageView iv_navi_old_phone,iv_navi_new_phone;
	private View layout_old_phone,layout_new_phone;

	private int step = 0;  //0：验证老手机阶段   1：设定新手机阶段

	private Handler mHandler;
	private RunProgressDialog progressDialog;
	/**
	 * One countdown serves both code buttons, so a reset or cancel always acts on the button
	 * chosen by the current `step`.
	 */
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changephone);
		// `initView` must run first, because `initData` writes into `et_old_phone`.
		initView();
		initData();
	}

	/**
	 * Binds the views and routes the two code buttons, the bottom button and the back icon to
	 * `onClick`, which dispatches on the view id.
	 */
	private void initView() {
		layout_old_phone = findViewById(R.id.ll_old_phone);
		tv_navi_old_phone = (TextView)findViewById(R.id.tv_navi_old_phone);
		iv_navi_old_phone = (ImageView)findViewById(R.id.iv_navi_old_phone);
		et_old_phone = (EditText)findViewById(R.id.et_old_phone);
		et_old_phone_code = (EditText)findViewById(R.id.et_old_phone_code);
		btn_old_phone = (Button)findViewById(R.id.btn_old_phone);

		layout_new_phone = findViewById(R.id.ll_new_phone);
		tv_navi_new_phone = (TextView)findViewById(R.id.tv_navi_new_phone);
		iv_navi_new_phone = (ImageView)findViewById(R.id.iv_navi_new_phone);
		tv_old_phone = (TextView)findViewById(R.id.tv_old_phone);
		et_new_phone = (EditText)findViewById(R.id.et_new_phone);
		et_new_phone_code = (EditText)findViewById(R.id.et_new_phone_code);
		btn_new_phone = (Button)findViewById(R.id.btn_new_phone);

		btn_bottom = (Button)findViewById(R.id.btn_bottom);

		btn_old_phone.setOnClickListener(this);
		btn_new_phone.setOnClickListener(this);
		btn_bottom.setOnClickListener(this);

		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	private void initData() {

		mApplication application = (mApplication) getApplication();
		// Status per instance, keyed by hashCode: WORKING while in front (here and in onResume),
		// PAUSE after onPause, DESTROY after onDestroy.
		application.setApplicationStatus(this.hashCode(), StaticData.ACTIVITY_STATUS_WORKING);

		// The old-number field is prefilled only when the stored user phone is non-empty;
		// otherwise the user types it.
		if(!application.getUserInfo().getPhone().equals("")){
			et_old_phone.setText(application.getUserInfo().getPhone());
		}
		progressDialog =  new RunProgressDialog(ChangePhoneActivity.this,"正在请求中...",R.anim.fram);
		// 60 000 ms in total with a tick every 1 000 ms, which gives a 60-second wait before a new
		// code can be requested.
		timeCount = new TimeCount(60000, 1000);

		// Receives results from the network callbacks and from the popup, keyed by `MsgID` values.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what){
					case MsgID.RELOGIN: {  //重新登录
						mApplication application  = (mApplication)getApplication();
						application.reLogin = true;
						finish();
						break;
					}
					case MsgID.GET_SMS_VERIFY_FAIL:{//获取验证码返回
						// Calling `onFinish` directly stops the countdown early and makes the
						// current step's code button clickable again, so a failed request lets the
						// user retry at once.
						timeCount.onFinish();
						break;
					}
					case MsgID.CHECK_NEW_PHONE: {  //修改信息的Post回来的信息
						CommenResult res = (CommenResult)msg.obj;
						// A result of "0" means failure here, as in every other callback in this
						// activity; the server's data text is appended to the message.
						if (res.getResult().equals("0")) {
							Toast.makeText(ChangePhoneActivity.this, "修改失败！" + res.getData(), Toast.LENGTH_LONG).show();
						} else {
							// The new number is written to the local user record before the
							// prompt. The prompt carries MsgID.RELOGIN, which the relogin case
							// above handles.
							SqliteUtils.changeSQLiteUserPhone(ChangePhoneActivity.this, ((mApplication)getApplication()).getUserInfo(), et_new_phone.getText().toString());

							// The popup has only a confirm button, and its message id is
							// `RELOGIN`, so confirming closes this screen through the relogin
							// case.
							CommonUtils.MsgShow(ChangePhoneActivity.this, mHandler,
									getResources().getString(R.string.popup_tile_normal),
									MsgID.RELOGIN,
									"手机号码更改成功，请您重新登陆！",
									StaticData.POPUP_STYLE.NOLY_YES,
									"",
									false);

						}
					}
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_back:{
				// Same behaviour as the hardware back key. In step 1 it returns to step 0 instead
				// of closing, after resetting the new-number code button.
				if(step == 0){
					finish();
				}else if(step == 1){
					timeCount.onFinish();
					step = 0;
					setNaviBarType(0);
					btn_bottom.setText("验证");
				}else{
					finish();
				}
				break;
			}
			case R.id.btn_old_phone:{
				CodeBtnClick(et_old_phone.getText().toString(),(Button)v);
				break;
			}
			case R.id.btn_new_phone:{
				CodeBtnClick(et_new_phone.getText().toString(),(Button)v);
				break;
			}
			case R.id.btn_bottom:{
				if(step == 0){
					checkOldPhone();
				}else if(step == 1){
					checkNewPhone();
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * 设置上方步骤栏
	 * @param type   // 0：老手机  1新手机
     */
	private void setNaviBarType(int type){
		// Type 0 highlights the old-number step and shows only its panel. Type 1 does the same for
		// the new-number step. Any other value changes nothing.
		if(type == 0){
			tv_navi_old_phone.setTextColor(getResources().getColor(R.color.background));
			tv_navi_new_phone.setTextColor(getResources().getColor(R.color.lightgray));
			iv_navi_old_phone.setVisibility(View.VISIBLE);
			iv_navi_new_phone.setVisibility(View.INVISIBLE);
			layout_old_phone.setVisibility(View.VISIBLE);
			layout_new_phone.setVisibility(View.GONE);
		}else if(type == 1){
			tv_navi_old_phone.setTextColor(getResources().getColor(R.color.lightgray));
			tv_navi_new_phone.setTextColor(getResources().getColor(R.color.background));
			iv_navi_old_phone.setVisibility(View.INVISIBLE);
			iv_navi_new_phone.setVisibility(View.VISIBLE);
			layout_old_phone.setVisibility(View.GONE);
			layout_new_phone.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取验证码的按钮被点击
	 * @param phone  要获取验证码的手机号
	 * @param button  当前点击的按钮
     */
	private void CodeBtnClick(String phone,Button button){
		// The number must be exactly 11 characters. For example, a 10-character entry only shows a
		// toast and sends no request.
		if(phone.equals("")){
			Toast.makeText(ChangePhoneActivity.this, "请输入手机号码！", Toast.LENGTH_LONG).show();
		}else if(phone.length() != 11){
			Toast.makeText(ChangePhoneActivity.this,"请输入正确手机号码！",Toast.LENGTH_LONG).show();
		}else{
			// The button is disabled and the countdown starts before the request is sent. A
			// failure then reverts both through `GET_SMS_VERIFY_FAIL`, while success leaves the
			// countdown running.
			button.setClickable(false);
			timeCount.start();

			NetWorks.getVerificationCodePost(phone, new Observer<CommenResult>() {
				@Override
				public void onCompleted() {

				}

				@Override
				public void onError(Throwable e) {
					Toast.makeText(ChangePhoneActivity.this, e.toString(), Toast.LENGTH_LONG).show();
					// Routed through the handler so the timer reset follows the same path as a
					// server-side failure.
					mHandler.sendEmptyMessage(MsgID.GET_SMS_VERIFY_FAIL);
				}

				@Override
				public void onNext(CommenResult commenResult) {
					if (commenResult.getResult().equals("0")) {
						Toast.makeText(ChangePhoneActivity.this, "获取验证码失败，请重试！", Toast.LENGTH_LONG).show();
						mHandler.sendEmptyMessage(MsgID.GET_SMS_VERIFY_FAIL);
					} else {
						Toast toast = Toast.makeText(ChangePhoneActivity.this, "获取验证码成功，请注意查收短信！" + commenResult.getData(), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			});

		}
	}

	/**
	 * 老手机点击继续的按钮
	 */
	private void checkOldPhone(){
		String phone = et_old_phone.getText().toString();
		String code = et_old_phone_code.getText().toString();
		// This block is entered only when the number is not exactly 11 characters. It re-reads the
		// field, shows the matching toast and returns, so no request is made.
		if(!(phone != null && !phone.equals("") && phone.length() == 11)){
			phone = et_old_phone.getText().toString();
			if(phone.equals("")){
				Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_LONG).show();
				return;
			}else if(phone.length() != 11){
				Toast.makeText(this,"请输入正确手机号码！",Toast.LENGTH_LONG).show();
				return;
			}
		}

		// The code must be exactly 6 characters, for example "123456"; an empty or wrong-length
		// code only shows a toast.
		if(code.equals("")){
			Toast.makeText(this,"请输入验证码！",Toast.LENGTH_LONG).show();
		}else if(code.length() != 6){
			Toast.makeText(this,"您输入的6位的验证码！",Toast.LENGTH_LONG).show();
		}else{
			// Both buttons are blocked while verification runs so it cannot be submitted twice;
			// onNext and onError unblock them.
			btn_old_phone.setClickable(false);
			btn_bottom.setClickable(false);
			CommonUtils.startProgressDialog(ChangePhoneActivity.this, progressDialog, "正在提交中，请稍候...");

			NetWorks.verfacationCodePost(phone, code, new Observer<CommenResult>() {
				@Override
				public void onCompleted() {

				}

				@Override
				public void onError(Throwable e) {
					Toast.makeText(ChangePhoneActivity.this, e.toString(), Toast.LENGTH_LONG).show();
					CommonUtils.stopProgressDialog(ChangePhoneActivity.this, progressDialog);
					btn_old_phone.setClickable(true);
					btn_bottom.setClickable(true);
				}

				@Override
				public void onNext(CommenResult commenResult) {
					CommonUtils.stopProgressDialog(ChangePhoneActivity.this, progressDialog);
					btn_old_phone.setClickable(true);
					btn_bottom.setClickable(true);
					if (commenResult.getResult().equals("0")) {
						Toast.makeText(ChangePhoneActivity.this, "验证失败！" + commenResult.getData(), Toast.LENGTH_LONG).show();
					} else {
						// The timer is finished while `step` is still 0, so the old-number button
						// is reset before the switch. Setting `step` to 1 first would reset the
						// new-number button instead.
						timeCount.onFinish();
						setNaviBarType(1);   //设置步骤栏
						step = 1;			//标记进入步骤2
						btn_bottom.setText("修改");
						tv_old_phone.setText(et_old_phone.getText().toString());   //设置老手机号码
					}
				}
			});
		}
	}

	/**
	 * 新手机修改手机号按钮点击
	 */
	private void checkNewPhone(){
		String phone = et_new_phone.getText().toString();
		String code = et_new_phone_code.getText().toString();
		// Same length rule as for the old number: exactly 11 characters or an early return with a
		// toast.
		if(!(phone != null && !phone.equals("") && phone.length() == 11)){
			phone = et_new_phone.getText().toString();
			if(phone.equals("")){
				Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_LONG).show();
				return;
			}else if(phone.length() != 11){
				Toast.makeText(this,"请输入正确手机号码！",Toast.LENGTH_LONG).show();
				return;
			}
		}
		// The new number is compared with the old number shown after step 1, not with the old
		// input field.
		if(phone.equals(tv_old_phone.getText().toString())){
			Toast.makeText(this,"旧手机号与新手机号相同，请重新输入新手机号！",Toast.LENGTH_LONG).show();
			return ;
		}
		if(code.equals("")){
			Toast.makeText(this,"请输入验证码！",Toast.LENGTH_LONG).show();
		}else if(code.length() != 6){
			Toast.makeText(this,"您输入的6位的验证码！",Toast.LENGTH_LONG).show();
		} else{

			String[] ss = new String[]{tv_old_phone.getText().toString(), et_new_phone_code.getText().toString(), et_new_phone.getText().toString()};

			if (progressDialog == null)
				progressDialog = new RunProgressDialog(ChangePhoneActivity.this, "正在提交中，请稍候...", R.anim.fram);
			// Sends the verified old number, the new code and the new number. The result is not
			// handled here; `onNext` forwards it to the handler.
			NetWorks.changeDriverPhonePost(tv_old_phone.getText().toString(), et_new_phone_code.getText().toString(), et_new_phone.getText().toString(), new Observer<CommenResult>() {
				@Override
				public void onCompleted() {

				}

				@Override
				public void onError(Throwable e) {
					Toast.makeText(ChangePhoneActivity.this, e.toString(), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onNext(CommenResult commenResult) {
					// Wrapped as `CHECK_NEW_PHONE` so the result handling, the local update and
					// the popup all run in `handleMessage`.
					Message msg = new Message();
					msg.what = MsgID.CHECK_NEW_PHONE;
					msg.obj = commenResult;
					mHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * 倒计时
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * A countdown whose button is picked by `step` at each callback.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长, 和计时的时间间隔
		}
		@Override
		public void onTick(long millisUntilFinished) {//计时过程
			if(step == 0) {
				// Shows whole seconds left. For example, 59 400 ms remaining / 1000 = 59, shown as
				// "59秒".
				btn_old_phone.setText(millisUntilFinished / 1000 + "秒");
			}else if(step == 1){
				btn_new_phone.setText(millisUntilFinished / 1000 + "秒");
			}
		}
		@Override
		public void onFinish() {//计时完毕时触发
			// Called both by the timer and directly by this activity. The explicit `cancel` stops
			// any pending ticks when it is invoked early.
			if(step == 0) {
				btn_old_phone.setText("重新获取");
				btn_old_phone.setClickable(true);
				et_old_phone.setEnabled(true);
				cancel();
			}else if(step == 1){
				btn_new_phone.setText("重新获取");
				btn_new_phone.setClickable(true);
				et_new_phone.setEnabled(true);
				cancel();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In step 0 the activity finishes and the key still reaches the superclass. In step 1 the
		// flow goes back to the old-number panel after resetting the new-number timer button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(step == 0){
				finish();
			}else if(step == 1){
				timeCount.onFinish();
				step = 0;
				setNaviBarType(0);
				btn_bottom.setText("验证");
				// Consuming the key here keeps the superclass from closing the activity while
				// going back from step 1 to step 0.
				return true;
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((mApplication)getApplication()).setApplicationStatus(this.hashCode(),StaticData.ACTIVITY_STATUS_PAUSE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((mApplication)getApplication()).setApplicationStatus(this.hashCode(),StaticData.ACTIVITY_STATUS_WORKING);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no further ticks touch the buttons after the activity is
		// destroyed.
		timeCount.cancel();
		((mApplication)getApplication()).setApplicationStatus(this.hashCode(),StaticData.ACTIVITY_STATUS_DESTROY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no child view consumes hides the soft keyboard when some view has focus;
		// the event counts as handled if the keyboard was hidden.
		if(getCurrentFocus() != null){
			InputMethodManager mInputMethodManager = (InputMethodManager)getSystemService(ChangePhoneActivity.this.INPUT_METHOD_SERVICE);
			return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
}
