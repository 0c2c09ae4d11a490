/*
 * Copies single files between the device and an SMB share using jcifs, and checks or creates a
 * share directory. Both copy methods stream through 1024-byte chunks and close their streams in
 * finally. They report exceptions only by printing, so a caller gets no result to tell success
 * from failure. checkShare returns a flag instead of throwing.
 */
package com.ks.yeephoto;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
 
public class SmbShareUtil {
	private static String logTag = "JcifsUtil";
 
	/**
	 * The local copy is named after smbFile.getName() and written under localDir. FileOutputStream
	 * replaces any existing file of that name.
	 */
	public static void copyFromShare(String smbFilePath, String localDir) {
		OutputStream os = null;
		InputStream is = null;
		try {
			SmbFile smbFile = new SmbFile(smbFilePath);
			// connect() reaches the share up front, so an unreachable host or bad path fails here
			// and goes to the catch before any local file is created.
			smbFile.connect(); 
			File localFile = null; 
			if (smbFile == null) {
				System.out.println("共享文件不存在");
				return;
			}
			String fileName = smbFile.getName();
			localFile = new File(localDir + File.separator + fileName);
			is = new BufferedInputStream(new SmbFileInputStream(smbFile));
			os = new BufferedOutputStream(new FileOutputStream(localFile));
			byte[] buffer = new byte[1024];
			int len;
			// Only len bytes of each read are written, so a short last chunk copies exactly. For
			// example, a 2500-byte file is written as 1024, 1024 and 452 bytes.
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
				buffer = new byte[1024];
			} 
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		} finally {
			try {
				// Closing the output flushes the last buffered bytes to the local file.
				if (os != null) os.close();
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
		}
	} 
  // 检查目标目录是否存在
	public static boolean checkShare(String smbUrl,boolean isCreate) {
		// False when exists() reports false, the URL is malformed or an SmbException occurs. With
		// isCreate the call still returns false after mkdir().
		boolean exists = true;
		SmbFile smbFile;
		try {
			smbFile = new SmbFile(smbUrl);
			// exists() is a network call. With isCreate, a missing directory is made, and an
			// SmbException from mkdir also ends in false.
			if (! smbFile.exists()) {
				exists=false;
				if(isCreate) smbFile.mkdir();
			}
		} catch (MalformedURLException e) {
			exists = false;
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (SmbException e) {
			exists = false;
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return exists;
	}
 
	public static void copyToShare(String smbDir, String localdir) {
		OutputStream os = null;
		InputStream is = null;
		try {
			String fileName = "";
			String smbfileUrl = "";
			File localFile = new File(localdir);
			fileName = localFile.getName();
			smbfileUrl = smbDir+"/"+fileName;
			SmbFile smbFile= new SmbFile(smbfileUrl);
			is = new BufferedInputStream(new FileInputStream(localFile));
			os = new BufferedOutputStream(new SmbFileOutputStream(smbFile));
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
				buffer = new byte[1024];
			} 
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		} finally {
			try {
				// The nested finally closes the input even when closing the output throws; that
				// output close flushes the remaining bytes to the share.
				try {
					if (os != null) os.close();
				} finally {
					if (is != null) is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
		}
	} 
}
