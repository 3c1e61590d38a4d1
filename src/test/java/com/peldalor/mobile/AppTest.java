package com.peldalor.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.peldalor.mobile.main.MainActivity;
import com.peldalor.mobile.utils.Util;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * Starts the app as the launcher does, on a storage volume of the test's own, and calls its
 * plugins as Cordova's bridge does: by feature name through the web view's PluginManager.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	protected File volume;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	protected CordovaWebView appView;
	private HttpServer server;
	/** Bodies of the requests the test server received */
	protected final List<String> received = new CopyOnWriteArrayList<String>();

	/** Puts files on the volume before the start-up scan; nothing by default. */
	protected void beforeStart() throws Exception {
	}

	@Before
	public void startApp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		volume = temp.newFolder("sdcard0");
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
				new StorageVolumeBuilder("sdcard0", volume, "sdcard0", UserHandle.SYSTEM, Environment.MEDIA_MOUNTED).build());
		beforeStart();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		Field field = CordovaActivity.class.getDeclaredField("appView");
		field.setAccessible(true);
		appView = (CordovaWebView) field.get(activity);
		idleUntil(() -> !Util.isLoadingFile);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	protected CordovaPlugin plugin(String feature) {
		return appView.getPluginManager().getPlugin(feature);
	}

	/** Runs an action on the main thread. */
	protected Result exec(String feature, String action, Object... args) throws Exception {
		Result result = new Result();
		result.returned = plugin(feature).execute(action, new JSONArray(args), result);
		return result;
	}

	/** Runs an action that waits on a thread with a Looper, as Cordova's bridge thread is. */
	protected Result execInBackground(String feature, String action, Object... args) {
		final CordovaPlugin plugin = plugin(feature);
		final Result result = new Result();
		new Thread(() -> {
			Looper.prepare();
			try {
				result.returned = plugin.execute(action, new JSONArray(args), result);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		return result;
	}

	/** Lets the main looper run until the condition holds, ten seconds at most. */
	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Serves body at every path of a local server, records what is posted, and gives its base url. */
	protected String serve(byte[] body) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			in.transferTo(request);
			if (request.size() > 0) {
				received.add(request.toString("UTF-8"));
			}
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The callback of one call: the first result it got, as Cordova keeps only that one. */
	public static class Result extends CallbackContext {
		public volatile PluginResult result;
		public volatile boolean returned;

		public Result() {
			super("test", null);
		}

		@Override
		public void sendPluginResult(PluginResult pluginResult) {
			if (result == null) {
				result = pluginResult;
			}
		}

		public boolean ok() {
			return result.getStatus() == PluginResult.Status.OK.ordinal();
		}

		public String message() {
			return result.getStrMessage();
		}
	}
}
