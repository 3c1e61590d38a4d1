package com.peldalor.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.peldalor.mobile.AppTest;
import com.peldalor.mobile.utils.IncomingCallService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

public class PhoneCallManageTest extends AppTest {

	private void ring(String number) {
		shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
	}

	@Test
	public void ringingNumbersReachSaveUrlUntilOnDestroy() throws Exception {
		String saveUrl = serve(new byte[0]) + "/phone/save";
		assertTrue(exec("PhoneCallManage", "onCreate", saveUrl).returned);
		ShadowApplication application = shadowOf(activity.getApplication());
		Intent started = application.getNextStartedService();
		assertEquals(IncomingCallService.class.getName(), started.getComponent().getClassName());
		// Robolectric records the start; the test runs the service's lifecycle as the system would
		ServiceController<IncomingCallService> service = Robolectric.buildService(IncomingCallService.class, started)
				.create().startCommand(0, 1);

		ring("13800138000");
		idleUntil(() -> !received.isEmpty());
		assertEquals("phone=13800138000", received.get(0));

		assertTrue(exec("PhoneCallManage", "onDestroy").returned);
		assertEquals(IncomingCallService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
		service.destroy();
		ring("13900139000");
		Thread.sleep(500);
		assertEquals(1, received.size());
	}
}
