package com.peldalor.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.peldalor.mobile.plugin.BaiduMapPlugin;

import java.io.IOException;
import java.util.List;

/**
 * 定位：向系统 LocationManager 请求下一次定位，定位到后以 BaiduMapPlugin.LOCATION_BCR 广播
 * "address"（地址）和 "distance"（"经度,纬度"）
 */
public class BaiduLocation implements LocationListener {

	public void requestLocationInfo() {
		LocationManager locationManager = (LocationManager) Util.context.getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
	}

	@Override
	public void onLocationChanged(Location location) {
		String address = "";
		try {
			List<Address> addresses = new Geocoder(Util.context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				address = addresses.get(0).getAddressLine(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(BaiduMapPlugin.LOCATION_BCR);
		intent.putExtra("address", address);
		intent.putExtra("distance", location.getLongitude() + "," + location.getLatitude());
		Util.context.sendBroadcast(intent);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
