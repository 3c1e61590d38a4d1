package com.peldalor.mobile.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.peldalor.mobile.utils.Util;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps one string under key "company" in the private preferences file COMPANYINFO.
 */
public class CompanyInfo extends CordovaPlugin{

    public static final String COMPANYINFO = "COMPANYINFO";

    @Override
    public boolean execute(String action,JSONArray args,CallbackContext callbackContext) throws JSONException {
        boolean flag = true;
        Log.v("action","*********************************************" + action);
        if(action.equals("getCompanyInfo")) {
            // Yields "" when nothing has been saved, and that is still sent as success.
            String company = this.getCompanyInfo(callbackContext);
            callbackContext.success(company);
        }else if(action.equals("saveCompanyInfo")){
            this.saveCompanyInfo(args);
            callbackContext.success("成功保存企业信息！");
        }else{
            callbackContext.error("failier!");
            flag = false;
        }
        return flag;
    }

    private String getCompanyInfo(CallbackContext callbackContext) {

        SharedPreferences sPreferences = Util.context.getSharedPreferences(COMPANYINFO,Context.MODE_PRIVATE);
        String company = sPreferences.getString("company", "");
        Log.v("company",company);
        return company;
    }

    private void saveCompanyInfo(JSONArray args) throws JSONException {

        SharedPreferences sPreferences = Util.context.getSharedPreferences(COMPANYINFO,Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedata= sPreferences.edit();
        // args[0] is stored as given. With empty args, getString throws before anything is
        // written.
        sharedata.putString("company", args.getString(0));
        // commit writes synchronously, so the value is saved before the success callback is sent.
        sharedata.commit();
    }
}
