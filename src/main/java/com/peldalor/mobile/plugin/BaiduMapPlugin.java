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
 * polling a static Util field once a second until the broadcast receiver fills it.
 */
public class BaiduMapPlugin extends CordovaPlugin {

    private BroadcastReceiver broadcastReceiver;
    public static String LOCATION_BCR = "location_bcr";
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

                // There is no timeout. The wait only ends if execute is off the UI thread, because
                // otherwise the posted Runnable could never run.
                do {
                    Thread.sleep(1000);
                }while(Util.address == null || Util.address.equals(""));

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
                        }
                    };

                    //设置一个过滤器
                    IntentFilter intentToReceiveFilter = new IntentFilter();
                    intentToReceiveFilter.addAction(LOCATION_BCR);
                    Util.context.registerReceiver(broadcastReceiver, intentToReceiveFilter);
                }
            });

            try {

                do {
                    Thread.sleep(1000);
                }while(Util.distance == null || Util.distance.equals(""));

                DistanceComputeInterface distanceComputeInterface = DistanceComputeImpl.getInstance();
                // The "distance" extra is "longitude,latitude"; "116.40,39.90" gives 116.40 and
                // 39.90. Text that is not numeric throws NumberFormatException, which this catch
                // does not handle.
                double longitude1 = Double.valueOf(Util.distance.split(",")[0]).doubleValue();
                double latitude1 = Double.valueOf(Util.distance.split(",")[1]).doubleValue();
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
