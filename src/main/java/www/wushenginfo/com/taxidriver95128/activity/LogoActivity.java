/*
 * Runs the launch screen: it resets the app's shared network state, then decides whether the
 * driver goes straight to the menu or to the login screen. initData checks connectivity and builds
 * a Handler whose message codes drive the sequence. Message 1001 starts the socket service and an
 * update check, and the update result either installs a new build or leads to 1000. Message 1000
 * tries an automatic login with the stored account and then a driver-profile request. Failures on
 * these paths go to startLoginActivity, success opens MenuActivity, and mUserInfo, mHandler and
 * updateUtils are shared across these asynchronous callbacks.
 */
package www.wushenginfo.com.taxidriver95128.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import rx.Observer;

import www.wushenginfo.com.taxidriver95128.DataProcess.StaticData;
import www.wushenginfo.com.taxidriver95128.DataProcess.UserInfoData;
import www.wushenginfo.com.taxidriver95128.R;
import www.wushenginfo.com.taxidriver95128.mApplication.mApplication;
import www.wushenginfo.com.taxidriver95128.network.NetWorks;
import www.wushenginfo.com.taxidriver95128.network.bean.DriverInfoBean;
import www.wushenginfo.com.taxidriver95128.network.bean.LoginBean;
import www.wushenginfo.com.taxidriver95128.service.SocketService;
import www.wushenginfo.com.taxidriver95128.utils.Common.AppStateUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;
import www.wushenginfo.com.taxidriver95128.utils.Common.PhoneStateUtils;
import www.wushenginfo.com.taxidriver95128.utils.Entity.PhoneStateInfo;
import www.wushenginfo.com.taxidriver95128.utils.Entity.UserInfo;
import www.wushenginfo.com.taxidriver95128.utils.Update.UpdateUtils;
import www.wushenginfo.com.taxidriver95128.utils.WebUtils.RetrofitUtils;

public class LogoActivity extends Activity {

	private final String TAG = "LogoActivity";
	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

