/*
 * Stores and reads files under one directory on external storage, resolving every path argument
 * against SDPATH. Writes go through saveBinFile and reads through readBinFile; saveFile and
 * readFile only convert to and from String with the platform default charset. cleanFolder and
 * delAll delete recursively and stop at the first delete that fails. A write lands only if its
 * parent directory exists, because createNewFile throws otherwise, and that exception is caught
 * and printed. Callers therefore run checkRootDir or createDir first.
 */
package com.rensara.egapp.fb;

import android.os.Environment;

import com.rensara.utils.IOUtils;
import com.rensara.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	
	private static String EG_SDK_SDCARD_DIR = "/com.rensara.sdk";

	/**
	 * SDPATH ends in "/cs/", and callers add "//", so built paths contain repeated slashes;
	 * java.io.File collapses duplicate separators, so "a.jpg" still resolves to ".../cs/a.jpg".
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() 
			+  FileUtil.EG_SDK_SDCARD_DIR  + "/cs/";	
	
	public static void checkRootDir(){
		File file = new File(SDPATH);
		if(!file.exists()){
			boolean res = file.mkdirs();
			LogUtils.d("FileUtil:", "mkdirs="+FileUtil.SDPATH + " "+ res );
		}
		
	}
	
	public static void createDir(String dir){
		File file = new File(FileUtil.SDPATH  + "//" + dir);
		if(!file.exists()){
			file.mkdirs();
		}
	}
	
	public static boolean fileExist(String filePathName){
		File file = new File(FileUtil.SDPATH  + "//" + filePathName);
		return file.exists();
	}
	
    public static void saveFile(String filePathName, String content){
    	saveBinFile(filePathName, content.getBytes());
    }
    
	public static void saveBinFile(String filePathName, byte[] bin){
		File file = new File(FileUtil.SDPATH  + "//" + filePathName);
		
		FileOutputStream fis = null;
		try {
			// createNewFile returns false for an existing file, and FileOutputStream then
			// truncates it, so each save replaces the whole content.
			file.createNewFile();
			fis = new FileOutputStream(file);
			fis.write(bin);
		} 
		catch (IOException e) {
			e.printStackTrace();
		}finally{
			IOUtils.closeOutputStream(fis);
		}
	}
	
	public static byte[] readBinFile(String filePathName){
		File file = new File(FileUtil.SDPATH  + "//" + filePathName);
		// Both a missing file and an empty one (len 0 below) give null, so callers cannot tell
		// them apart.
		if(!file.exists()) return null;
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// available() is taken as the whole file size, and a single read fills the buffer.
			int len = fis.available();
			if(len <= 0) return null;
			byte[] bytes = new byte[len];
			fis.read(bytes);
			return bytes;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeInputStream(fis);
		}
		
		return null;
	}

	public static String readFile(String filePathName){
		byte[] bytes = readBinFile(filePathName);
		if(bytes == null) return null;
		
		return new String(readBinFile(filePathName));
	}

	
	public static int getSubFileCount(String rootPath){
		File root = new File(FileUtil.SDPATH  + "//" + rootPath);
		// listFiles returns null when the path is not a directory, which counts as empty.
		File[] files = root.listFiles();
		return files == null ? 0 : files.length;
	}

	/**
	 * Deletes matching children of rootPath but keeps rootPath itself; a null filter matches every
	 * child, otherwise a name must contain the filter, so ".jpg" removes "a.jpg" and keeps
	 * "a.png". Returns false at the first failed delete, with later children left in place.
	 */
	public static boolean cleanFolder(String rootPath, String filter){
		File root = new File(FileUtil.SDPATH  + "//" + rootPath);
		
		if(root.isDirectory()){
			File[] files = root.listFiles();
			boolean flag;
			for(File file : files){
				if(filter == null || file.getName().contains(filter)){
					flag = delAll(rootPath + "/" + file.getName());
					if(!flag) return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Removes children depth-first so each directory is empty before its own delete() runs; a
	 * plain file skips the loop and is deleted directly.
	 */
	public static boolean delAll(String rootPath){
		File root = new File(FileUtil.SDPATH  + "//" + rootPath);
		
		if(root.isDirectory()){
			File[] files = root.listFiles();
			boolean flag;
			for(File file : files){
				flag = delAll(rootPath + "/" + file.getName());
				if(!flag) return false;
			}
		}
		
		LogUtils.d("FileUtil", "delete " + root.getPath());
		return root.delete();
	}
}
