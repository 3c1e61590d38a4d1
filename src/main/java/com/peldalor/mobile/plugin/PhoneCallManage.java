/*
 * Cordova plugin that starts IncomingCallService on onCreate, passing it the first argument, and
 * stops it on onDestroy, showing the same toast in both cases. Both actions report success; any
 * other action returns false without touching the callback.
 */
package com.peldalor.mobile.plugin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.peldalor.mobile.utils.IncomingCallService;
import com.peldalor.mobile.utils.Util;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PhoneCallManage extends CordovaPlugin {
	private ProgressDialog dialog;// 进度条对话框

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		dialog = new ProgressDialog(Util.mainActivity);

		if (action.equals("onCreate")) {
			Log.v("onCreate", "*********************************************PhoneCallManage");
			String saveUrl = args.getString(0);
			Log.v("onCreate-saveUrl", "*********************************************"+saveUrl);
			Intent inComingService=new Intent(Util.mainActivity
					.getApplicationContext(), IncomingCallService.class);
			// The URL reaches the service as the saveUrl extra on the start intent.
			inComingService.putExtra("saveUrl", saveUrl);
			Util.mainActivity.getApplicationContext().startService(inComingService);
			Toast.makeText(Util.mainActivity.getApplicationContext(),
					"获取来电号码", Toast.LENGTH_SHORT).show();
		} else if (action.equals("onDestroy")) {
			Log.v("onDestroy", "*********************************************PhoneCallManage");
			// Stopping only needs an intent naming the same service class; no extras are required
			// to match it.
			Util.mainActivity.getApplicationContext().stopService(new Intent(Util.mainActivity
					.getApplicationContext(), IncomingCallService.class));
			Toast.makeText(Util.mainActivity.getApplicationContext(),
					"获取来电号码", Toast.LENGTH_SHORT).show();
		} else {
			
			return false;
		}
		callbackContext.success("success");
		return true;
	}

}
