package com.peldalor.mobile.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 获取来电号码：来电响铃时把号码以表单字段 phone POST 到 saveUrl
 */
public class IncomingCallService extends Service {
	private TelephonyManager telephonyManager;
	private String saveUrl;

	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				savePhone(incomingNumber);
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		saveUrl = intent.getStringExtra("saveUrl");
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		return START_REDELIVER_INTENT;
	}

	private void savePhone(final String phone) {
		final String url = saveUrl;
		new Thread() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(("phone=" + URLEncoder.encode(phone, "UTF-8")).getBytes("UTF-8"));
					out.close();
					Log.v("savePhone", phone + ":" + connection.getResponseCode());
					connection.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
