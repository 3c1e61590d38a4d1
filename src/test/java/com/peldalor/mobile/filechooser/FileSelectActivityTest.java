package com.peldalor.mobile.filechooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.peldalor.erp.R;
import com.peldalor.mobile.AppTest;
import com.peldalor.mobile.utils.Util;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The file chooser, opened by FileManage's openFileChooser as the app opens it. */
public class FileSelectActivityTest extends AppTest {
	private IntentForResult request;
	private ActivityController<FileSelectActivity> chooserController;

	@Override
	protected void beforeStart() throws Exception {
		for (String name : new String[] { "Download/report.pdf", "Download/plan.doc", "Download/notes.txt",
				"DCIM/Camera/photo.jpg", "DCIM/Camera/2026/old.jpg", "DCIM/Video/clip.mp4", "kgmusic/download/song.mp3", "erp/contract.zip" }) {
			File file = new File(volume, name);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), name.getBytes());
		}
		// a sparse file of 1100MB
		RandomAccessFile big = new RandomAccessFile(new File(volume, "Download/big.txt"), "rw");
		big.setLength(1100L << 20);
		big.close();
	}

	/** Waits for openFileChooser to open the chooser and shows it, its thread having posted before the first layout. */
	private FileSelectActivity startChooser() throws InterruptedException {
		idleUntil(() -> (request = shadowOf(activity).getNextStartedActivityForResult()) != null);
		chooserController = Robolectric.buildActivity(FileSelectActivity.class, request.intent).create();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		return chooserController.start().postCreate(null).resume().visible().get();
	}

	/** Opens the chooser until its tab of documents is built. */
	private FileSelectActivity openChooser() throws InterruptedException {
		FileSelectActivity chooser = startChooser();
		idleUntil(() -> content(chooser, R.id.linear_document_content).getChildCount() == 3);
		return chooser;
	}

	/** The threads running the chooser's code. */
	private static Set<Thread> chooserThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith(FileSelectActivity.class.getName())) {
					threads.add(thread.getKey());
				}
			}
		}
		return threads;
	}

	private static ViewGroup content(Activity chooser, int id) {
		return (ViewGroup) chooser.findViewById(id);
	}

	private static String groupName(ViewGroup group) {
		return ((TextView) group.findViewById(R.id.textview_group)).getText().toString();
	}

	/** The list or grid of the group at index of the given tab's panel. */
	private static AbsListView rows(Activity chooser, int panel, int index) {
		return (AbsListView) ((ViewGroup) content(chooser, panel).getChildAt(index)).getChildAt(2);
	}

	/** Presses send and hands the chooser's result back to the app, as the system does. */
	private void send(FileSelectActivity chooser) {
		chooser.findViewById(R.id.button_send).performClick();
		assertTrue(chooser.isFinishing());
		shadowOf(activity).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	@Test
	public void openFileChooserReturnsTheChosenPathsOrNoselect() throws Exception {
		Set<Thread> before = chooserThreads();
		Result chosen = execInBackground("FileManage", "openFileChooser");
		FileSelectActivity chooser = openChooser();
		shadowOf(rows(chooser, R.id.linear_document_content, 0)).performItemClick(0);
		shadowOf(rows(chooser, R.id.linear_document_content, 1)).performItemClick(0);
		assertEquals("已选：2项", ((TextView) chooser.findViewById(R.id.textview_select_status)).getText().toString());
		send(chooser);
		idleUntil(() -> chosen.result != null);
		assertEquals(new File(volume, "Download/report.pdf") + ";" + new File(volume, "Download/plan.doc"), chosen.message());
		// its threads end with it
		Set<Thread> threads = chooserThreads();
		threads.removeAll(before);
		chooserController.pause().stop().destroy();
		idleUntil(() -> threads.stream().noneMatch(Thread::isAlive));

		// while the scan still runs, its dialog is cancelled and a card tapped
		Util.isLoadingFile = true;
		Result none = execInBackground("FileManage", "openFileChooser");
		FileSelectActivity waiting = startChooser();
		ShadowDialog.getLatestDialog().cancel();
		shadowOf((AbsListView) waiting.findViewById(R.id.gridview_card)).performItemClick(1);
		Util.isLoadingFile = false;
		idleUntil(() -> content(waiting, R.id.linear_document_content).getChildCount() == 3);
		send(waiting);
		idleUntil(() -> none.result != null);
		assertEquals("noselect", none.message());
	}

	@Test
	public void tabsShowTheScannedGroupsAndRefuseFilesOf1GOrMore() throws Exception {
		execInBackground("FileManage", "openFileChooser");
		FileSelectActivity chooser = openChooser();
		ViewGroup firstCard = (ViewGroup) ((ViewGroup) chooser.findViewById(R.id.gridview_card)).getChildAt(0);
		assertEquals(Color.parseColor("#FA5858"), ((TextView) firstCard.findViewById(R.id.textview_card_item)).getCurrentTextColor());
		ViewGroup documents = content(chooser, R.id.linear_document_content);
		assertEquals("PDF", groupName((ViewGroup) documents.getChildAt(0)));
		assertEquals("WORD", groupName((ViewGroup) documents.getChildAt(1)));
		assertEquals("TXT", groupName((ViewGroup) documents.getChildAt(2)));

		// a group folds and unfolds
		ViewGroup pdfGroup = (ViewGroup) documents.getChildAt(0);
		View header = pdfGroup.findViewById(R.id.linear_group);
		header.performClick();
		assertEquals(View.GONE, pdfGroup.getChildAt(2).getVisibility());
		assertEquals("close", header.getTag());
		header.performClick();
		assertEquals(View.VISIBLE, pdfGroup.getChildAt(2).getVisibility());

		// big.txt, 1100MB, is refused
		AbsListView txt = rows(chooser, R.id.linear_document_content, 2);
		int big = ((Map) txt.getAdapter().getItem(0)).get("filename").equals("big.txt") ? 0 : 1;
		shadowOf(txt).performItemClick(big);
		assertEquals("系统不支持上传1G及以上的文件！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(((CheckBox) txt.getChildAt(big).findViewById(R.id.checkbox_item)).isChecked());

		int[] panels = { R.id.linear_picture_content, R.id.linear_video_content, R.id.linear_music_content, R.id.linear_other_content };
		String[] groups = { "Camera", "Video", "download", "erp" };
		for (int tab = 1; tab <= 4; tab++) {
			ViewGroup panel = content(chooser, panels[tab - 1]);
			shadowOf((AbsListView) chooser.findViewById(R.id.gridview_card)).performItemClick(tab);
			idleUntil(() -> panel.getChildCount() == 1);
			assertEquals(View.VISIBLE, panel.getVisibility());
			assertEquals(View.GONE, documents.getVisibility());
			assertEquals(groups[tab - 1], groupName((ViewGroup) panel.getChildAt(0)));
		}
	}
}
