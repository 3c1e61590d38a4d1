/*
 * Lets the user pick files from five tabs (documents, pictures, videos, music, others) and returns
 * the chosen absolute paths, joined by ";", in the "file_chooser" result extra. onCreate sets up
 * the tab grid and the send bar. A background thread then waits for Util's scan to finish, copies
 * Util's lists and maps, walks the "erp" folder on external storage for uncategorised files, and
 * builds the document panel. The other tabs are built on their first tap by a worker thread,
 * behind the shared progress dialog. For pictures and videos, a second thread then loads
 * thumbnails into the items already created, in batches. Every tab adds to and removes from one
 * shared selection list, which the send button turns into the result.
 */
package com.peldalor.mobile.filechooser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.peldalor.erp.R;
import com.peldalor.mobile.utils.Util;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Views are inflated and adapters are built on worker threads. Each addView, dialog dismiss and
 * setImageBitmap is handed to the UI thread through runOnUiThread.
 */
public class FileSelectActivity extends Activity {

	/**
	 * The five tab panels are null until initFileContentLinear runs on the worker thread. After
	 * that, setInvisible and the card click keep at most one of them visible.
	 */
	private LinearLayout documentContentLinear, pictureContentLinear,
			videoContentLinear, musicContentLinear, otherContentLinear;
	/**
	 * moreButton is never assigned in this class; sendButton is wired in initBottomLinear.
	 */
	private Button moreButton, sendButton;
	/**
	 * Holds the most recently shown size-limit alert, so that its positive button can dismiss it.
	 */
	private AlertDialog alertDialog;

	/**
	 * Display width in pixels, read once in onCreate. It sizes the picture cells as (screenWidth -
	 * 80) / 4.
	 */
	private int screenWidth;
	private TextView selectStatusTextView;
	private GridView cardGridView;

	/**
	 * Placeholder bitmap that PictureAdapter shows in each cell until the loader thread swaps in
	 * the real thumbnail. activityPicture sets it before any picture group is added.
	 */
	private Bitmap pictureExampleBitmap;

	/**
	 * Absolute paths the user has checked, in tap order. The add and remove branches check
	 * contains first, so a path appears at most once.
	 */
	private List<String> selectFilePathList = new ArrayList<String>();
	/**
	 * Per-type document rows, replaced by copies of Util's lists in initFileContentLinear. Each
	 * row is a map whose "filename", "filesize", "filedate" and "filepath" keys feed the adapters
	 * and click handlers.
	 */
	private List txtList = new ArrayList();
	private List pdfList = new ArrayList();
	private List docList = new ArrayList();
	private List xlsList = new ArrayList();
	private List pptList = new ArrayList();
	private List wpsList = new ArrayList();

	/**
	 * Each set/map pair holds group names and a map from each name to its list of row maps. The
	 * group names decide both the headers and the order groups are added.
	 */
	private Set<String> videoGroupList = new HashSet<String>();
	private HashMap videoGroupMap = new HashMap();
	private Set<String> musicGroupList = new HashSet<String>();
	private HashMap musicGroupMap = new HashMap();
	private Set<String> otherFileGroupList = new HashSet<String>();
	private HashMap otherFileGroupMap = new HashMap();
	/**
	 * Root of the folder scanned for the other tab. It is set in initFileContentLinear from the
	 * storage volume paths.
	 */
	private String otherFilePath = "";
	private Set<String> pictureGroupList = new HashSet<String>();
	private HashMap pictureGroupMap = new HashMap();
	/**
	 * Shared by getAllOtherFiles only, to turn each file's lastModified time into a date string.
	 */
	private Calendar calendar = Calendar.getInstance();