	private UpdateUtils updateUtils;
	private Context mContext;
	private UserInfo mUserInfo;
	private PhoneStateInfo phoneStateInfo;
	private Handler mHandler;
	private mApplication application;
	/**
	 * Read only when message 1001 builds UpdateUtils, so each environment branch in initData
	 * assigns it before sending 1001.
	 */
	private String UpdateAPK_URL = "http://download.example/Taxi_Driver_Update.xml";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo1);
		TextView tv = (TextView) findViewById(R.id.Logo_VersionTV);

		// Net type 0 and a null web service client are set before any request is made; the
		// activity registers itself under its hash code, and onDestroy marks the same key as
		// destroyed.
		application = (mApplication) getApplication();
		application.setNetType(0);
		application.setWebServiceSoap(null);
		application.setApplicationStatus(this.hashCode(),
				StaticData.ACTIVITY_STATUS_WORKING);

		RetrofitUtils.resetUtils();
		Log.i("LogoActivity", "http url:reset utils");

		mContext = this;
		// If the package lookup fails, the label keeps whatever text the layout gives it.
		try {
			tv.setText("v" + AppStateUtils.getVersionName(getApplicationContext(), getApplicationContext().getPackageName()));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		initData();
	}

	private void initData() {
		phoneStateInfo = PhoneStateUtils.getPhoneState(getApplicationContext());
		Log.i(TAG, "\u624b\u673a\u578b\u53f7:" + Build.MODEL + " SDK\u7248\u672c:" + Build.VERSION.SDK
				+ " \u7cfb\u7edf\u7248\u672c:" + Build.VERSION.RELEASE + " MAC:"
				+ phoneStateInfo.getMAC());
		// Net type 0 means no network connection
		if (phoneStateInfo.getNet_Type() == 0) {
			Log.i("_Log", "\u5f39\u6846");
			// The dialog cannot be cancelled, so its button is the only way on, and it leads to
			// login; the handler is never created on this path, so no update check or auto login
			// runs.
			new AlertDialog.Builder(mContext)
					.setCancelable(false)
					.setTitle("\u63d0\u793a\uff01")
					.setMessage("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5...")
					.setPositiveButton("\u786e\u5b9a",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startLoginActivity();
								}
							}).show();
		}

		else {
			application.setPhoneStateInfo(phoneStateInfo);
			mUserInfo = UserInfoData.getUserInfo(mContext);
			application.setUserInfo(mUserInfo);
			// The || short-circuits, so getPhone is never called on a null user; this case is only
			// logged, and message 1000 later falls back to login because haveData stays false.
			if (mUserInfo == null || mUserInfo.getPhone().isEmpty()) {
				Log.i("Logo", "userInfo is null");
			}
			// Created in onCreate on the main thread, so messages are handled on the UI thread,
			// where the Toasts and dialogs below must run.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// An empty string is used if the version lookup fails; the value is only sent
					// with the login request.
					String appVersion = "";
					try {
						appVersion = AppStateUtils.getVersionName(
								getApplicationContext(),
								getApplicationContext().getPackageName());
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// True only once a login request has been started; if it is still false after
					// the checks, the login screen opens at once, otherwise the observers decide.
					boolean haveData = false;
					super.handleMessage(msg);
					switch (msg.what) {
					case 1000: // automatic login with the stored account
						if (mUserInfo != null) {
							// An empty stored password skips auto login, and the fallback below
							// opens the login screen.
							if (!mUserInfo.getPassword().equals("")) {
								CommonUtils
										.debug("Logo",
												"\u4e0a\u6b21\u767b\u9646\u65f6\u95f4:"
														+ new SimpleDateFormat(
																"yyyy-MM-dd HH:mm:ss")
																.format(new Date(
																		mUserInfo
																				.getLastLoginTime())));
								// Only log in automatically if the last login was within 7 days
								if ((System.currentTimeMillis() - mUserInfo
										.getLastLoginTime()) < StaticData.MAX_LOGIN_INTERNAL) {
									// Set before the request is sent so the fallback below does
									// not also open login while the request is in flight; if the
									// stored time is older than MAX_LOGIN_INTERNAL milliseconds,
									// this branch is skipped and login opens.
									haveData = true;

									NetWorks.loginPost(mUserInfo.getPhone(),
											mUserInfo.getPassword(),
											appVersion, Build.VERSION.RELEASE,
											Build.MODEL,
											phoneStateInfo.getMAC(),
											new Observer<LoginBean>() {
												@Override
												public void onCompleted() {

												}

												@Override
												public void onError(
														Throwable e) {
													// Request or parse errors show the exception text
													// and fall back to login.
													Toast.makeText(mContext,
															"http onError"+e.toString(),
															Toast.LENGTH_LONG)
															.show();
													startLoginActivity();
												}

												@Override
												public void onNext(
														LoginBean bean) {
													Log.i("LogoActivity",
															bean.toString());
													// A result of "0" means the server rejected the
													// login; any other value is treated as success.
													if (bean.getResult()
															.equals("0")) {
														Toast.makeText(
																mContext,
																"\u767b\u9646\u5931\u8d25:"
																		+ bean.getData(),
																Toast.LENGTH_LONG)
																.show();
														startLoginActivity();
													} else {
														application
																.setNotice(bean
																		.getData());
														mUserInfo.setTerminalID(bean
																.getID());
														mUserInfo.setSocketIP(bean
																.getIP());
														// The port arrives as a string and is parsed to an
														// int for the socket settings.
														mUserInfo.setSocketPort(Integer
																.parseInt(bean
																		.getPort()));
														// Only "1" sets the check flag; any other value
														// clears it.
														if (bean.getCheck()
																.equals("1")) {
															mUserInfo
																	.setCheck(true);
														} else {
															mUserInfo
																	.setCheck(false);
														}
														// Refreshing the time restarts the auto login window
														// from now, so the next launch within
														// MAX_LOGIN_INTERNAL logs in again without the login
														// screen.
														mUserInfo
																.setLastLoginTime(System
																		.currentTimeMillis());
														// The broadcast below carries only a message type,
														// so the updated user info is stored and published
														// to the application first.
														UserInfoData
																.SetUserInfo(
																		mUserInfo,
																		mContext);
														application
																.setUserInfo(mUserInfo);
														sendDataToService(new Bundle());
														// Chained inside the login success path, so the
														// driver profile is requested only after the login
														// is accepted.
														NetWorks.getDriverInfoPost(mUserInfo.getPhone(),
																new Observer<DriverInfoBean>() {

																	@Override
																	public void onCompleted() {

																	}

																	@Override
																	public void onError(
																			Throwable e) {
																		Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG).show();
																		startLoginActivity();
															
																	}

																	@Override
																	public void onNext(
																			DriverInfoBean bean) {
																		Log.i("LogoActivity",bean.toString());
																		if (bean.getResult().equals("0"))
																		{
																			Toast.makeText(mContext, "\u83b7\u53d6\u53f8\u673a\u4fe1\u606f\u5931\u8d25:"+bean.getData(), Toast.LENGTH_LONG).show();
																			startLoginActivity();
																			
																		}else
																		{
																			mUserInfo.setCarNum(bean.getCarNum());
																			mUserInfo.setIDCard(bean.getID());
																			mUserInfo.setName(bean.getName());
																			// Order count and rank arrive as strings and are
																			// parsed to ints.
																			mUserInfo.setOrderCount(Integer.parseInt(bean.getOrdercount()));
																			mUserInfo.setRank(Integer.parseInt(bean.getRank()));
																			mUserInfo.setIncome(bean.getOrderIncome());
																			mUserInfo.setCompany(bean.getCompany());
																			mUserInfo.setAreaCode(bean.getAreacode());
																			mUserInfo.setCollection(bean.getCollectcount());
																			UserInfoData.SetUserInfo(mUserInfo, mContext);
																			application.setUserInfo(mUserInfo);
																			application.setEntityName(mUserInfo.getCarNum());
																			// The intent built from the profile data gets its
																			// target here; finish removes the launch screen so
																			// Back from the menu does not return to it.
																			Intent intent = UserInfoData.getDriverInfo(mUserInfo, bean.getData());
																			intent.setClass(LogoActivity.this,MenuActivity.class);
																			LogoActivity.this.startActivity(intent);
																			LogoActivity.this.finish();																			}
																	}

																});

													}

												}

											});

								}
							}

						}
						if (!haveData) {
							startLoginActivity();
						}
						break;
					case 1001: // start the socket service and check for updates
						Log.i("LogoActivity", "Start SocketService");
						// The service state in NetWorks is reset before SocketService is started.
						NetWorks.resetService();
						startService(new Intent(getApplicationContext(),
								SocketService.class));
						try {
							// UpdateUtils is given this handler, and the UPDATE_* cases below
							// handle its result codes; if construction fails, nothing here sends a
							// follow-up message.
							updateUtils = new UpdateUtils(LogoActivity.this,
									mHandler, UpdateAPK_URL);
							updateUtils.CheckUpdate();
						} catch (PackageManager.NameNotFoundException e) {
							Log.i("Logo", "checkUpdate:" + e.toString());
							e.printStackTrace();
						}
						break;
					case UpdateUtils.UPDATE_NO: // no update needed
						Log.i("Logo", "no update");
						// The one-second pause runs on a background thread so the UI thread is not
						// blocked; the message is then queued back onto the handler's thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Log.i("Logo", "no update send msg");
								mHandler.sendEmptyMessage(1000);
							}
						}).start();

						break;
					case UpdateUtils.UPDATE_NEW: { // update available
						// The first button starts the download, and the second closes the dialog
						// and moves on to auto login.
						updateUtils.showUpdataDialog(
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										updateUtils.downAPK();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										mHandler.sendEmptyMessage(1000);
									}
								});
						break;
					}

					case UpdateUtils.UPDATE_INSTALL: { // download finished
						updateUtils.installApk();
						break;
					}
					// Message 1002 is consumed with no action, unlike unknown codes.
					case 1002: {
						break;
					}
					// Any other code moves on to an auto login attempt.
					default: {
						mHandler.sendEmptyMessage(1000);
						break;
					}
					}
				}
			};

			// Without debug mode, the release net type and update address are used at once; in
			// debug mode a dialog picks net type 0 or 1 with a matching update address, and each
			// choice then sends 1001.
			if (!application.DebugEn) {
				application.setNetType(0);
				UpdateAPK_URL = "http://download.example/Taxi_Driver_Update.xml";
				mHandler.sendEmptyMessage(1001);
			} else {
				new AlertDialog.Builder(mContext)
						.setCancelable(false)
						.setTitle("\u63d0\u793a\uff01")
						.setMessage("\u8bf7\u9009\u62e9\u7f51\u7edc\u73af\u5883")
						.setPositiveButton("\u6b63\u5f0f",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										application
												.setNetType(0);
										UpdateAPK_URL = "http://download.example/Taxi_Driver_Update.xml";
										mHandler.sendEmptyMessage(1001);
									}
								})
						.setNegativeButton("\u6d4b\u8bd5",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										application
												.setNetType(1);
										UpdateAPK_URL = "http://203.0.113.44:8080/AppUpdate/Taxi_Driver_Update.xml";
										mHandler.sendEmptyMessage(1001);
									}
								}).show();
			}
		}
	}

	/**
	 * Back is handled without calling super, so the launch screen cannot be left mid-sequence;
	 * other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			return false;
		}
		default: {
			return super.onKeyDown(keyCode, event);
		}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.setApplicationStatus(this.hashCode(),
				StaticData.ACTIVITY_STATUS_DESTROY);
	}

	/**
	 * Replaces this screen with the login screen; finishing here means whichever failure path
	 * calls it ends the launch flow.
	 */
	private void startLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(LogoActivity.this, LoginNewActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * setPackage limits the broadcast to receivers in this app; the service side tells this
	 * request apart by the MSG_TYPE extra.
	 */
	private void sendDataToService(Bundle bundle) {
		bundle.putString("MSG_TYPE", "UPDATE_USERINFO");
		Intent mIntent = new Intent("MENU2SERVICE");
		mIntent.putExtras(bundle);
		mIntent.setPackage(getPackageName());
		sendBroadcast(mIntent);
	}
}
