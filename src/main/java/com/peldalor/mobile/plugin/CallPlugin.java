package com.peldalor.mobile.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.peldalor.mobile.utils.Util;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Starts a phone call or a Skype call for the number or account in args[0].
 */
public class CallPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action,JSONArray args,CallbackContext callbackContext) throws JSONException {
        boolean flag = true;
        if(action.equals("call")) {
            String phone = args.getString(0);
            // ACTION_CALL dials without showing the dialer and needs CALL_PHONE. Without that
            // permission startActivity throws SecurityException out of execute.
            Intent phoneIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone));
            //启动
            Util.mainActivity.startActivity(phoneIntent);
            // Success means only that the call activity was started.
            callbackContext.success("");
        }else if (action.equals("callSkype")){

            String skypeAccount = args.getString(0);
            // Builds "skype:<account>?call"; account "user1" gives "skype:user1?call".
            String url = "skype:" + skypeAccount + "?call";
            initiateSkypeUri(Util.mainActivity,url);
            // Success is reported even when Skype is missing and the store page was opened
            // instead.
            callbackContext.success("");
        }else {
            callbackContext.error("failier!");
            flag = false;
        }
        return flag;
    }

    private void initiateSkypeUri(Context myContext, String mySkypeUri) {

        // Make sure the Skype for Android client is installed.
        if (!isSkypeClientInstalled(myContext)) {
            Toast.makeText(Util.mainActivity, "您的手机尚未安装Skype，请先下载安装！", Toast.LENGTH_LONG).show();
            goToMarket(myContext);
            return;
        }
        // Create the Intent from our Skype URI.
        Uri skypeUri = Uri.parse(mySkypeUri);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, skypeUri);
        // Restrict the Intent to being handled by the Skype for Android client
        // only.
        myIntent.setComponent(new ComponentName("com.skype.raider",
                "com.skype.raider.Main"));
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Initiate the Intent. It should invoke the Skype for Android client.
        myContext.startActivity(myIntent);
        return;
    }

    private boolean isSkypeClientInstalled(Context myContext) {
        PackageManager myPackageMgr = myContext.getPackageManager();
        try {
            // NameNotFoundException means the package is not installed.
            myPackageMgr.getPackageInfo("com.skype.raider",
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return (false);
        }
        return (true);
    }

    private void goToMarket(Context myContext) {
        // Throws ActivityNotFoundException if no app handles market: URIs.
        Uri marketUri = Uri.parse("market://details?id=com.skype.raider");
        Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(myIntent);
        return;
    }
}
