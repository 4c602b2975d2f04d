package com.sysaria.android;

/**
 * Expansion file (OBB) mounting; only the listener the activity implements.
 */
public class ObbExpansionsManager {

	public interface ObbListener {
		void onMountSuccess();

		void onFilesNotFound();
	}
}
