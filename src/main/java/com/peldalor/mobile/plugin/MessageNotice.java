/*
 * Cordova plugin that posts a status-bar notification for the remind action, taking the title and
 * text from the first two arguments. The ticker joins both with a colon, and tapping opens the
 * main activity's current intent and clears the notification.
 */
package com.peldalor.mobile.plugin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.peldalor.erp.R;
import com.peldalor.mobile.utils.Util;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MessageNotice extends CordovaPlugin {

	public static final String COMPANYINFO = "COMPANYINFO";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		if (action.equals("remind")) {
			String title = args.getString(0);

			String content = args.getString(1);

			BitmapFactory
					.decodeResource(Util.mainActivity.getResources(), R.drawable.icon);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					Util.mainActivity).setSmallIcon(R.drawable.notice)

					.setContentTitle(title).setContentText(content);

			mBuilder.setTicker(title + ":" + content);
			mBuilder.setAutoCancel(true);
			Intent resultIntent = Util.mainActivity.getIntent();

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
			// extras on each reminder.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					Util.mainActivity, 0, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			mBuilder.setContentIntent(resultPendingIntent);

			NotificationManager mNotificationManager = (NotificationManager) Util.mainActivity
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// The fixed id 0 makes each new reminder replace the one before it instead of
			// stacking.
			mNotificationManager.notify(0, mBuilder.build());

			callbackContext.success("success");
			return true;
		}
		// Any other action receives an error callback and returns false.
		callbackContext.error("failier!");
		return false;
	}
}