	/**
	 * Each flag stays true until its tab has been built once. After that, a later tap only shows
	 * the panel. flag_doc is never cleared in this class.
	 */
	private boolean flag_doc = true, flag_pic = true, flag_vid = true,
			flag_mus = true, flag_oth = true;
	/**
	 * Set to false by the back key or the send button. The thumbnail loader loops test it to stop
	 * early.
	 */
	private boolean isContinueLoad = true;
	/**
	 * One progress dialog shared by the initial load and every lazily built tab.
	 */
	private ProgressDialog pd;
	/**
	 * Looper of the thread started in onCreate; onDestroy quits it so the thread ends.
	 */
	private volatile Looper looper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_select);
		// Shown before any layout work, so the user sees progress during the scan wait. It can be
		// cancelled with back, but not by touching outside it.
		pd = ProgressDialog.show(this, "", "loading...", true, true);
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Read before initViewData starts, because activityPicture and addPictureItem size cells
		// from it on worker threads.
		screenWidth = wm.getDefaultDisplay().getWidth();

		// Both run on the UI thread, so the cards and the send bar work even while the scan is
		// still loading.
		initGridView();
		initBottomLinear();

		// Works on a background thread with its own Looper. Looper.loop() blocks, so the thread
		// stays alive after initViewData returns, until onDestroy quits its Looper.
		new Thread() {
			public void run() {
				Looper.prepare();
				looper = Looper.myLooper();
				cardGridView.post(new Runnable() {

					@Override
					public void run() {
						// Posted through the card grid, so it runs only once the grid is attached
						// and laid out, when child 0 exists to be highlighted.
						View view = cardGridView.getChildAt(0);
						TextView textView = (TextView) view
								.findViewById(R.id.textview_card_item);
						textView.setTextColor(Color.parseColor("#FA5858"));
						LinearLayout linear = (LinearLayout) view
								.findViewById(R.id.linear_card_item);
						linear.setVisibility(View.VISIBLE);
					}
				});
				// initViewData only starts another thread and returns at once, so this thread goes
				// straight into Looper.loop().
				initViewData();
				Looper.loop();
			};
		}.start();
	};

	/**
	 * Waits for Util's scan on its own thread, then builds the document tab. The other tabs wait
	 * for their first tap.
	 */
	private void initViewData() {
		new Thread() {
			public void run() {
				// Polls every 500 ms until Util.isLoadingFile goes false. An interrupt only prints
				// the trace, and the wait carries on.
				while (Util.isLoadingFile) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// flag_doc is never set to false in this class, so this dismisses the
						// loading dialog every time the scan finishes.
						if (flag_doc) {
							pd.dismiss();
						}
					}
				});
				// This order matters. initFileContentLinear assigns documentContentLinear and
				// copies the lists, and activityDocument needs both. The five content panels stay
				// null until this line runs.
				initFileContentLinear();
				activityDocument();
			};
		}.start();
	}

	@SuppressLint("NewApi")
	private void initGridView() {
		cardGridView = (GridView) findViewById(R.id.gridview_card);
		// Five cards in a fixed order. Positions 0 to 4 are the switch cases in the click listener
		// below: documents, pictures, videos, music, other.
		List data = new ArrayList();
		HashMap map = new HashMap();
		map.put("itemname", "文档");
		data.add(map);
		HashMap map1 = new HashMap();
		map1.put("itemname", "图片");
		data.add(map1);
		HashMap map2 = new HashMap();
		map2.put("itemname", "视频");
		data.add(map2);
		HashMap map3 = new HashMap();
		map3.put("itemname", "音乐");
		data.add(map3);
		HashMap map4 = new HashMap();
		map4.put("itemname", "其他");
		data.add(map4);

		String[] from = { "itemname" };
		int[] to = { R.id.textview_card_item };

		SimpleAdapter adapter = new SimpleAdapter(
				FileSelectActivity.this,
				data,
				R.layout.fileselect_card_item,
				from,
				to);
		cardGridView.setAdapter(adapter);

		cardGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The content panels are set once the scan has been read; a card tapped before
				// that, after the loading dialog was cancelled, does nothing.
				if (otherContentLinear == null) {
					return;
				}
				// Resets every card and hides all panels first, then highlights only the tapped
				// card and shows its panel.
				setInvisible(parent);
				TextView textView = (TextView) view
						.findViewById(R.id.textview_card_item);
				textView.setTextColor(Color.parseColor("#FA5858"));
				LinearLayout linear = (LinearLayout) view
						.findViewById(R.id.linear_card_item);
				linear.setVisibility(View.VISIBLE);

				switch (position) {
				case 0:
					documentContentLinear.setVisibility(View.VISIBLE);
					break;
				case 1:
					// First tap on pictures: one thread builds the groups and clears flag_pic on
					// the UI thread. A second thread waits for that and then fills in the
					// thumbnails.
					if (flag_pic) {
						pd.show();
						new Thread() {
							public void run() {
								// Runs on the worker thread. Each group's view is attached later
								// through runOnUiThread inside addPictureItem.
								activityPicture();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// The check keeps the dismiss and the flag change to one
										// time, even though this runnable only runs once per
										// build.
										if (flag_pic) {
											pd.dismiss();
											flag_pic = false;
										}
									}
								});
							};
						}.start();

						new Thread() {
							public void run() {
								try {
									// Polls until the builder's UI runnable sets flag_pic to
									// false. By then every addView posted earlier on the UI thread
									// has run, so pictureContentLinear holds all the groups.
									while (flag_pic) {
										sleep(500);
									}
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}

								int i = 0;
								final List pictureViewItemList = new ArrayList();
								final HashMap pictureMap = new HashMap();

								// Walks the panel's children until getChildAt returns null past
								// the last group. When isContinueLoad turns false, continue outer
								// goes back to the while test and leaves both loops.
								outer: while (isContinueLoad) {
									LinearLayout view = (LinearLayout) pictureContentLinear
											.getChildAt(i++);
									if (view == null) {
										break;
									}
									// In the picture group layout, child 2 of each group is its
									// GridView.
									GridView gridView = (GridView) view
											.getChildAt(2);
									PictureAdapter pictureAdapter = (PictureAdapter) gridView
											.getAdapter();
									final List data = pictureAdapter.data;
									// Only the item views the grid has created so far are visited.
									// The grid is sized to show every row, so child j lines up
									// with data row j.
									int count = gridView.getChildCount();
									for (int j = 0; j < count; j++) {
										if (!isContinueLoad) {
											continue outer;
										}
										View itemView = gridView
												.getChildAt(j);
										if (itemView == null) {
											continue;
										}
										final ImageView imageView = (ImageView) itemView
												.findViewById(R.id.imageview_picture_item);
										HashMap map = (HashMap) data.get(j);
										String filePath = (String) map.get("filepath");
										// Decoded here off the UI thread, at the adapter's cell
										// size. Only the setImageBitmap calls are posted.
										final Bitmap bitmap = getImageThumbnail(filePath, pictureAdapter.imageSize, pictureAdapter.imageSize);
										synchronized (pictureViewItemList) {
											pictureViewItemList.add(imageView);
											pictureMap.put(imageView, bitmap);
										}

										// Posts a flush at j = 0, 10, 20 and so on. For example,
										// with 25 items, flushes are posted after items 0, 10 and
										// 20, and items 21 to 24 are set by the final post below.
										if (j % 10 == 0) {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													// Holds the list's lock, which the background
													// thread takes to add, so no item comes in between
													// the copy and the clear.
													synchronized (pictureViewItemList) {
														List<ImageView> temp = new ArrayList<ImageView>(pictureViewItemList);
														for (ImageView iv : temp) {
															iv.setImageBitmap((Bitmap) pictureMap.get(iv));
															pictureMap.remove(iv);
														}
														pictureViewItemList.removeAll(pictureViewItemList);
													}
												}
											});
										}
									}
								}
								// Final pass that sets whatever is still queued after the last
								// batch flush.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										List<ImageView> temp = pictureViewItemList;
										for (ImageView iv : temp) {
											iv.setImageBitmap((Bitmap) pictureMap.get(iv));
										}
									}
								});
							};
						}.start();
					}
					// Shown at once, whether or not it was just built. Groups and thumbnails
					// appear in it as the posted work runs.
					pictureContentLinear.setVisibility(View.VISIBLE);
					break;
				case 2:
					// Same two-thread pattern as the picture tab, but over the ListView rows of
					// each video group. Each thumbnail is a 60 by 100 crop of the platform's
					// micro-kind video frame.
					if (flag_vid) {
						pd.show();
						new Thread() {
							public void run() {
								activityVideo();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (flag_vid) {
											pd.dismiss();
											flag_vid = false;
										}
									}
								});
							};
						}.start();

						new Thread() {
							public void run() {
								try {
									while (flag_vid) {
										sleep(500);
									}
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}

								int i = 0;
								final List videoViewItemList = new ArrayList();
								final HashMap videoMap = new HashMap();
								outer: while (isContinueLoad) {
									LinearLayout view = (LinearLayout) videoContentLinear
											.getChildAt(i++);
									if (view == null) {
										break;
									}
									// In the video group layout, child 2 of each group is its
									// ListView. Row j is taken to match data row j, because the
									// list is sized to show every row.
									ListView listView = (ListView) view
											.getChildAt(2);
									VideoAdapter videoAdapter = (VideoAdapter) listView
											.getAdapter();
									final List data = videoAdapter.data;
									int count = listView.getChildCount();
									for (int j = 0; j < count; j++) {
										if (!isContinueLoad) {
											continue outer;
										}
										View itemView = listView.getChildAt(j);
										if (itemView == null) {
											continue;
										}
										final ImageView imageView = (ImageView) itemView.findViewById(R.id.imageview_video_item);
										HashMap map = (HashMap) data.get(j);
										String filePath = (String) map.get("filepath");
										final Bitmap bitmap = getVideoThumbnail(filePath, 60, 100, Thumbnails.MICRO_KIND);
										synchronized (videoViewItemList) {
											videoViewItemList.add(imageView);
											videoMap.put(imageView, bitmap);
										}

										// Same batching as the picture loader: a flush at every
										// tenth row, plus the final post below.
										if (j % 10 == 0) {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													synchronized (videoViewItemList) {
														List<ImageView> temp = new ArrayList<ImageView>(videoViewItemList);
														for (ImageView iv : temp) {
															iv.setImageBitmap((Bitmap) videoMap.get(iv));
															videoMap.remove(iv);
														}
														videoViewItemList.removeAll(videoViewItemList);
													}
												}
											});
										}
									}
								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										List<ImageView> temp = videoViewItemList;
										for (ImageView iv : temp) {
											iv.setImageBitmap((Bitmap) videoMap.get(iv));
										}
									}
								});
							};
						}.start();
					}
					videoContentLinear.setVisibility(View.VISIBLE);
					break;
				case 3:
					// Music rows have no thumbnails, so only the one build thread is started.
					if (flag_mus) {
						pd.show();
						new Thread() {
							public void run() {
								activityMusic();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (flag_mus) {
											pd.dismiss();
											flag_mus = false;
										}
									}
								});
							};
						}.start();
					}
					musicContentLinear.setVisibility(View.VISIBLE);
					break;
				case 4:
					// The other tab's groups come from getAllOtherFiles, which ran in
					// initFileContentLinear rather than in Util.
					if (flag_oth) {
						pd.show();
						new Thread() {
							public void run() {
								activityOther();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (flag_oth) {
											pd.dismiss();
											flag_oth = false;
										}
									}
								});
							};
						}.start();
					}
					otherContentLinear.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}

			// Turns every card's text black and hides its indicator, then sets all five panels to
			// GONE. The panels are non-null here because onItemClick returns early until
			// otherContentLinear is set.
			private void setInvisible(AdapterView<?> parent) {
				int count = parent.getChildCount();
				for (int i = 0; i < count; i++) {
					View view = parent.getChildAt(i);
					TextView textView = (TextView) view
							.findViewById(R.id.textview_card_item);
					textView.setTextColor(Color.parseColor("#000000"));
					LinearLayout linear = (LinearLayout) view
							.findViewById(R.id.linear_card_item);
					linear.setVisibility(View.INVISIBLE);
				}
				documentContentLinear.setVisibility(View.GONE);
				pictureContentLinear.setVisibility(View.GONE);
				videoContentLinear.setVisibility(View.GONE);
				musicContentLinear.setVisibility(View.GONE);
				otherContentLinear.setVisibility(View.GONE);
			}
		});
	}

	@SuppressLint("NewApi")
	private void initFileContentLinear() {
		// Assigned on the worker thread. onItemClick tests otherContentLinear, so it must stay the
		// last of the five assigned.
		documentContentLinear = (LinearLayout) findViewById(R.id.linear_document_content);
		pictureContentLinear = (LinearLayout) findViewById(R.id.linear_picture_content);
		videoContentLinear = (LinearLayout) findViewById(R.id.linear_video_content);
		musicContentLinear = (LinearLayout) findViewById(R.id.linear_music_content);
		otherContentLinear = (LinearLayout) findViewById(R.id.linear_other_content);

		// Snapshots of Util's static results. Later changes in Util do not reach this screen, and
		// this screen's own iteration does not touch Util's collections.
		txtList = new ArrayList(Util.txtList);
		pdfList = new ArrayList(Util.pdfList);
		docList = new ArrayList(Util.docList);
		xlsList = new ArrayList(Util.xlsList);
		pptList = new ArrayList(Util.pptList);
		wpsList = new ArrayList(Util.wpsList);

		videoGroupList = new HashSet<String>(Util.videoGroupList);
		videoGroupMap = new HashMap(Util.videoGroupMap);

		musicGroupList = new HashSet<String>(Util.musicGroupList);
		musicGroupMap = new HashMap(Util.musicGroupMap);

		pictureGroupList = new HashSet<String>(Util.pictureGroupList);
		pictureGroupMap = new HashMap(Util.pictureGroupMap);

		// With storage mounted, the path comes from the hidden getVolumePaths call. Otherwise a
		// fixed sdcard path is used.
		boolean storeState = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (storeState) {
			StorageManager sm = (StorageManager) Util.activity.getApplicationContext().getSystemService(
					Context.STORAGE_SERVICE);
			try {
				// getVolumePaths is hidden, so it is called through reflection
				String[] rootPaths = (String[]) sm.getClass()
						.getMethod("getVolumePaths").invoke(sm);
				// Scans the volumes from last to first and takes the first path containing
				// "emulated" or "sdcard". If none matches or the reflective call throws,
				// otherFilePath keeps the value it had before.
				for (int i = rootPaths.length - 1; i >= 0; i--) {
					if (rootPaths[i] != null) {
						if (rootPaths[i].contains("emulated")
								|| rootPaths[i].contains("sdcard")) {
							otherFilePath = rootPaths[i] + "/erp";
							break;
						}
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} else {
			otherFilePath = "/sdcard/erp";
		}
		// The walk runs only when the folder is there. If it is missing, the other tab gets no
		// groups.
		File root = new File(otherFilePath);
		if (root.exists())
			getAllOtherFiles(root);
	}

	/**
	 * Binds the selection counter and the send button. The counter is updated by every item click
	 * handler.
	 */
	private void initBottomLinear() {
		selectStatusTextView = (TextView) findViewById(R.id.textview_select_status);
		sendButton = (Button) findViewById(R.id.button_send);
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing selected, no result is set and the activity just finishes, so the
				// caller gets the default result with no extra.
				if (!selectFilePathList.isEmpty()) {
					String filePaths = "";
					for (String filePath : selectFilePathList) {
						filePaths += filePath + ";";
					}
					// Drops the trailing separator. For example, selections "/a/x.pdf" and
					// "/b/y.txt" build "/a/x.pdf;/b/y.txt;", which becomes "/a/x.pdf;/b/y.txt".
					filePaths = filePaths.substring(0, filePaths.length() - 1);
					Intent intent = new Intent();
					intent.putExtra("file_chooser", filePaths);
					setResult(RESULT_OK, intent);
				}
				FileSelectActivity.this.finish();
				// Also stops any running thumbnail loader, because finish does not interrupt those
				// threads.
				isContinueLoad = false;
			}
		});
	}

	/**
	 * Recursive walk that groups each plain file under the name of the folder that directly holds
	 * it. Files whose names match any image, document, video or audio extension are left to the
	 * other tabs.
	 */
	private void getAllOtherFiles(File root) {
		File[] files = root.listFiles();
		if (files != null) {
			List otherFileData = new ArrayList();
			// Folders with the same name at different depths share one group. The existing list is
			// taken from the map and appended to in place.
			if (otherFileGroupList.contains(root.getName())) {
				otherFileData = (List) otherFileGroupMap.get(root.getName());
			}
			for (File f : files) {
				if (f.isDirectory()) {
					getAllOtherFiles(f);
				} else {
					// Empty files are skipped, so they never appear in the other tab.
					if (f.length() <= 0) {
						continue;
					}

					// lastIndexOf != -1 means the extension appears anywhere in the name, so
					// "notes.txt.bak" is also skipped. The checks are case-sensitive, so
					// "REPORT.DOC" passes all four tests and lands in this tab.
					if (f.getName().lastIndexOf(".bmp") != -1
							|| f.getName().lastIndexOf(".BMP") != -1
							|| f.getName().lastIndexOf(".jpg") != -1
							|| f.getName().lastIndexOf(".JPG") != -1
							|| f.getName().lastIndexOf(".png") != -1
							|| f.getName().lastIndexOf(".PNG") != -1
							|| f.getName().lastIndexOf(".GIF") != -1
							|| f.getName().lastIndexOf(".gif") != -1) {
						continue;
					}
					if (f.getName().lastIndexOf(".pdf") != -1
							|| f.getName().lastIndexOf(".txt") != -1
							|| f.getName().lastIndexOf(".doc") != -1
							|| f.getName().lastIndexOf(".docx") != -1
							|| f.getName().lastIndexOf(".xls") != -1
							|| f.getName().lastIndexOf(".xlsx") != -1
							|| f.getName().lastIndexOf(".ppt") != -1
							|| f.getName().lastIndexOf(".pptx") != -1
							|| f.getName().lastIndexOf(".wps") != -1) {
						continue;
					}
					if (f.getName().lastIndexOf(".avi") != -1
							|| f.getName().lastIndexOf(".AVI") != -1
							|| f.getName().lastIndexOf(".wma") != -1
							|| f.getName().lastIndexOf(".rmvb") != -1
							|| f.getName().lastIndexOf(".flash") != -1
							|| f.getName().lastIndexOf(".rm") != -1
							|| f.getName().lastIndexOf(".mp4") != -1
							|| f.getName().lastIndexOf(".MP4") != -1) {
						continue;
					}
					if (f.getName().lastIndexOf(".mid") != -1
							|| f.getName().lastIndexOf(".3GP") != -1
							|| f.getName().lastIndexOf(".3gp") != -1
							|| f.getName().lastIndexOf(".wav") != -1
							|| f.getName().lastIndexOf(".aif") != -1
							|| f.getName().lastIndexOf(".au") != -1
							|| f.getName().lastIndexOf(".mp3") != -1
							|| f.getName().lastIndexOf(".ram") != -1
							|| f.getName().lastIndexOf(".wma") != -1
							|| f.getName().lastIndexOf(".mmf") != -1
							|| f.getName().lastIndexOf(".amr") != -1
							|| f.getName().lastIndexOf(".aac") != -1
							|| f.getName().lastIndexOf(".flac") != -1) {
						continue;
					}

					HashMap map = new HashMap();
					map.put("filename", f.getName());
					// Examples: 1023 bytes become "1023byte", 2048 become "2KB", 1535 become "1KB"
					// because the division truncates. Sizes from 1MB on carry "MB", as in Util, so
					// the 1G rule applies to them.
					if (f.length() >= 1 * 1024 * 1024) {
						map.put("filesize", f.length() / (1 * 1024 * 1024) + "MB");
					} else if (f.length() >= 1024) {
						map.put("filesize", (f.length() / 1024) + "KB");
					} else {
						map.put("filesize", f.length() + "byte");
					}
					calendar.setTimeInMillis(f.lastModified());
					map.put("filedate", calendar.getTime()
							.toLocaleString());
					map.put("filepath", f.getAbsolutePath());
					otherFileData.add(map);
				}
			}
			// Only folders that yielded at least one row become groups. Empty subfolders add
			// nothing.
			if (!otherFileData.isEmpty()) {
				otherFileGroupList.add(root.getName());
				otherFileGroupMap.put(root.getName(), otherFileData);
			}
		}
	}

	/**
	 * Adds one collapsible group per non-empty document list, in the fixed order PDF, WPS, WORD,
	 * EXCEL, PPT, TXT.
	 */
	private void activityDocument() {
		if (!pdfList.isEmpty()) {
			addDocumentItem("PDF", pdfList);
		}
		if (!wpsList.isEmpty()) {
			addDocumentItem("WPS", wpsList);
		}
		if (!docList.isEmpty()) {
			addDocumentItem("WORD", docList);
		}
		if (!xlsList.isEmpty()) {
			addDocumentItem("EXCEL", xlsList);
		}
		if (!pptList.isEmpty()) {
			addDocumentItem("PPT", pptList);
		}
		if (!txtList.isEmpty()) {
			addDocumentItem("TXT", txtList);
		}
	}

	/**
	 * Builds one group view off the UI thread: a header that collapses, and a list whose rows
	 * toggle selection. The finished view is attached to documentContentLinear on the UI thread.
	 * The music, other, video and picture variants follow the same steps with their own layouts.
	 */
	private void addDocumentItem(String groupName, final List data) {
		// Inflated without a parent, so the view can be built on a worker thread before addView
		// attaches it.
		View view = getLayoutInflater().inflate(R.layout.document, null);
		final TextView group = (TextView) view.findViewById(R.id.textview_group);
		final ListView listView = (ListView) view.findViewById(R.id.listview_content);
		String[] from = { "filename", "filesize", "filedate" };
		int[] to = {
				R.id.textview_name_document_item,
				R.id.textview_size_document_item,
				R.id.textview_date_document_item };

		SimpleAdapter adapter = new SimpleAdapter(FileSelectActivity.this,
				data,
				R.layout.document_item,
				from,
				to);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same list given to the adapter, so it picks the row's map
				// directly.
				HashMap map = (HashMap) data.get(position);
				String filepath = (String) map.get("filepath");
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.checkbox_item);
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
					if (selectFilePathList.contains(filepath)) {
						selectFilePathList.remove(filepath);
					}
				} else {
					String filesize = (String) map.get("filesize");
					// Only "MB" sizes are checked. For example, "1500MB" parses to 1500, which is
					// at least 1024, so the alert shows and the file stays unchecked. "1023MB",
					// "900KB" and "12byte" are selected normally.
					if (filesize.contains("MB")) {
						if (Integer.valueOf(
								filesize.replace("MB", "")) >= 1024) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									FileSelectActivity.this);
							builder.setTitle("提示");
							builder.setMessage("系统不支持上传1G及以上的文件！");
							builder.setPositiveButton(
									"提示",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Dismisses the dialog through the field, which holds
											// the latest one shown.
											alertDialog.dismiss();
										}
									});
							alertDialog = builder.show();
							return;
						}
					}
					checkBox.setChecked(true);
					if (!selectFilePathList.contains(filepath)) {
						selectFilePathList.add(filepath);
					}
				}
				// The counter covers selections from every tab, because all the handlers share
				// selectFilePathList.
				selectStatusTextView.setText("已选：" + selectFilePathList.size()
						+ "项");
			}
		});

		// Sets the list to the full height of its rows, so all rows show inside the panel without
		// the list scrolling by itself.
		setListViewHeightBasedOnChildren(listView);

		final LinearLayout linear = (LinearLayout) view
				.findViewById(R.id.linear_group);
		final ImageView imageView = (ImageView) view
				.findViewById(R.id.imageview_group);
		linear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getTag() must not be null here, so linear_group needs a starting tag. Each tap
				// then switches between "open", which shows the list, and "close", which hides it
				// and changes the arrow image.
				if (linear.getTag().equals("open")) {
					imageView.setImageResource(R.drawable.close);
					listView.setVisibility(View.GONE);
					linear.setTag("close");
				} else {
					imageView.setImageResource(R.drawable.open);
					listView.setVisibility(View.VISIBLE);
					linear.setTag("open");
				}
			}
		});
		// addView and setText are posted because this method runs on the worker thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				group.setText(groupName);
				documentContentLinear.addView(view);
			}
		});
	}

	/**
	 * Copies the group set before iterating. Groups are added in HashSet order, which is
	 * unspecified.
	 */
	private void activityVideo() {
		List<String> list = new ArrayList<String>(videoGroupList);
		for (String videoGroup : list) {
			List data = (List) videoGroupMap.get(videoGroup);
			addVideoItem(videoGroup, data);
		}
	}

	private void addVideoItem(String groupName, final List data) {
		View view = getLayoutInflater().inflate(R.layout.video, null);
		final TextView group = (TextView) view.findViewById(R.id.textview_group);
		final ListView listView = (ListView) view.findViewById(R.id.listview_content);
		// Rows come from VideoAdapter, whose getView fills only the text fields. The image views
		// are filled later by the video thumbnail loader.
		VideoAdapter adapter = new VideoAdapter(data, 80);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap map = (HashMap) data.get(position);
				String filepath = (String) map.get("filepath");
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.checkbox_item);
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
					if (selectFilePathList.contains(filepath)) {
						selectFilePathList.remove(filepath);
					}
				} else {
					String filesize = (String) map.get("filesize");
					if (filesize.contains("MB")) {
						if (Integer.valueOf(
								filesize.replace("MB", "")) >= 1024) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									FileSelectActivity.this);
							builder.setTitle("提示");
							builder.setMessage("系统不支持上传1G及以上的文件！");
							builder.setPositiveButton(
									"提示",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											alertDialog.dismiss();
										}
									});
							alertDialog = builder.show();
							return;
						}
					}
					checkBox.setChecked(true);
					if (!selectFilePathList.contains(filepath)) {
						selectFilePathList.add(filepath);
					}
				}
				selectStatusTextView.setText("已选：" + selectFilePathList.size()
						+ "项");
			}
		});

		setListViewHeightBasedOnChildren(listView);

		final LinearLayout linear = (LinearLayout) view
				.findViewById(R.id.linear_group);
		final ImageView imageView = (ImageView) view
				.findViewById(R.id.imageview_group);
		linear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (linear.getTag().equals("open")) {
					imageView.setImageResource(R.drawable.close);
					listView.setVisibility(View.GONE);
					linear.setTag("close");
				} else {
					imageView.setImageResource(R.drawable.open);
					listView.setVisibility(View.VISIBLE);
					linear.setTag("open");
				}
			}
		});
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				group.setText(groupName);
				videoContentLinear.addView(view);
			}
		});
	}

	/**
	 * Iterates a copy of the music group names in HashSet order, which is unspecified, and adds
	 * one group for each.
	 */
	private void activityMusic() {
		List<String> list = new ArrayList<String>(musicGroupList);
		for (String musicGroup : list) {
			List data = (List) musicGroupMap.get(musicGroup);
			addMusicItem(musicGroup, data);
		}
	}

	/**
	 * Same group and toggle logic as addDocumentItem, using the music layouts and the three music
	 * text fields.
	 */
	private void addMusicItem(String groupName, final List data) {
		View view = getLayoutInflater().inflate(R.layout.music, null);
		final TextView group = (TextView) view.findViewById(R.id.textview_group);
		final ListView listView = (ListView) view.findViewById(R.id.listview_content);
		String[] from = { "filename", "filesize", "filedate" };
		int[] to = { R.id.textview_name_music_item,
				R.id.textview_size_music_item, R.id.textview_date_music_item };
		SimpleAdapter adapter = new SimpleAdapter(FileSelectActivity.this,
				data,
				R.layout.music_item,
				from,
				to);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap map = (HashMap) data.get(position);
				String filepath = (String) map.get("filepath");
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.checkbox_item);
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
					if (selectFilePathList.contains(filepath)) {
						selectFilePathList.remove(filepath);
					}
				} else {
					String filesize = (String) map.get("filesize");
					if (filesize.contains("MB")) {
						if (Integer.valueOf(
								filesize.replace("MB", "")) >= 1024) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									FileSelectActivity.this);
							builder.setTitle("提示");
							builder.setMessage("系统不支持上传1G及以上的文件！");
							builder.setPositiveButton(
									"提示",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											alertDialog.dismiss();
										}
									});
							alertDialog = builder.show();
							return;
						}
					}
					checkBox.setChecked(true);
					if (!selectFilePathList.contains(filepath)) {
						selectFilePathList.add(filepath);
					}
				}
				selectStatusTextView.setText("已选：" + selectFilePathList.size()
						+ "项");
			}
		});

		setListViewHeightBasedOnChildren(listView);

		final LinearLayout linear = (LinearLayout) view
				.findViewById(R.id.linear_group);
		final ImageView imageView = (ImageView) view
				.findViewById(R.id.imageview_group);
		linear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (linear.getTag().equals("open")) {
					imageView.setImageResource(R.drawable.close);
					listView.setVisibility(View.GONE);
					linear.setTag("close");
				} else {
					imageView.setImageResource(R.drawable.open);
					listView.setVisibility(View.VISIBLE);
					linear.setTag("open");
				}
			}
		});
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				group.setText(groupName);
				musicContentLinear.addView(view);
			}
		});
	}

	/**
	 * Groups are named after the folders found by getAllOtherFiles, and iterated in HashSet order.
	 */
	private void activityOther() {
		List<String> list = new ArrayList<String>(otherFileGroupList);
		for (String otherFileGroup : list) {
			List data = (List) otherFileGroupMap.get(otherFileGroup);
			addOtherItem(otherFileGroup, data);
		}
	}

	private void addOtherItem(String groupName, final List data) {
		View view = getLayoutInflater().inflate(R.layout.otherfile, null);
		final TextView group = (TextView) view.findViewById(R.id.textview_group);
		// Set here on the worker thread, and set again with the same text in the UI runnable
		// below.
		group.setText(groupName);
		final ListView listView = (ListView) view.findViewById(R.id.listview_content);
		String[] from = { "filename", "filesize", "filedate" };
		int[] to = { R.id.textview_name_otherfile_item,
				R.id.textview_size_otherfile_item,
				R.id.textview_date_otherfile_item };

		SimpleAdapter adapter = new SimpleAdapter(FileSelectActivity.this,
				data,
				R.layout.otherfile_item,
				from,
				to);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap map = (HashMap) data.get(position);
				String filepath = (String) map.get("filepath");
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.checkbox_item);
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
					if (selectFilePathList.contains(filepath)) {
						selectFilePathList.remove(filepath);
					}
				} else {
					String filesize = (String) map.get("filesize");
					if (filesize.contains("MB")) {
						if (Integer.valueOf(
								filesize.replace("MB", "")) >= 1024) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									FileSelectActivity.this);
							builder.setTitle("提示");
							builder.setMessage("系统不支持上传1G及以上的文件！");
							builder.setPositiveButton(
									"提示",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											alertDialog.dismiss();
										}
									});
							alertDialog = builder.show();
							return;
						}
					}
					checkBox.setChecked(true);
					if (!selectFilePathList.contains(filepath)) {
						selectFilePathList.add(filepath);
					}
				}
				selectStatusTextView.setText("已选：" + selectFilePathList.size()
						+ "项");
			}
		});

		setListViewHeightBasedOnChildren(listView);

		final LinearLayout linear = (LinearLayout) view
				.findViewById(R.id.linear_group);
		final ImageView imageView = (ImageView) view
				.findViewById(R.id.imageview_group);
		linear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (linear.getTag().equals("open")) {
					imageView.setImageResource(R.drawable.close);
					listView.setVisibility(View.GONE);
					linear.setTag("close");
				} else {
					imageView.setImageResource(R.drawable.open);
					listView.setVisibility(View.VISIBLE);
					linear.setTag("open");
				}
			}
		});
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				group.setText(groupName);
				otherContentLinear.addView(view);
			}
		});
	}

	/**
	 * Cell side in pixels. For example, a 1080 px wide screen gives (1080 - 80) / 4 = 250. The
	 * placeholder is made at that size before any PictureAdapter can ask for it.
	 */
	private void activityPicture() {
		int imageSize = (screenWidth - 80) / 4;
		pictureExampleBitmap = getImageThumbnail(R.drawable.picture_example, imageSize, imageSize);

		List<String> list = new ArrayList<String>(pictureGroupList);
		for (String pictureGroup : list) {
			List data = (List) pictureGroupMap.get(pictureGroup);
			addPictureItem(pictureGroup, data);
		}
	}

	private void addPictureItem(String groupName, final List data) {
		View view = getLayoutInflater().inflate(R.layout.picture, null);
		final TextView group = (TextView) view.findViewById(R.id.textview_group);
		final GridView gridView = (GridView) view.findViewById(R.id.gridview_content);
		// Uses the same size formula as activityPicture. The loader decodes each thumbnail at
		// pictureAdapter.imageSize.
		PictureAdapter adapter = new PictureAdapter(data, (screenWidth - 80) / 4);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap map = (HashMap) data.get(position);
				String filepath = (String) map.get("filepath");
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.checkbox_item);
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
					// In the picture grid, the checkbox is visible only while the cell is
					// selected.
					checkBox.setVisibility(View.INVISIBLE);
					if (selectFilePathList.contains(filepath)) {
						selectFilePathList.remove(filepath);
					}
				} else {
					String filesize = (String) map.get("filesize");
					if (filesize.contains("MB")) {
						if (Integer.valueOf(
								filesize.replace("MB", "")) >= 1024) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									FileSelectActivity.this);
							builder.setTitle("提示");
							builder.setMessage("系统不支持上传1G及以上的文件！");
							builder.setPositiveButton(
									"提示",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											alertDialog.dismiss();
										}
									});
							alertDialog = builder.show();
							return;
						}
					}
					checkBox.setChecked(true);
					checkBox.setVisibility(View.VISIBLE);
					if (!selectFilePathList.contains(filepath)) {
						selectFilePathList.add(filepath);
					}
				}
				selectStatusTextView.setText("已选：" + selectFilePathList.size()
						+ "项");
			}
		});

		// Sizes the grid so every row shows inside its group, which lets the loader treat child j
		// as data row j.
		setGridViewHeightBasedOnChildren(gridView);

		final LinearLayout linear = (LinearLayout) view
				.findViewById(R.id.linear_group);
		final ImageView imageView = (ImageView) view
				.findViewById(R.id.imageview_group);
		linear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (linear.getTag().equals("open")) {
					imageView.setImageResource(R.drawable.close);
					gridView.setVisibility(View.GONE);
					linear.setTag("close");
				} else {
					imageView.setImageResource(R.drawable.open);
					gridView.setVisibility(View.VISIBLE);
					linear.setTag("open");
				}
			}
		});
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				group.setText(groupName);
				pictureContentLinear.addView(view);
			}
		});
	}

	/**
	 * Sets a ListView's height to the sum of its rows' natural heights plus the dividers, so it
	 * can sit in a scrolling parent at full length.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) asks for each row's unconstrained size. Every row is inflated once
			// just for this.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		
		LayoutParams params = listView.getLayoutParams();
		// For example, three rows of 50 px with a 1 px divider give 150 + 1 * 2 = 152 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Sets the grid's height to fit every row so it does not scroll inside its group. Column count
	 * and horizontal spacing come from private GridView fields read by reflection. If that read
	 * fails, the four columns of R.layout.picture are assumed.
	 */
	@SuppressLint("NewApi")
	private void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int columnNum = 4;
		int borderHeight = 0;		
		Class<?> clazz = gridView.getClass();
		try {
			Field column = clazz.getDeclaredField("mRequestedNumColumns");
			column.setAccessible(true);
			columnNum = (Integer)column.get(gridView);
			
			Field spacing = clazz.getDeclaredField("mRequestedHorizontalSpacing");
			spacing.setAccessible(true);
			borderHeight = (Integer)spacing.get(gridView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int verticalBorderHeight = gridView.getVerticalSpacing();
		int rowNum;
		// Rounds up. For example, 9 items in 4 columns give 9 % 4 = 1, so 9 / 4 + 1 = 3 rows,
		// while 8 items give exactly 2.
		if (listAdapter.getCount() % columnNum > 0) {
			rowNum = listAdapter.getCount() / columnNum + 1;
		} else {
			rowNum = listAdapter.getCount() / columnNum;
		}

		int totalHeight = 0;
		// Measures item i as the height of row i, adding the vertical spacing once per row.
		for (int i = 0; i < rowNum; i++) {
			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0);
			totalHeight += (listItem.getMeasuredHeight() + verticalBorderHeight);
		}

		LayoutParams params = gridView.getLayoutParams();
		// Adds the horizontal spacing, read by reflection, once between each pair of rows.
		params.height = totalHeight + (rowNum - 1) * borderHeight;
		gridView.setLayoutParams(params);
	}

	/**
	 * Decodes a file at reduced resolution and crops it to exactly width by height. A first decode
	 * reads only the bounds, and the second decodes with a sample size taken from those bounds.
	 */
	@SuppressLint("NewApi")
	private Bitmap getImageThumbnail(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false;
		int h = options.outHeight;
		int w = options.outWidth;
		// The smaller ratio is used, so neither side drops below the target. For example, a 4000
		// by 3000 image at 250 by 250 gives beWidth 16 and beHeight 12, so be is 12. Ratios below
		// 1 are raised to 1 below.
		int beWidth = w / width;
		int beHeight = h / height;
		int be = 1;
		if (beWidth < beHeight) {
			be = beWidth;
		} else {
			be = beHeight;
		}
		if (be <= 0) {
			be = 1;
		}
		
		options.inSampleSize = be;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		// Scales and centre-crops to the requested size. OPTIONS_RECYCLE_INPUT recycles the
		// intermediate decode, so only the returned bitmap survives.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
	
	/**
	 * Resource variant, used for the placeholder. Both decodeResource calls are made without the
	 * options object, so the bitmap passed on is the full decode, which extractThumbnail then cuts
	 * to width by height.
	 */
	@SuppressLint("NewApi")
	private Bitmap getImageThumbnail(int resource_id, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), resource_id);
		options.inJustDecodeBounds = false;
		int h = options.outHeight;
		int w = options.outWidth;
		int beWidth = w / width;
		int beHeight = h / height;
		int be = 1;
		if (beWidth < beHeight) {
			be = beWidth;
		} else {
			be = beHeight;
		}
		if (be <= 0) {
			be = 1;
		}
		
		options.inSampleSize = be;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resource_id);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
	
	/**
	 * Takes a frame from the video at the requested kind, then crops it to width by height,
	 * recycling the intermediate frame.
	 */
	@SuppressLint("NewApi")
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * List adapter for video rows. The loader thread reads its data field directly, since getItem
	 * returns null.
	 */
	class VideoAdapter extends BaseAdapter {

		private List data;
		private int imageSize;

		public VideoAdapter(List data, int imageSize) {
			this.data = data;
			this.imageSize = imageSize;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored. The image view
			// starts empty until the loader sets it.
			View view = getLayoutInflater().inflate(R.layout.video_item,
					null);
			HashMap map = (HashMap) data.get(position);

			TextView textView_name = (TextView) view
					.findViewById(R.id.textview_name_video_item);
			TextView textView_size = (TextView) view
					.findViewById(R.id.textview_size_video_item);
			TextView textView_date = (TextView) view
					.findViewById(R.id.textview_date_video_item);
			textView_name.setText((String) map.get("filename"));
			textView_size.setText((String) map.get("filesize"));
			textView_date.setText((String) map.get("filedate"));

			return view;
		}
	}

	/**
	 * Grid adapter that shows only the placeholder image. Real thumbnails and the selection
	 * checkbox are handled by the loader thread and the click handler, which read data directly.
	 */
	class PictureAdapter extends BaseAdapter {

		private List data;
		private int imageSize;

		public PictureAdapter(List data, int imageSize) {
			this.data = data;
			this.imageSize = imageSize;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView whenever one is given. Only a new cell gets the placeholder
			// bitmap.
			if (convertView == null) {
				View view = getLayoutInflater().inflate(R.layout.picture_item,
						null);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.imageview_picture_item);
				// placeholder until the loader thread sets the real thumbnail
				imageView.setImageBitmap(pictureExampleBitmap);
				return view;
			}
			return convertView;
		}
	}

	/**
	 * Back stops the thumbnail loaders. The event still goes to super, which handles the back key
	 * as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				isContinueLoad = false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Quitting the Looper makes Looper.loop() return in the thread started by onCreate, which ends
	 * that thread.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (looper != null) {
			looper.quit();
		}
	}
}
