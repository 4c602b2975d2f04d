package com.sysaria.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL view the game draws in; its renderer implements the nested Renderer.
 */
public class Triniti2DGLSurfaceView extends GLSurfaceView {

	public interface Renderer extends GLSurfaceView.Renderer {
	}

	public Triniti2DGLSurfaceView(Context context) {
		super(context);
	}
}
