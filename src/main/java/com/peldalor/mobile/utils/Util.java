/*
 * Scans a fixed set of folders on device storage and sorts the files found there into static
 * collections shared by the whole app, next to static references to the main activity, context,
 * content resolver, intents and status flags. getAllFiles resets every collection, asks
 * StorageManager for the volume paths by reflection, and calls getFiles once per folder on each
 * matching volume. getFiles reads one folder without entering subfolders and turns each non-empty
 * file into a map with the keys filename, filesize, filedate and filepath. Document maps go into
 * one flat list per type, while video, audio and picture maps are grouped under their folder's
 * name, using a set of names together with a name-to-list map. Readers should wait until
 * isLoadingFile is false, because the collections are filled while the scan runs.
 */
package com.peldalor.mobile.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 工具类
 */
public class Util {
	/**
	 * 存放主Activity
	 */
	public static Activity mainActivity = null;
	/**
	 * 环境上下文
	 */
	public static Context context = null;
	/**
	 * 环境上下文
	 */
	public static Activity activity = null;
	public static String fileName = "";
	/**
	 * Declared volatile so that a value written on one thread is seen by reads on other threads.
	 */
	public static volatile String address = "";
	public static volatile String distance = "";
	/**
	 *类型
	 */
	public static String flag = "";
	/**
	 * 运行App的设备能访问的媒体的供应者
	 */
	public static ContentResolver contentResolver = null;
	/**
	 * 存放上传文件路径
	 */
	public static volatile String upFilePath = "";
	public static Intent fileChooserIntent;
	/**
	 * 文件选择器 Intent
	 */
	public static Intent fileSelectIntent;
	/**
	 * 存放txt文件
	 */
	public static List txtList = new ArrayList();
	/**
	 * 存放PDF文件
	 */
	public static List pdfList = new ArrayList();
	/**
	 * 存放DOC和DOCX文件
	 */
	public static List docList = new ArrayList();
	/**
	 * 存放XLS和XLSX文件
	 */
	public static List xlsList = new ArrayList();
	/**
	 * 存放PPT和PPTX文件
	 */
	public static List pptList = new ArrayList();
	/**
	 * 存放wps文件
	 */
	public static List wpsList = new ArrayList();
	/**
	 * 存放本地的视频文件的文件夹名称集合
	 */
	public static Set<String> videoGroupList = new HashSet<String>();
	/**
	 * 存放本地的视频文件的文件夹名称与视频文件对应的集合
	 */
	public static HashMap videoGroupMap = new HashMap();
	/**
	 * 存放本地的音频文件的文件夹名称集合
	 */
	public static Set<String> musicGroupList = new HashSet<String>();
	/**
	 * 存放本地的音频文件的文件夹名称与音频文件对应的集合
	 */
	public static HashMap musicGroupMap = new HashMap();
	/**
	 * 存放本地的图片文件的文件夹名称集合
	 */
	public static Set<String> pictureGroupList = new HashSet<String>();
	/**
	 * 存放本地的图片文件的文件夹名称与图片文件对应的集合
	 */
	public static HashMap pictureGroupMap = new HashMap();
    /**
     * Set to true at the start of getAllFiles and back to false once its catch blocks finish;
     * volatile so that another thread polling it sees the change.
     */
    public static volatile boolean isLoadingFile=false;//标记是否正在加载文件
	/**
	 * 获取文件，并放置到相应的集合中
	 */
	@SuppressLint("NewApi")
	public static void getAllFiles(Activity activity){
		// Raised before any collection is replaced, so a reader that sees false is not looking at
		// a half-filled scan.
		isLoadingFile=true;
		// Fresh objects are assigned rather than clearing the old ones, so code still holding a
		// previous list keeps the earlier results unchanged.
		txtList = new ArrayList();
		pdfList = new ArrayList();
		docList = new ArrayList();
		xlsList = new ArrayList();
		pptList = new ArrayList();
		wpsList = new ArrayList();
		// Each group set and its map are reset together, because getFiles uses membership in the
		// set to decide whether to fetch an existing list from the map.
		videoGroupList = new HashSet<String>();
		videoGroupMap = new HashMap();
		musicGroupList = new HashSet<String>();
		musicGroupMap = new HashMap();
		pictureGroupList = new HashSet<String>();
		pictureGroupMap = new HashMap();
		//获取存储卷路径
		StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
		try{
			// getVolumePaths is looked up by name; if it cannot be found, the exception is caught
			// below, nothing is scanned and every collection stays empty.
			Method mMethodGetPaths = StorageManager.class.getMethod("getVolumePaths");
			mMethodGetPaths.setAccessible(true);
			Object mObject = mMethodGetPaths.invoke(storageManager);
            String[] paths = (String[])mObject;
            for(int i=0;i<paths.length;i++){
				String path=paths[i];
				// Only volume paths containing "emulated" or "sdcard" are scanned, for example
				// "/storage/emulated/0"; every other volume is skipped.
				if(path!=null&&(path.contains("emulated")||path.contains("sdcard"))){
					// Each call reads exactly one folder, and a folder that does not exist is
					// ignored by getFiles, so this list can name paths that may be absent.
					getFiles(new File(path+"/erp"));
					getFiles(new File(path+"/tencent/QQfile_recv"));
					getFiles(new File(path+"/tencent/QQ_Favorite"));
					getFiles(new File(path+"/tencent/QQ_Images"));
					// MicroMsg and its WeiXin subfolder are listed separately because getFiles
					// never descends into subfolders.
					getFiles(new File(path+"/tencent/MicroMsg"));
					getFiles(new File(path+"/documents"));
					// Three spellings are tried because case-sensitive storage treats them as
					// different folders. Where the file system ignores case they are one folder,
					// so each spelling is read only when the volume lists it under that name.
					String[] names = new File(path).list();
					// list() gives null when the volume root cannot be read, and the empty list
					// then skips all three download spellings.
					List<String> volumeNames = names != null ? Arrays.asList(names) : new ArrayList<String>();
					if(volumeNames.contains("Download")) getFiles(new File(path+"/Download"));
					if(volumeNames.contains("download")) getFiles(new File(path+"/download"));
					if(volumeNames.contains("DOWNLOAD")) getFiles(new File(path+"/DOWNLOAD"));
					getFiles(new File(path+"/tencent/MicroMsg/WeiXin"));
					getFiles(new File(path+"/DCIM/Video"));
					getFiles(new File(path+"/kgmusic/download"));
					getFiles(new File(path+"/qqmusic/song"));
					getFiles(new File(path+"/KuwoMusic/music"));
					getFiles(new File(path+"/DCIM/Camera"));
				}
			}
		}catch(NoSuchMethodException e1){
			// Failures are only printed, so the method still falls through to clear isLoadingFile
			// with whatever was collected before the failure.
			e1.printStackTrace();
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch(IllegalAccessException e){
			e.printStackTrace();
		}catch(InvocationTargetException e){
			e.printStackTrace();
		}
		isLoadingFile=false;
	}
	/**
	 * 遍历目录下的文件
	 * @param root 目录
	 */
	public static void getFiles(File root){
		// A missing folder adds nothing and registers no group.
		if (root.exists()) {
			File files[] = root.listFiles();
			// listFiles returns null when root is not a directory or cannot be read.
			if (files != null){
				/****分别存放视频、音频和图片***/
				List videoTempList = new ArrayList();
				// Groups are keyed by the folder's last name only, so "Download" on two volumes
				// shares one list, and the stored list is fetched so that new entries are appended
				// to it in place.
				if(videoGroupList.contains(root.getName())){
					videoTempList = (List) videoGroupMap.get(root.getName());
				}
				List musicTempList = new ArrayList();
				if(musicGroupList.contains(root.getName())){
					musicTempList = (List) musicGroupMap.get(root.getName());
				}
				List pictureTempList = new ArrayList();
				if(pictureGroupList.contains(root.getName())){
					pictureTempList = (List) pictureGroupMap.get(root.getName());
				}
				// One Calendar is reused for every file in this folder, since it only converts
				// lastModified into a Date.
				Calendar calendar = Calendar.getInstance();
				for (File f : files){
					if (f.isDirectory()) { //遇到文件夹时跳过，不进入子文件夹
						// Subfolders are passed over, not visited; the files after them are
						// still scanned and the folder's media groups registered.
						continue;
					} else {
						// Zero-length files are left out of every list, pictures included.
						if(f.length() > 0){
							HashMap map = new HashMap();
							// Extensions are matched anywhere in the name, not only at the end.
							// For example, "notes.txt.bak" counts as text and "clip.rmvb" matches
							// ".rm". Only the listed case variants match. The first matching
							// branch wins.
							if(f.getName().lastIndexOf(".txt") != -1
									|| f.getName().lastIndexOf(".TXT") != -1){
								map.put("filename", f.getName());
								// Sizes use integer division and so are truncated: 1,572,864 bytes
								// gives "1MB", 2047 gives "1KB" and 500 gives "500byte".
								if(f.length() >= 1 * 1024 * 1024){
									map.put("filesize", f.length()/(1*1024*1024)+"MB");
								}else if(f.length() >= 1024){
									map.put("filesize", f.length()/1024+"KB");
								}else{
									map.put("filesize", f.length()+"byte");
								}
								calendar.setTimeInMillis(f.lastModified());
								// The date text follows the device's default locale.
								map.put("filedate", calendar.getTime().toLocaleString());
								map.put("filepath", f.getAbsolutePath());
								// Document entries from all scanned folders go into one flat list
								// and are not grouped by folder.
								txtList.add(map);
							}else if(f.getName().lastIndexOf(".pdf") != -1
									|| f.getName().lastIndexOf(".PDF") != -1){
								map.put("filename", f.getName());
								if(f.length() >= 1 * 1024 * 1024){
									map.put("filesize", f.length()/(1*1024*1024)+"MB");
								}else if(f.length() >= 1024){
									map.put("filesize", f.length()/1024+"KB");
								}else{
									map.put("filesize", f.length()+"byte");
								}
								calendar.setTimeInMillis(f.lastModified());
								map.put("filedate", calendar.getTime().toLocaleString());
								map.put("filepath", f.getAbsolutePath());
								pdfList.add(map);
							}else if(f.getName().lastIndexOf(".doc") != -1
									|| f.getName().lastIndexOf(".DOC") != -1
									|| f.getName().lastIndexOf(".docx") != -1
									|| f.getName().lastIndexOf(".DOCX") != -1){
								map.put("filename", f.getName());
								if(f.length() >= 1 * 1024 * 1024){
									map.put("filesize", f.length()/(1*1024*1024)+"MB");
								}else if(f.length() >= 1024){
									map.put("filesize", f.length()/1024+"KB");
								}else{
									map.put("filesize", f.length()+"byte");
								}
								calendar.setTimeInMillis(f.lastModified());
								map.put("filedate", calendar.getTime().toLocaleString());
								map.put("filepath", f.getAbsolutePath());
								docList.add(map);
							}else if(f.getName().lastIndexOf(".xls") != -1
									|| f.getName().lastIndexOf(".XLS") != -1
									|| f.getName().lastIndexOf(".xlsx") != -1
									|| f.getName().lastIndexOf(".XLSX") != -1){
								map.put("filename", f.getName());
								if(f.length() >= 1 * 1024 * 1024){
									map.put("filesize", f.length()/(1*1024*1024)+"MB");
								}else if(f.length() >= 1024){
									map.put("filesize", f.length()/1024+"KB");
								}else{
									map.put("filesize", f.length()+"byte");
								}
								calendar.setTimeInMillis(f.lastModified());
								map.put("filedate", calendar.getTime().toLocaleString());
								map.put("filepath", f.getAbsolutePath());
								xlsList.add(map);
							}else if(f.getName().lastIndexOf(".ppt") != -1
									|| f.getName().lastIndexOf(".PPT") != -1
									|| f.getName().lastIndexOf(".pptx") != -1
									|| f.getName().lastIndexOf(".PPTX") != -1){
								map.put("filename", f.getName());
								if(f.length() >= 1 * 1024 * 1024){
									map.put("filesize", f.length()/(1*1024*1024)+"MB");
								}else if(f.length() >= 1024){
									map.put("filesize", f.length()/1024+"KB");
								}else{
									map.put("filesize", f.length()+"byte");
								}
								calendar.setTimeInMillis(f.lastModified());
								map.put("filedate", calendar.getTime().toLocaleString());
								map.put("filepath", f.getAbsolutePath());
								pptList.add(map);
							}else if(f.getName().lastIndexOf(".wps") != -1
									|| f.getName().lastIndexOf(".WPS") != -1){
								map.put("filename", f.getName());
								if(f.length() >= 1 * 1024 * 1024){
									map.put("filesize", f.length()/(1*1024*1024)+"MB");
								}else if(f.length() >= 1024){
									map.put("filesize", f.length()/1024+"KB");
								}else{
									map.put("filesize", f.length()+"byte");
								}
								calendar.setTimeInMillis(f.lastModified());
								map.put("filedate", calendar.getTime().toLocaleString());
								map.put("filepath", f.getAbsolutePath());
								wpsList.add(map);
							}else if(f.getName().lastIndexOf(".avi") != -1
									|| f.getName().lastIndexOf(".AVI") != -1
									|| f.getName().lastIndexOf(".rmvb") != -1
									|| f.getName().lastIndexOf(".flash") != -1
									|| f.getName().lastIndexOf(".rm") != -1
									|| f.getName().lastIndexOf(".mp4") != -1
									|| f.getName().lastIndexOf(".MP4") != -1
									|| f.getName().lastIndexOf(".mid") != -1
									|| f.getName().lastIndexOf(".3GP") != -1
									|| f.getName().lastIndexOf(".3gp") != -1){
								// Video entries go into the folder's group list instead of a
								// global list.
								HashMap videoMap = new HashMap();
								videoMap.put("filename", f.getName());
								if(f.length() >= 1 * 1024 * 1024){
									videoMap.put("filesize", f.length()/(1*1024*1024)+"MB");
								}else if(f.length() >= 1024){
									videoMap.put("filesize", f.length()/1024+"KB");
								}else{
									videoMap.put("filesize", f.length()+"byte");
								}
								calendar.setTimeInMillis(f.lastModified());
								videoMap.put("filedate", calendar.getTime().toLocaleString());
								videoMap.put("filepath", f.getAbsolutePath());
								// When the folder name was already registered, this list is the
								// one stored in videoGroupMap, so the add updates that group
								// directly.
								videoTempList.add(videoMap);
							}else if(f.getName().lastIndexOf(".mp3") != -1
									|| f.getName().lastIndexOf(".aif") != -1
									|| f.getName().lastIndexOf(".au") != -1
									|| f.getName().lastIndexOf(".wav") != -1
									|| f.getName().lastIndexOf(".ram") != -1
									|| f.getName().lastIndexOf(".wma") != -1
									|| f.getName().lastIndexOf(".mmf") != -1
									|| f.getName().lastIndexOf(".amr") != -1
									|| f.getName().lastIndexOf(".aac") != -1
									|| f.getName().lastIndexOf(".flac") != -1){
								HashMap musicMap = new HashMap();
								musicMap.put("filename", f.getName());
								if(f.length() >= 1 * 1024 * 1024){
									musicMap.put("filesize", f.length()/(1*1024*1024)+"MB");
								}else if(f.length() >= 1024){
									musicMap.put("filesize", f.length()/1024+"KB");
								}else{
									musicMap.put("filesize", f.length()+"byte");
								}
								calendar.setTimeInMillis(f.lastModified());
								musicMap.put("filedate", calendar.getTime().toLocaleString());
								musicMap.put("filepath", f.getAbsolutePath());
								// Audio entries are grouped by folder name the same way as video.
								musicTempList.add(musicMap);
							}
							// This is a separate if and not another else-if, so a name such as
							// "scan.pdf.jpg" goes into pdfList and also counts as a picture; files
							// inside a folder named ".thumbnails" are never counted as pictures.
							if(!root.getName().equals(".thumbnails") && (f.getName().lastIndexOf(".bmp") != -1
									|| f.getName().lastIndexOf(".BMP") != -1
									|| f.getName().lastIndexOf(".jpg") != -1
									|| f.getName().lastIndexOf(".JPG") != -1
									|| f.getName().lastIndexOf(".png") != -1
									|| f.getName().lastIndexOf(".PNG") != -1
									|| f.getName().lastIndexOf(".gif") != -1
									|| f.getName().lastIndexOf(".GIF") != -1)){
								HashMap pictureMap = new HashMap();
								pictureMap.put("filename", f.getName());
								if(f.length() >= 1 * 1024 * 1024){
									pictureMap.put("filesize", f.length()/(1*1024*1024)+"MB");
								}else if(f.length() >= 1024){
									pictureMap.put("filesize", f.length()/1024+"KB");
								}else{
									pictureMap.put("filesize", f.length()+"byte");
								}
								calendar.setTimeInMillis(f.lastModified());
								pictureMap.put("filedate", calendar.getTime().toLocaleString());
								pictureMap.put("filepath", f.getAbsolutePath());
								pictureTempList.add(pictureMap);
							}
						}

					}
				}
				// A folder name is registered only when it produced at least one entry; putting
				// the same list back again after an in-place append changes nothing.
				if(!videoTempList.isEmpty()){
					videoGroupList.add(root.getName());
					videoGroupMap.put(root.getName(), videoTempList);
				}
				if(!musicTempList.isEmpty()){
					musicGroupList.add(root.getName());
					musicGroupMap.put(root.getName(), musicTempList);
				}
				if(!pictureTempList.isEmpty()){
					pictureGroupList.add(root.getName());
					pictureGroupMap.put(root.getName(), pictureTempList);
				}
			}
		}
	}
    /**
     * Starts false, and nothing in this class ever sets it.
     */
    public static boolean isHaveNet=false;//标记是否能上网
	public static boolean isLoginIM=false;//标记是否登录即时通
	
}
