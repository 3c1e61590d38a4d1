package com.peldalor.mobile.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.peldalor.mobile.utils.Util;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * Cordova plugin that opens route planning in the app with package com.autonavi.minimap. It
 * registers itself as the GPS LocationListener only so it can request updates; every callback is
 * empty.
 */
public class AmapPlugin extends CordovaPlugin implements LocationListener{

    private static final int BAIDU_READ_PHONE_STATE =100;
    private static final int PRIVATE_CODE = 1315;
    private AMapLocationClient locationClient;
    private AMapLocation location2;
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

        try{
            boolean flag = true;
            // "checkAmap" always reports an error and returns false.
            if(action.equals("checkAmap")){
                callbackContext.error("找不到对应选项!");
                flag = false;
            }else if(action.equals("direct")){
                // args[0] picks how the start point is given, args[1] is the destination name, and
                // args[2]/args[3] carry start data for some modes.
                String startMode = args.getString(0);
                StringBuilder uriSb = new StringBuilder();
                uriSb.append("androidamap://route/plan/?sid=BGVIS1&t=0");
                if(startMode != null){
                    // The literal is tested with endsWith, so this matches whenever startMode
                    // is a suffix of it. For example, "" or "Address" both take this GPS branch,
                    // because it is checked first.
                    if("getCurrentGPSAddress".endsWith(startMode)){
                        boolean checkflag = checkGPSPermission();
                        if(checkflag == false){
                            // Returns without any callback while the settings screen or the
                            // permission prompt is showing. The caller has to retry once the user
                            // responds.
                            return false;
                        }else{
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map = getLocation(map);
                            if(map!=null&&map.get("lat")!=null&&map.get("lng") != null){
                                uriSb.append("&slat=").append(map.get("lat"))
                                        .append("&slon=").append(map.get("lng"));
                            }else{
                                if(map.get("errorMsg") != null && !("".equals(map.get("errorMsg").toString()))){
                                    callbackContext.error(map.get("errorMsg").toString());
                                }
                                return false;
                            }
                        }
                    }else if("haveAddress".endsWith(startMode)){
                        uriSb.append("&sname=").append(String.valueOf(args.get(2)).trim());
                    }else if("havelatlng".endsWith(startMode)){
                        double lat = args.getDouble(2);
                        double lng = args.getDouble(3);
                        uriSb.append("&slat=").append(lat).append("&slon=").append(lng);
                    }else if("currentAddress".endsWith(startMode)){
                    }
                }
                // The destination is appended after any start parameters. args[1] is converted
                // with String.valueOf, so a JSON null becomes the text "null".
                uriSb.append("&dname=").append(String.valueOf(args.get(1)).trim());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.autonavi.minimap");
                intent.setData(Uri.parse(uriSb.toString()));
                // If no activity handles the intent, this throws ActivityNotFoundException, which
                // the catch below reports as 系统异常.
                Util.mainActivity.startActivity(intent);
            }else{
                callbackContext.error("找不到对应选项!");
                flag = false;
            }
            // On success "direct" only returns true. The callback is never invoked.
            return flag;

        }catch (Exception e){
            callbackContext.error("系统异常："+e.getMessage());
        }
        return false;
    }

    /**
     * True only when the GPS provider is enabled and either the API level is below 23 or fine
     * location is granted. Otherwise it starts the settings screen or a permission request and
     * returns false straight away, before the user answers.
     */
    public boolean checkGPSPermission(){
        LocationManager lm = (LocationManager)Util.mainActivity.getSystemService(Context.LOCATION_SERVICE);
        boolean flag = false;
        if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            // 返回开启GPS导航设置界面
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            Util.mainActivity.startActivityForResult(intent, PRIVATE_CODE);
        }else{
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                if(Util.mainActivity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                    Util.mainActivity.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},1);

                }else{
                    flag = true;
                }

            }else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Returns null when neither location permission is held; the error text goes into the passed
     * map, which the caller no longer has. Otherwise it returns the same map holding lat/lng or
     * errorMsg.
     */
    public HashMap<String, Object> getLocation(HashMap<String, Object> map) throws Exception{
        // 获取LocationManager服务
        LocationManager lm = (LocationManager)Util.mainActivity.getSystemService(Util.mainActivity.LOCATION_SERVICE);
        Location location = null;
        // 以最高精度获取最佳Provider
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // Passing true restricts the choice to enabled providers.
        String bestProvider = lm.getBestProvider(criteria, true);
        // checkSelfPermission exists from API 23 on; below that the manifest's permissions are held.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                Util.mainActivity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                Util.mainActivity.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED){
            // 注册位置改变监听器， GPS信号每隔60秒更新一次，或当距离改变1米时更新一次；onDestroy 时注销
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 1, this);
            // The value used is the cached last fix of the best provider, not an update from the
            // listener registered above. It can be stale, or null if there is no cached fix.
            location = lm.getLastKnownLocation(bestProvider);
            new AMapLocationClient(Util.mainActivity);
            map = updateLocation(location,map);
        }else{
            map.put("errorMsg", "没有GPS使用权限！");
            return null;
        }
        return map;
    }

    /**
     * Updates requested in getLocation arrive here and are dropped. They go on until onDestroy.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onDestroy() {
        ((LocationManager)Util.mainActivity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Latitude and longitude are stored as Double degrees. A null location gives only errorMsg,
     * which callers treat as a failure.
     */
    private HashMap<String, Object> updateLocation(Location location,HashMap<String, Object> map) throws Exception {


        if (location != null) {
            map.put("lat", location.getLatitude());
            map.put("lng", location.getLongitude());
        } else {
            map.put("errorMsg", "定位失败！请检查GPS使用权限");
        }
        return map;
    }

    /**
     * Forwards to the activity first. For request code 100 with the first permission granted, it
     * reads the location again and discards the result.
     */
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) throws Exception {
        Util.mainActivity.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch (requestCode){
            case BAIDU_READ_PHONE_STATE:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map = getLocation(map);
                }
                break;
            default:
                break;
        }
    }
}
