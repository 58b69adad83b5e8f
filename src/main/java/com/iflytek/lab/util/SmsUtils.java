/*
 * Sends a text message when the SIM is ready; otherwise it shows the user a one-button dialog and
 * sends nothing.
 */
package com.iflytek.lab.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;

import com.iflytek.lab.R;
import com.iflytek.lab.dialog.AlertDialog;

public class SmsUtils {
	
	public static String SMS_SEND_ACTION = "com.iflytek.ggread.SMS_SEND_ACTION";

	public static String SMS_DELIVERED_ACTION = "com.iflytek.ggread.SMS_DELIVERED_ACTION";
	
	
	/**
	 * 发送短信
	 * @param context
	 * @param phoneNumber
	 * @param message
	 * @return
	 */
	public static boolean sendSms(Context context, String phoneNumber, String message) {

		boolean sent = false;
		if (SimUtils.isSimReady(context)) {			
			// Appending the phone number makes the action differ per recipient, and since
			// PendingIntent matching compares actions, sends to different numbers do not share one
			// broadcast.
			Intent sendIntent = new Intent(SMS_SEND_ACTION + phoneNumber);
			Intent deliverIntent = new Intent(SMS_DELIVERED_ACTION + phoneNumber);
			PendingIntent sendPI = PendingIntent.getBroadcast(context, 0, sendIntent, 0);
			PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0, deliverIntent, 0);
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(phoneNumber, null, message, sendPI, deliverPI);
			// True means the message was handed to SmsManager, not that it was sent or delivered;
			// those outcomes arrive later as the two broadcasts.
			sent = true;
		} else {
			// When the SIM is not ready, nothing is sent and false is returned right after the
			// dialog is shown.
			final AlertDialog dialog = new AlertDialog(context);
			dialog.setTitle(R.string.sim_not_ready_title);
			dialog.setMessage(R.string.sim_not_ready_message);
			dialog.setCenterButton(R.string.alert_ok, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
			dialog.show();
		}
		
		return sent;
	} 

}
