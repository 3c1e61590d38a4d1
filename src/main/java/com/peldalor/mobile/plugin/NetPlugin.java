/*
 * Cordova plugin over the shared IM login flag: getIsLoginIMStatus answers true only when
 * Util.isLoginIM and Util.isHaveNet are both set, and restoreLoginIMStatus clears the login flag.
 */
package com.peldalor.mobile.plugin;

import com.peldalor.mobile.utils.Util;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NetPlugin extends CordovaPlugin{
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		if(action.equals("getIsLoginIMStatus")){//获取登录IM状态
			if(Util.isLoginIM&&Util.isHaveNet)
				callbackContext.success("true");
			else callbackContext.success("false");
			return true;
		}else if(action.equals("restoreLoginIMStatus")){//复原登录IM状态
			Util.isLoginIM=false;
			callbackContext.success("success");
			return true;
		}
		callbackContext.error("failier!");
		return false;
	}
}
