/*
 * Tracks whether the phone is busy with a call in the public static phoneInUsed flag, which other
 * code can read without a receiver instance. An outgoing-call broadcast sets the flag at once. Any
 * other broadcast reads the current call state from TelephonyManager: ringing or off-hook sets the
 * flag, and idle clears it.
 */
package www.wushenginfo.com.taxidriver95128.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 手机来电状态监听
 *
 */
public class PhoneStatReceiver extends BroadcastReceiver {
	private static final String TAG = "message";
	private static boolean mIncomingFlag = false;
	private static String mIncomingNumber = null;
	public static boolean  phoneInUsed = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			phoneInUsed = true;
			mIncomingFlag = false;
			String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			Log.i(TAG, "call OUT:" + phoneNumber);
		}
		else {
			TelephonyManager tManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tManager.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					phoneInUsed = true;
					// The ringing number is kept in a static field so that the later off-hook log
					// can show it.
					mIncomingNumber = intent.getStringExtra("incoming_number");
					Log.i(TAG, "RINGING :" + mIncomingNumber);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					phoneInUsed = true;
					Log.i(TAG, "incoming ACCEPT :" + mIncomingNumber);

					break;
				case TelephonyManager.CALL_STATE_IDLE:
					phoneInUsed = false;
					Log.i(TAG, "incoming IDLE");

					break;
			}
		}
	}
}
