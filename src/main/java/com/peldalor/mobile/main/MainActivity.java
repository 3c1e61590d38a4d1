package com.peldalor.mobile.main;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.peldalor.mobile.filechooser.FileSelectActivity;
import com.peldalor.mobile.utils.Util;

import org.apache.cordova.CordovaActivity;

/**
 * 主界面：Cordova 的 WebView，并为各插件准备 Util 中的共享状态
 */
public class MainActivity extends CordovaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.mainActivity = this;
		Util.activity = this;
		Util.context = getApplicationContext();
		Util.contentResolver = getContentResolver();
		Util.fileSelectIntent = new Intent(this, FileSelectActivity.class);
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		Util.isHaveNet = networkInfo != null && networkInfo.isConnected();
		// 文件选择器等待 isLoadingFile 变为 false，所以在扫描线程开始前就置为 true
		Util.isLoadingFile = true;
		new Thread() {
			public void run() {
				Util.getAllFiles(MainActivity.this);
			}
		}.start();
		loadUrl(launchUrl);
	}

	/**
	 * openFileChooser 以请求码 1 打开文件选择器，并等待 Util.upFilePath 被赋值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK && intent != null) {
				Util.upFilePath = intent.getStringExtra("file_chooser");
			} else {
				Util.upFilePath = "no select file";
			}
		}
	}
}
