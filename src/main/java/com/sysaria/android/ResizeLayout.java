package com.sysaria.android;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The activity's root layout: the GL view with the splash image over it.
 */
public class ResizeLayout extends FrameLayout {

	public ResizeLayout(Context context) {
		super(context);
	}
}
