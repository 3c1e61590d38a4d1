package com.peldalor.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.peldalor.mobile.AppTest;
import com.peldalor.mobile.utils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** CallPlugin, MessageNotice, NetPlugin and ShareSignCardInfo. */
public class SimplePluginsTest extends AppTest {

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void callDialsTheNumber() throws Exception {
		assertTrue(exec("CallPlugin", "call", "13800138000").ok());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		assertEquals("tel:13800138000", intent.getDataString());
	}

	@Test
	public void callSkypeOpensSkypeWhenInstalledElseItsStorePage() throws Exception {
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(exec("CallPlugin", "callSkype", "user1").ok());
		assertEquals("您的手机尚未安装Skype，请先下载安装！", ShadowToast.getTextOfLatestToast());
		assertEquals("market://details?id=com.skype.raider", shadow.getNextStartedActivity().getDataString());

		install("com.skype.raider");
		assertTrue(exec("CallPlugin", "callSkype", "user1").ok());
		Intent intent = shadow.getNextStartedActivity();
		assertEquals("skype:user1?call", intent.getDataString());
		assertEquals("com.skype.raider.Main", intent.getComponent().getClassName());
		assertFalse(exec("CallPlugin", "hangUp").returned);
	}

	@Test
	public void remindPostsANotification() throws Exception {
		assertEquals("success", exec("MessageNotice", "remind", "审批", "有一条新的待办").message());
		Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(0);
		assertEquals("审批", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("有一条新的待办", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(activity.getIntent(), shadowOf(notification.contentIntent).getSavedIntent());
	}

	@Test
	public void imStatusIsTrueOnlyWithBothFlagsAndRestoreClearsLogin() throws Exception {
		Util.isHaveNet = true;
		Util.isLoginIM = false;
		assertEquals("false", exec("NetPlugin", "getIsLoginIMStatus").message());
		Util.isLoginIM = true;
		assertEquals("true", exec("NetPlugin", "getIsLoginIMStatus").message());
		Util.isHaveNet = false;
		assertEquals("false", exec("NetPlugin", "getIsLoginIMStatus").message());

		assertEquals("success", exec("NetPlugin", "restoreLoginIMStatus").message());
		assertFalse(Util.isLoginIM);
	}

	@Test
	public void shareWXSendsTheCardToWeChatOnlyWhenInstalled() throws Exception {
		Result missing = exec("ShareSignCardInfo", "shareWX", "北京", "", "2026-12-16 09:00", "张三", "");
		assertEquals("找不到分享应用", missing.message());
		assertNull(shadowOf(activity).getNextStartedActivity());

		install("com.tencent.mm");
		assertTrue(exec("ShareSignCardInfo", "shareWX", "北京", "", "2026-12-16 09:00", "张三", "拜访客户").returned);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("com.tencent.mm", intent.getPackage());
		assertEquals("【示例ERP打卡分享】\n员工：张三\n时间：2026-12-16 09:00\n地点：北京\n备注：拜访客户",
				intent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
