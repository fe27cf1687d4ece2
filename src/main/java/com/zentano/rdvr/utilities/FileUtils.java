/*
 * Checks whether a named file sits in a directory, and deletes every entry of a directory.
 */
package com.zentano.rdvr.utilities;

import android.content.Context;

import java.io.File;

/**
 *handling file related independent operation 
 *
 */
public class FileUtils{
	
	public boolean isFileInDir(String path, String filename){
		File dir = new File(path);
		return isFileInDir(dir, filename);
	}
	
	public boolean isFileInDir(File dir, String filename){
		boolean isExists = false;
		if(dir.isDirectory() && dir.exists()){
			File file = new File(dir, filename);
			isExists = file.exists();
		}
		return isExists;
	}
	
	public boolean isDatabaseToBeDeleted(String path,Context appcontext){
		File dir = new File(path);
		if(dir.isDirectory() && dir.exists()){
			String[] dbfiles=dir.list();
			for(int i=0;i<dbfiles.length;i++) {
			// Each entry path is built by joining strings directly, so path must end with a
			// separator for the files inside the directory to be reached.
			File file = new File(path+dbfiles[i]);
			file.delete();
			}
			return true;
		}
		return true;
	}
}
