package com.peldalor.mobile.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.peldalor.inf.DistanceComputeInterface;
import com.peldalor.mobile.utils.BaiduLocation;
import com.peldalor.mobile.utils.DistanceComputeImpl;
import com.peldalor.mobile.utils.Util;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Both actions post a location request to the UI thread. They then block the calling thread,
 * polling a static Util field once a second until the broadcast receiver fills it, for
 * LOCATION_TIMEOUT seconds at most.
 */
public class BaiduMapPlugin extends CordovaPlugin {

    private BroadcastReceiver broadcastReceiver;
    public static String LOCATION_BCR = "location_bcr";
    /**
     * 等待定位结果的最长秒数
     */
    public static int LOCATION_TIMEOUT = 60;
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        boolean flag = true;
        if (action.equals("getAddress")) {

            // Cleared so that the loop below waits for a new broadcast rather than returning the
            // previous address.
            Util.address = "";
            this.cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    BaiduLocation location = new BaiduLocation();
                    location.requestLocationInfo();
                    broadcastReceiver = new BroadcastReceiver() {
                        //重写onReceive方法
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            String address = intent.getStringExtra("address");
                            Util.address = address;
                            Util.context.unregisterReceiver(this);
                        }
                    };

                    //设置一个过滤器
                    IntentFilter intentToReceiveFilter = new IntentFilter();
                    // The receiver gets every broadcast with action LOCATION_BCR and copies one
                    // extra into Util.
                    intentToReceiveFilter.addAction(LOCATION_BCR);
                    Util.context.registerReceiver(broadcastReceiver, intentToReceiveFilter);
                }
            });

            try {

                // The wait only ends with a result if execute is off the UI thread, because
                // otherwise the posted Runnable could never run.
                int waited = 0;
                do {
                    Thread.sleep(1000);
                }while((Util.address == null || Util.address.equals("")) && ++waited < LOCATION_TIMEOUT);

                if(Util.address == null || Util.address.equals("")){
                    callbackContext.error("定位超时！");
                    return true;
                }
                callbackContext.success(Util.address);

            }catch(InterruptedException e){
                e.printStackTrace();
                callbackContext.error("异常！");
                flag = false;
            }

        }else if(action.equals("getDistance")){


            // Argument order is longitude first, then latitude.
            double longitude = args.getDouble(0);
            double latitude = args.getDouble(1);
            // Cleared, as in getAddress, so that the wait is for this request's fix.
            Util.distance = "";

            this.cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    BaiduLocation location = new BaiduLocation();
                    location.requestLocationInfo();
                    broadcastReceiver = new BroadcastReceiver() {
                        //重写onReceive方法
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            String distance = intent.getStringExtra("distance");
                            Util.distance = distance;
                            Util.context.unregisterReceiver(this);
                        }
                    };

                    //设置一个过滤器
                    IntentFilter intentToReceiveFilter = new IntentFilter();
                    intentToReceiveFilter.addAction(LOCATION_BCR);
                    Util.context.registerReceiver(broadcastReceiver, intentToReceiveFilter);
                }
            });

            try {

                int waited = 0;
                do {
                    Thread.sleep(1000);
                }while((Util.distance == null || Util.distance.equals("")) && ++waited < LOCATION_TIMEOUT);

                if(Util.distance == null || Util.distance.equals("")){
                    callbackContext.error("定位超时！");
                    return true;
                }

                DistanceComputeInterface distanceComputeInterface = DistanceComputeImpl.getInstance();
                // The "distance" extra is "longitude,latitude"; "116.40,39.90" gives 116.40 and
                // 39.90. Text that is not numeric throws NumberFormatException, which this catch
                // does not handle.
                double longitude1 = Double.valueOf(Util.distance.split(",")[0]);
                double latitude1 = Double.valueOf(Util.distance.split(",")[1]);
                double distance = distanceComputeInterface.getShortDistance(longitude,latitude,longitude1,latitude1);
                // The distance is narrowed to float before being sent as text.
                callbackContext.success(String.valueOf((float)distance));

            }catch(InterruptedException e){
                e.printStackTrace();
                callbackContext.error("异常！");
                flag = false;
            }
        } else {

            callbackContext.error("failier!");
            flag = false;
        }

        return flag;
    }

}
