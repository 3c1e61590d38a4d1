package com.peldalor.mobile.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.peldalor.mobile.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

public class AmapPluginTest extends AppTest {
	private static final String ROUTE = "androidamap://route/plan/?sid=BGVIS1&t=0";

	private ShadowLocationManager gps(boolean enabled) {
		ShadowLocationManager shadow = shadowOf(activity.getSystemService(LocationManager.class));
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
		return shadow;
	}

	private String route() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("com.autonavi.minimap", intent.getPackage());
		return intent.getDataString();
	}

	@Test
	public void currentGpsFixIsTheStartOnceTheAskedPermissionIsGranted() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		ShadowLocationManager locationManager = gps(true);
		locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		assertFalse(exec("AmapPlugin", "direct", "getCurrentGPSAddress", "天安门").returned);
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		shadowOf(activity.getApplication()).grantPermissions(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertTrue(exec("AmapPlugin", "direct", "getCurrentGPSAddress", "天安门").returned);
		assertEquals(ROUTE + "&slat=39.9&slon=116.4&dname=天安门", route());

		// the GPS updates it asked for end with the app
		assertFalse(locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		controller.pause().stop().destroy();
		assertTrue(locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void givenStartNameOrPointIsTheStart() throws Exception {
		exec("AmapPlugin", "direct", "haveAddress", "天安门", " 公司 ");
		assertEquals(ROUTE + "&sname=公司&dname=天安门", route());
		exec("AmapPlugin", "direct", "havelatlng", "天安门", 39.91, 116.39);
		assertEquals(ROUTE + "&slat=39.91&slon=116.39&dname=天安门", route());
	}

	@Test
	public void gpsOffOpensLocationSettingsInsteadOfARoute() throws Exception {
		gps(false);
		Result result = exec("AmapPlugin", "direct", "getCurrentGPSAddress", "天安门");
		assertFalse(result.returned);
		assertNull(result.result);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void checkAmapAndUnknownActionsErr() throws Exception {
		assertEquals("找不到对应选项!", exec("AmapPlugin", "checkAmap").message());
		assertEquals("找不到对应选项!", exec("AmapPlugin", "navigate").message());
	}
}
