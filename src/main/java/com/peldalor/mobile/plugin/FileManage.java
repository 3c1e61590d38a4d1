/*
 * Cordova plugin that handles file actions from the web layer: it downloads a URL into an erp
 * folder on external storage with a cancellable progress dialog, turns a content URI into a
 * comma-joined row of column values, waits for a file picked through the main activity, and
 * previews online content as video, PDF or a preview activity. Downloads run on background threads
 * and report through handler messages with codes 0 to 4 and -1, which update the dialog bar and
 * text on the handler's own thread. The fields fileSize, downLoadFileSize, isCancelDownload, pb,
 * tv and alertDialog are shared by execute, the worker thread and the handler, and each
 * downloadFile call resets them.
 */
package com.peldalor.mobile.plugin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.peldalor.erp.R;
import com.peldalor.mobile.main.FileOnlinePreview;
import com.peldalor.mobile.utils.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class FileManage extends CordovaPlugin {
	private ProgressDialog dialog;// 进度条对话框
	/**
	 * Content length in bytes from the server; the download only sends codes 0 and 1 after
	 * checking that it is positive, so the handler's percentage never divides by zero.
	 */
	private int fileSize;
	/**
	 * Running count of bytes written for the current download, read by the handler when it draws
	 * the bar.
	 */
	private int downLoadFileSize;

	/**
	 * Set by the dialog's button and checked by the download loop before each read.
	 */
	private boolean isCancelDownload;

	/**
	 * Created with no looper argument, so messages run on the thread that built this plugin; the
	 * download thread posts here instead of touching the views itself.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// Code 0 falls through into code 1, so the first message sets the bar maximum and
				// also shows the 0% reading.
				case 0:
					tv.setText("正在连接...");
					pb.setMax(fileSize);
					// 继续更新进度
				case 1:
					pb.setProgress(downLoadFileSize);
					// The long multiply keeps large files from overflowing int; 30,000,000 × 100
					// would exceed Integer.MAX_VALUE. With 512 of 2,048 bytes done, the result is
					// 25. The cap covers a body longer than the reported length.
					int result = (int) (downLoadFileSize * 100L / fileSize);
					if (result > 100) {
						result = 100;
					}
					tv.setText("已下载：" + result + "%");
					break;
				case 2:
					// A cancelled download still sends code 2 after its loop, so the completion
					// toast is skipped in that case.
					if (!isCancelDownload) {
						download_btn_text = "确定";
						Toast.makeText(Util.mainActivity,
								"文件下载完成", Toast.LENGTH_LONG).show();
					}

					break;
				case 3:
					Toast.makeText(Util.mainActivity,
							"下载的文件已存在，请修改文件名再下载!", Toast.LENGTH_LONG).show();
					break;
				case 4:
					Toast.makeText(Util.mainActivity,
							"获取文件大小失败!", Toast.LENGTH_LONG).show();
					break;
				// Code -1 takes its text from the message's data bundle under the key error.
				case -1:
					String error = msg.getData().getString("error");
					Toast.makeText(Util.mainActivity, error, Toast.LENGTH_LONG).show();
					break;
				}
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Shows the download_progress layout; the button, an invalid name or an existing file
	 * dismisses it.
	 */
	private AlertDialog alertDialog;
	private ProgressBar pb;
	private TextView tv;
	private String download_btn_text = "取消";

	/**
	 * Dispatches on action, and each call first builds a new ProgressDialog, which only the PDF
	 * branch shows. Returning false for an unknown action tells Cordova it was not handled.
	 */
	@Override
	public boolean execute(String action, final JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		dialog = new ProgressDialog(Util.mainActivity);
		if (action.equals("downloadFile")) {
			final String downLoadUrl = args.getString(0);
			final String fileName = args.getString(1);
			// Reset before the dialog appears, so a cancel from an earlier download does not stop
			// this one.
			isCancelDownload = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(Util.mainActivity);
			LayoutInflater inflater = (LayoutInflater) Util.mainActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.download_progress, null);
			builder.setView(view);
			download_btn_text = "取消";

			Button button = (Button) view.findViewById(R.id.download_btn_cancel);
			button.setText(download_btn_text);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					isCancelDownload = true;
				}
			});
			// builder.show() returns the dialog, which the button listener and downloadUrl later
			// dismiss through this field.
			alertDialog = builder.show();
			alertDialog.setCanceledOnTouchOutside(false);
			pb = (ProgressBar) view.findViewById(R.id.down_pb);
			tv = (TextView) view.findViewById(R.id.tv);
			// Network and file work leave the calling thread; failures there are only printed.
			new Thread() {
				public void run() {
					try {
						downloadUrl(downLoadUrl, fileName);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
			// Success here means the download has started, not that it has finished.
			callbackContext.success("download...");
			return true;
		} else if (action.equals("convertTruePath")) {
			String path = args.getString(0);
			String truePath = convertTruePath(path);
			callbackContext.success(truePath);
			return false;
		} else if (action.equals("openFileChooser")) {
			String filePath = null;
			// Cleared before the chooser launches, so the poll below only accepts a value stored
			// after this call.
			Util.upFilePath = "";
			String state = Environment.getExternalStorageState();
			// 判断sdcard是否存在
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				Util.mainActivity.startActivityForResult(Util.fileSelectIntent, 1);
			} else {
				Toast.makeText(
						Util.mainActivity,
						Util.mainActivity
								.getText(R.string.sdcard_unmonted_hint),
						Toast.LENGTH_SHORT).show();
				callbackContext.error("没有获取到文件");

				return false;
			}
			// 等待文件选择结果，被中断后继续等待
			while (true) {
				try {
					while (true) {
						Thread.sleep(1000);
						filePath = Util.upFilePath;
						if (filePath != null && !filePath.equals("")) {
							break;
						}
					}

					Log.v("upFilePath", filePath);
					// The marker no select file is passed on as noselect; any other value goes
					// back as the chosen path.
					if (filePath.equals("no select file")) {
						callbackContext.success("noselect");
					} else {
						callbackContext.success(filePath);
					}
					return true;
				} catch (InterruptedException e) {
					e.printStackTrace();
					callbackContext.error("异常！");
				}
			}
		} else if (action.equals("onlinePreview")) {
			String onlineUrl = args.getString(0);
			String isVideo = args.getString(1);
			String isPDF = "";
			// The third argument is optional; if it is missing or null, isPDF stays empty and the
			// PDF branch is skipped.
			if (!args.isNull(2)) {
				isPDF = args.getString(2);
			}

			// When both flags are yes, the video branch wins.
			if ("yes".equals(isVideo)) {

				Uri uri = Uri.parse(onlineUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setType("video/*");
				intent.setDataAndType(uri, "video/*");
				Util.mainActivity.startActivity(intent);
			} else if ("yes".equals(isPDF)) {

				// Kept in a field for LoadDataThread. The second title and message calls replace
				// the first pair before show.
				urlpath = onlineUrl;
				dialog.setTitle("正在联网下载数据...");
				dialog.setMessage("请稍后...");
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setTitle("提示");
				dialog.setMessage("正在下载数据，请稍等....");
				dialog.setProgress(0);
				dialog.setIndeterminate(false);
				dialog.setCancelable(true);

				dialog.show();

				// Built on the calling thread. LoadDataThread signals it after showPDF returns or
				// throws, and it then closes the dialog.
				pdfHandler = new Handler() {
					public void handleMessage(Message msg) {
						dialog.cancel();
						dialog.setProgress(0);
					}
				};
				new LoadDataThread().start();
			} else {

				// Any other content opens FileOnlinePreview with the URL in the onlineUrl extra.
				Intent intent = new Intent(Util.mainActivity
						.getApplicationContext(), FileOnlinePreview.class);
				intent.putExtra("onlineUrl", onlineUrl);
				Util.mainActivity.startActivity(intent);

			}
			return true;
		}

		return false;
	}

	/**
	 * Picks the target folder, rejects a name that leaves the folder or that already exists, then
	 * streams the body in 1 KB chunks and posts handler codes as it goes. Returns the folder path,
	 * or an empty string when the file existed or the size was not positive.
	 */
	@SuppressLint("SdCardPath")
	private String downloadUrl(String downLoadUrl, String fileName)
			throws IOException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		boolean storeState = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		Log.v("storeState", storeState + "");
		String dirName = "";
		// With storage mounted, the default is external storage plus /erp. The volume list is then
		// scanned from last to first, and the first path containing emulated or sdcard replaces
		// that default.
		if (storeState) {
			dirName = Environment.getExternalStorageDirectory().toString()
					+ "/erp";
			StorageManager sm = (StorageManager) Util.activity.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
			// getVolumePaths 为隐藏接口，通过反射调用
			Method getVolumePathsMethod = sm.getClass().getMethod("getVolumePaths");
			String[] paths = (String[]) getVolumePathsMethod.invoke(sm);
			// For the volumes /storage/emulated/0 and /storage/sdcard1, the scan picks
			// /storage/sdcard1/erp.
			for (int i = paths.length - 1; i >= 0; i--) {
				if (paths[i] != null) {
					if (paths[i].contains("emulated")||paths[i].contains("sdcard")) {
						dirName = paths[i] + "/erp";
						break;
					}
				}
			}
		} else {
			dirName = "/sdcard/erp";
		}

		Log.v("dirName", dirName);
		File fdirName = new File(dirName);
		if (!fdirName.exists()) {
			fdirName.mkdirs();
		}
		File fileN = new File(dirName, fileName);
		// A name such as ../x resolves outside the folder and is refused; the dialog closes before
		// the exception ends the thread.
		if (!isInsideDir(fdirName, fileN)) {
			alertDialog.dismiss();
			throw new IOException("Invalid file name: " + fileName);
		}
		// An existing file is never overwritten; code 3 asks the user to choose another name.
		if (fileN.exists()) {
			alertDialog.dismiss();
			sendMsg(3);
			dirName="";
		} else {
			Log.v("downLoadUrl", downLoadUrl);
			URL url = new URL(downLoadUrl);
			HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
			ucon.setRequestMethod("GET");
			// 获取文件大小
			fileSize = ucon.getContentLength();
			// getContentLength returns -1 when the length is unknown, so such a response ends in
			// code 4 without a file being written.
			if (fileSize > 0) {
				ucon.connect();
				InputStream is = ucon.getInputStream();
				FileOutputStream fos = new FileOutputStream(fileN);

				byte[] buf = new byte[1024];
				downLoadFileSize = 0;
				sendMsg(0);
				while (true) {
					// Cancellation is checked before each read, so at most one more chunk is
					// written before the partial file is deleted; code 2 is still sent after the
					// loop.
					if (isCancelDownload) {
						ucon.getResponseCode();
						ucon.disconnect();
						fileN.delete();
						break;
					}
					int numread = is.read(buf);
					if (numread == -1) {
						break;
					}
					fos.write(buf, 0, numread);
					downLoadFileSize += numread;
					sendMsg(1);// 更新进度条
				}
				sendMsg(2);
				try {
					is.close();
				} catch (Exception ex) {
					Log.e("tag", "error: " + ex.getMessage(), ex);
				}

				fos.close();
			} else {
				sendMsg(4);
				dirName="";
			}
		}

		return dirName;
	}

	/**
	 * Compares canonical paths, so .. segments and symlinks are resolved first. The trailing
	 * separator stops /erp2/a from matching the base /erp, and the folder itself fails because its
	 * path lacks that separator.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Queries the URI and appends every column of the first row followed by a comma, so the
	 * columns a and b give a,b,. A null column value is appended as null.
	 */
	private String convertTruePath(String path) {
		String truePath = "";
		Uri uri = Uri.parse(path);
		ContentResolver cr = Util.contentResolver;
		Cursor cursor = cr.query(uri, null, null, null, null);
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			Log.v(i + "", String.valueOf(cursor.getString(i)));
			truePath += cursor.getString(i) + ",";
		}
		cursor.close();
		return truePath;
	}

	/**
	 * Messages carry only the code, and the handler reads progress from the fields when it runs,
	 * so it shows the latest count rather than the count at send time.
	 */
	private void sendMsg(int flag) {
		// 利用Message向Handler传递消息
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	private Handler pdfHandler;
	private String urlpath = "";

	/**
	 * Signals pdfHandler after showPDF whether or not it threw, so the progress dialog always
	 * closes.
	 */
	class LoadDataThread extends Thread {// 在子线程中下载
		public void run() {
			try {
				showPDF(urlpath);

			} catch (Exception e) {
				e.printStackTrace();
			}
			pdfHandler.sendEmptyMessage(0);// 下载数据执行完后利用handler来关闭进度条
		}
	}

	/**
	 * Downloads the URL into MyMobileDownlod under its last path segment, updates the dialog after
	 * each chunk of up to 8 KB, then opens the file in MuPDFActivity. IOExceptions are printed
	 * here; other exceptions reach LoadDataThread.
	 */
	public void showPDF(String urlpath) throws Exception {
		URL u = new URL(urlpath);
		String fn = urlpath.substring(urlpath.lastIndexOf("/") + 1,
				urlpath.lastIndexOf("?") != -1 ? urlpath.lastIndexOf("?") : urlpath.length());// 获得文件名

		String path = createDir(fn);
		// 利用BufferedInputStream,BufferedOutputStream进行下载文件
		byte[] buffer = new byte[8192];
		int read = 0;
		int ava = 0;
		long start = System.currentTimeMillis();

		try {

			HttpURLConnection httpUrlConnection = (HttpURLConnection) u
					.openConnection();

			// Held as a double so ava / len divides in floating point; 4,096 of 16,384 bytes gives
			// 25.
			double len = httpUrlConnection.getContentLength();
			// u.openStream() opens its own connection for the body; httpUrlConnection only
			// supplies the length.
			BufferedInputStream bin = new BufferedInputStream(u.openStream());
			BufferedOutputStream bout = new BufferedOutputStream(
					new FileOutputStream(path));
			while ((read = bin.read(buffer)) > -1) {

				bout.write(buffer, 0, read);
				ava += read;
				int progress = (int) Math.floor(ava / len * 100);
				dialog.setProgress(progress);
				// Bytes divided by milliseconds, which is roughly kilobytes per second.
				long speed = ava / (System.currentTimeMillis() - start);
				System.out
						.println("Download: " + ava + " byte(s)" + "    avg speed: " + speed + "  (kb/s)");
			}

			bout.flush();
			bout.close();
			bin.close();

			// The plain file path becomes the intent data for MuPDFActivity.
			Uri uri = Uri.parse(path);
			Intent intent = new Intent(cordova.getActivity(), MuPDFActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			Util.mainActivity.startActivity(intent);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns a path under external storage's MyMobileDownlod folder and creates the folder on
	 * first use; the file name is appended unchanged.
	 */
	private String createDir(String filename) {
		// 在SD卡上创建文件夹
		File sdcardDir = Environment.getExternalStorageDirectory();

		String path = sdcardDir.getPath() + "/MyMobileDownlod";

		File dir = new File(path);
		if (!dir.exists()) {

			// 若不存在，创建目录
			dir.mkdirs();
		}
		return path + "/" + filename;
	}
}
