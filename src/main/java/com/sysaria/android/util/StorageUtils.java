/*
 * Returns the cache folder that the given Context reports and does nothing else.
 */
package com.sysaria.android.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {

	/**
	 * The app's cache folder.
	 */
	public static File getCacheDirectory(Context context) {
		return context.getCacheDir();
	}
}
