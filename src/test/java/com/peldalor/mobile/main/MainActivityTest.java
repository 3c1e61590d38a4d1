package com.peldalor.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.peldalor.mobile.AppTest;
import com.peldalor.mobile.filechooser.FileSelectActivity;
import com.peldalor.mobile.utils.Util;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;
import org.junit.Test;

public class MainActivityTest extends AppTest {

	@Test
	public void startWiresUtilReachesEveryPluginAndKeepsCompanyInfo() throws Exception {
		assertSame(activity, Util.mainActivity);
		assertSame(activity, Util.activity);
		assertSame(activity.getApplicationContext(), Util.context);
		assertSame(activity.getContentResolver(), Util.contentResolver);
		assertEquals(FileSelectActivity.class.getName(), Util.fileSelectIntent.getComponent().getClassName());
		assertEquals("file:///android_asset/www/index.html", appView.getUrl());

		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(activity);
		assertEquals(9, parser.getPluginEntries().size());
		for (PluginEntry entry : parser.getPluginEntries()) {
			assertEquals("com.peldalor.mobile.plugin." + entry.service, entry.pluginClass);
			assertEquals(entry.pluginClass, plugin(entry.service).getClass().getName());
		}

		assertEquals("成功保存企业信息！", exec("CompanyInfo", "saveCompanyInfo", "示例公司").message());
		assertEquals("示例公司", exec("CompanyInfo", "getCompanyInfo").message());
	}

	@Test
	public void companyInfoIsEmptyBeforeAnySaveAndUnknownActionErrs() throws Exception {
		Result get = exec("CompanyInfo", "getCompanyInfo");
		assertTrue(get.ok());
		assertEquals("", get.message());
		Result unknown = exec("CompanyInfo", "deleteCompanyInfo");
		assertFalse(unknown.returned);
		assertEquals("failier!", unknown.message());
	}
}
