package com.peldalor.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.peldalor.mobile.AppTest;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Config(shadows = BaiduMapPluginTest.OneAddressGeocoder.class)
public class BaiduMapPluginTest extends AppTest {

	/** A geocoder that knows one place: the address line it gives names the point it was asked for. */
	@Implements(Geocoder.class)
	public static class OneAddressGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, "北京市东城区 " + longitude + "," + latitude);
			return Collections.singletonList(address);
		}
	}

	/** Gives the device's next fix once the plugin has asked for it. */
	private void fixAt(double longitude, double latitude) throws InterruptedException {
		LocationManager locationManager = activity.getSystemService(LocationManager.class);
		idleUntil(() -> !shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(longitude);
		fix.setLatitude(latitude);
		shadowOf(locationManager).simulateLocation(fix);
	}

	@Test
	public void getAddressGivesTheAddressOfTheNextFix() throws Exception {
		Result result = execInBackground("BaiduMapPlugin", "getAddress");
		fixAt(116.4, 39.9);
		idleUntil(() -> result.result != null);
		assertEquals("北京市东城区 116.4,39.9", result.message());

		// with no fix the wait ends in an error
		BaiduMapPlugin.LOCATION_TIMEOUT = 2;
		try {
			Result none = execInBackground("BaiduMapPlugin", "getAddress");
			idleUntil(() -> none.result != null);
			assertFalse(none.ok());
			assertEquals("定位超时！", none.message());
		} finally {
			BaiduMapPlugin.LOCATION_TIMEOUT = 60;
		}
	}

	@Test
	public void getDistanceGivesMetresFromEachRequestsOwnFix() throws Exception {
		Result result = execInBackground("BaiduMapPlugin", "getDistance", 116.5, 39.9);
		fixAt(116.4, 39.9);
		idleUntil(() -> result.result != null);
		assertEquals(8531, Float.parseFloat(result.message()), 5);

		// a later request waits for its own fix, even one that comes after the first poll
		Result again = execInBackground("BaiduMapPlugin", "getDistance", 116.5, 39.9);
		Thread.sleep(1500);
		fixAt(116.5, 39.9);
		idleUntil(() -> again.result != null);
		assertEquals(0, Float.parseFloat(again.message()), 1);
	}
}
