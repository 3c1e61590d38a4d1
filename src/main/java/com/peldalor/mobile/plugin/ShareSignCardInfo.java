/*
 * Cordova plugin that shares a check-in record as plain text to the app named by wxpackageName,
 * after confirming that app is installed. The shareWX action builds the text from arguments 3, 2
 * and 0 (employee, time, place) plus an optional note at index 4. A missing app or any other
 * action produces an error callback, and an exception is reported with its message.
 */
package com.peldalor.mobile.plugin;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.peldalor.mobile.utils.Util;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class ShareSignCardInfo extends CordovaPlugin {
	private static final String wxpackageName = "com.tencent.mm";
	private static final String amapShare="https://www.amap.com/regeo";//高德地图的url
	private static final String amapShareAddress="http://m.amap.com/share/index/";//高德地图的url
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {
		try {
			if (action.equals("shareWX")) {
				if (checkPackName(wxpackageName)) {
					String content = "";
					content += "【示例ERP打卡分享】";
					content += "\n员工：" + args.getString(3);
					content += "\n时间：" + args.getString(2);
					content += "\n地点：" + args.getString(0);
					// The note line is added only when index 4 holds a non-null, non-empty string.
					if(!args.isNull(4)&&!"".equals(args.getString(4)))
						content += "\n备注：" + args.getString(4);

					Intent intent = new Intent();
					// setPackage limits the send intent to activities of that one app.
					intent.setPackage(wxpackageName);
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, content);
					Util.mainActivity.startActivity(intent);
					callbackContext.success("success");
					return true;
				}
			}
			callbackContext.error("找不到分享应用");
		} catch (Exception e) {

			callbackContext.error("系统异常：" + e.getMessage());
		}
	
		return false;

	}

	/**
	 * Scans every installed package for an exact name match and returns false if none matches.
	 */
	public boolean checkPackName(String packName) {
		boolean isInstalled = false;
		PackageManager pm = Util.mainActivity.getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		for (PackageInfo info : pinfo)

		{
			if (packName.equals(info.packageName)) {
				isInstalled = true;
				break;
			}
		}

		return isInstalled;
	}
}
