/*
 * Deletes everything inside the internal and external cache folders and keeps the folders
 * themselves.
 */
package com.valvalio.ec.unitdesk.datastore;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folders.
 */
public class DataCleanManager {

	public static void cleanApplicationCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static void deleteContents(File dir) {
		// A null folder (no external storage), or one whose listing fails, is skipped.
		File[] children = dir == null ? null : dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					// A subfolder is emptied first, because File.delete() fails on a folder that
					// still has entries. Failed deletes are ignored.
					deleteContents(child);
				}
				child.delete();
			}
		}
	}
}
