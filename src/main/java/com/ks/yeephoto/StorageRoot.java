package com.ks.yeephoto;

/**
 * One storage directory found by AppSettings.findStorageRoots.
 */
public class StorageRoot{
	  public String name; // e.g. "sdcard1"
	  public String path; // e.g. "/mnt/sdcard1"
}
