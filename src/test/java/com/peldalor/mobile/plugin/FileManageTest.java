package com.peldalor.mobile.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.peldalor.mobile.AppTest;
import com.peldalor.mobile.main.FileOnlinePreview;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class FileManageTest extends AppTest {
	private static final byte[] BODY = "%PDF-1.4 示例文件".getBytes(StandardCharsets.UTF_8);

	/** A provider that answers every query with one row: the file behind the uri and its name. */
	public static class FilesProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data", "_display_name" });
			cursor.addRow(new Object[] { "/storage/emulated/0/Download" + uri.getPath(), uri.getLastPathSegment() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void downloadFileSavesUnderTheVolumesErpFolderAndKeepsAnExistingFile() throws Exception {
		String url = serve(BODY) + "/files/report.pdf";
		assertEquals("download...", exec("FileManage", "downloadFile", url, "report.pdf").message());
		idleUntil(() -> "文件下载完成".equals(ShadowToast.getTextOfLatestToast()));
		File file = new File(volume, "erp/report.pdf");
		assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));

		Files.write(file.toPath(), "edited".getBytes(StandardCharsets.UTF_8));
		exec("FileManage", "downloadFile", url, "report.pdf");
		idleUntil(() -> "下载的文件已存在，请修改文件名再下载!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("edited", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void convertTruePathAnswersWhatTheResolverGives() throws Exception {
		Robolectric.setupContentProvider(FilesProvider.class, "com.peldalor.files");
		assertEquals("/storage/emulated/0/Download/report.pdf,report.pdf,",
				exec("FileManage", "convertTruePath", "content://com.peldalor.files/report.pdf").message());
	}

	@Test
	public void onlinePreviewPlaysVideosShowsPdfsAndOpensOtherPagesInAWebView() throws Exception {
		ShadowActivity shadow = shadowOf(activity);
		exec("FileManage", "onlinePreview", "http://127.0.0.1/clip.mp4", "yes", "no");
		Intent video = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());
		assertEquals("http://127.0.0.1/clip.mp4", video.getDataString());

		String base = serve(BODY);
		exec("FileManage", "onlinePreview", base + "/files/contract.pdf?token=1", "no", "yes");
		idleUntil(() -> shadow.peekNextStartedActivity() != null);
		Intent pdf = shadow.getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
		File saved = new File(Environment.getExternalStorageDirectory(), "MyMobileDownlod/contract.pdf");
		assertEquals(saved.getPath(), pdf.getDataString());
		assertArrayEquals(BODY, Files.readAllBytes(saved.toPath()));
		// a link with no query string
		exec("FileManage", "onlinePreview", base + "/files/manual.pdf", "no", "yes");
		idleUntil(() -> shadow.peekNextStartedActivity() != null);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "MyMobileDownlod/manual.pdf").getPath(),
				shadow.getNextStartedActivity().getDataString());

		exec("FileManage", "onlinePreview", "http://127.0.0.1/preview/report.xlsx", "no", "no");
		Intent page = shadow.getNextStartedActivity();
		assertEquals(FileOnlinePreview.class.getName(), page.getComponent().getClassName());
		FileOnlinePreview preview = Robolectric.buildActivity(FileOnlinePreview.class, page).setup().get();
		ViewGroup content = preview.findViewById(android.R.id.content);
		assertEquals("http://127.0.0.1/preview/report.xlsx", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
		// isPDF may be left out
		exec("FileManage", "onlinePreview", "http://127.0.0.1/preview/report.xlsx", "no");
		assertEquals(FileOnlinePreview.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}
}
