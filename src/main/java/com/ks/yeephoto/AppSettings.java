/*
 * Keeps app-wide settings in mutable static fields that other classes read directly, such as the
 * slideshow flags, the interval and the scan path. It also lists storage choices. findStorageRoots
 * finds readable, non-empty storage-like directories under /mnt/. buildNameArray and
 * buildPathArray turn that same list into parallel arrays with two extra trailing slots, so index
 * i in one matches index i in the other.
 */
package com.ks.yeephoto;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AppSettings {
	 
	 // 是否在自动播放图片
	 public static boolean isPlaying = false;
	 
	 // 是否在播放背景音乐
	 public static boolean musicEnabled = false;

	 // 允许打开的图片类型列表
	 @SuppressWarnings("rawtypes")
	 private static LinkedList imageExtensions = null;
	 
	 public static int thumbWidth = 200;   // 缩略图缩放的宽
	 
	 public static int thumbHeight = 200;  // 缩略图缩放的高
 
	 public static String defaultPath= "/sdcard/";   // 默认的图片路径

	 public static String musicPath= "/sdcard/";   // 背景音乐的路径
	 
	 public static int intervalSeconds = 5;  // 播放间隔秒数
	 
	 public static boolean loopEnabled = true; // 是否循环播放图片
	 
	 public static ArrayList selectedPaths = new  ArrayList(); // 要扫描的多个共享图片路径列表
	 
	 @SuppressWarnings("unchecked")
	 public static LinkedList getImageExtensions(){
		 // Built on the first call and then shared. The entries are uppercase, so a match needs an
		 // uppercased extension.
		 if(imageExtensions==null){
			 imageExtensions= new LinkedList();		 
		     imageExtensions.add("JPEG");
		     imageExtensions.add("JPG");
		     imageExtensions.add("PNG");
		     imageExtensions.add("GIF");
		     imageExtensions.add("BMP");
		 }
		 return imageExtensions; 
	 }
	 
	 
	 public static String[] buildNameArray(List<StorageRoot> roots){
		  // Two slots more than the roots: for 2 roots the array has 4 entries, with the
		  // custom-path label at index 2 and the share-path label at index 3.
		  String[] array = new String[roots.size() + 2];
		     for (int i = 0; i < roots.size(); i++) {
		      array[i]= roots.get(i).name;
		     }
		     array[roots.size()]="自定义路径";
		     array[roots.size() + 1]="共享路径";
		     
		     return array; 
	 }

	 public static List<StorageRoot> findStorageRoots() { 
		  
		    String rootDir = "/mnt/";
		    List<StorageRoot> result = new ArrayList<StorageRoot>();
		 
		    File[] files = new File(rootDir).listFiles();
		    // listFiles() gives null when /mnt/ is missing or unreadable; the result is then an
		    // empty list, and the name and path arrays hold only their two extra slots.
		    if (files == null) {
		     return result;
		    }
		 
		    for (int i = 0; i < files.length; ++i) {
		     File file = files[i]; 
		     if (file.isDirectory()) {
		      String path = file.getAbsolutePath();
		      
		      String path2 = path.toLowerCase();
		      // The lowercased absolute path is matched by substring, so /mnt/sdcard, /mnt/extsd
		      // and /mnt/usbhost qualify while /mnt/asec does not.
		      if (path2.equals("sdcard") || path2.contains("ext") || path2.contains("sdcard") || path2.contains("usb"))  
		      { 
		       File testFile = new File(path + "/");
		       // Only readable directories with at least one entry are offered, so an empty or
		       // unmounted mount point is skipped.
		       if (testFile.canRead() && testFile.listFiles() != null
		         && testFile.listFiles().length > 0) {
		        // add path to be displayed
		        StorageRoot root = new StorageRoot();
		        root.name = file.getName();
		        root.path = file.getPath();
		        result.add(root);
		       }
		      }
		     }
		    } 
		   return result;
	}

	/**
	 * Lines up with buildNameArray index by index: the custom-path slot maps to /sdcard/ and the
	 * share-path slot to an empty string.
	 */
	public static String[] buildPathArray(List<StorageRoot> roots){
		  String[] array = new String[roots.size() + 2];
		     for (int i = 0; i < roots.size(); i++) {
		      array[i]= roots.get(i).path;
		     }
		     array[roots.size()]="/sdcard/";
		     array[roots.size() + 1]="";
		     return array; 
	 }

}
