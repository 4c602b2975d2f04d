package com.sysaria.android;

import android.widget.FrameLayout;

/**
 * Keeps the layout that web views would be shown in.
 */
public class Triniti2DWebViewHelper {
	private FrameLayout mLayout;

	public Triniti2DWebViewHelper(FrameLayout layout) {
		mLayout = layout;
	}
}
