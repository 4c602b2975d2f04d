package com.sysaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.sysaria.android.miniwarrorssanguo.MiniWarriorsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	ActivityController<Activity> game;
	Triniti2DActivity activity;
	Triniti2DViewerRenderer renderer;
	List<String> gl = new ArrayList<String>();
	/**
	 * Every GL call is recorded as its name and first four arguments. This holds only for calls of
	 * four or more arguments, which glViewport is.
	 */
	GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> gl.add(method.getName() + " " + args[0] + " " + args[1] + " " + args[2] + " " + args[3]));

	@Before
	public void start() throws Exception {
		game = Game.launch();
		activity = (Triniti2DActivity) game.get();
		assertTrue(activity instanceof MiniWarriorsActivity);
		renderer = ReflectionHelpers.getField(activity.mGLView, "mRenderer");
	}

	/** As the GL thread does once its surface is there. */
	void surface() {
		renderer.onSurfaceCreated(gl10, null);
		renderer.onSurfaceChanged(gl10, 1280, 800);
	}

	@Test
	public void startShowsTheSplashOverTheGlViewAndGivesTheEngineItsPaths() throws Exception {
		assertSame(activity.mFrameLayout, activity.mGLView.getParent());
		assertEquals(2, activity.mFrameLayout.getChildCount());
		// Child 1 is drawn after child 0, so the splash covers the GL view.
		assertSame(activity.splashView, activity.mFrameLayout.getChildAt(1));
		String files = activity.getFilesDir().getAbsolutePath();
		// Game.engine() is also the assertion's message, so a failure prints the engine's lines.
		assertTrue(Game.engine(), Game.engine().contains(
				"T2DViewerSetPath " + Triniti2DActivity.expansionFile + " " + files + " " + files + "\n"));
		assertEquals("com.trinitigames.mwsg", NotifyEvent.packageName);
	}

	@Test
	public void surfaceHidesTheSplashSizesStartsAndDrawsTheEngineLetterboxed() throws Exception {
		surface();
		// The splash is removed through the UI thread, so the test idles it until the view has no
		// parent.
		Game.waitFor(() -> activity.splashView.getParent() == null);
		assertEquals(View.INVISIBLE, activity.splashView.getVisibility());
		assertTrue(Game.engine().contains("T2DMViewerResize 1280 800\nT2DViewerInit\n"));
		// The 1280x800 surface gets a 1280x720 viewport, with (800 - 720) / 2 = 40 pixel bands
		// above and below.
		assertEquals("[glViewport 0 40 1280 720]", gl.toString());
		renderer.onDrawFrame(gl10);
		assertTrue(Game.engine().endsWith("T2DViewerRender\n"));
	}

	@Test
	public void touchesReachTheEngineInGameSpaceOnTheNextFrame() throws Exception {
		surface();
		long now = SystemClock.uptimeMillis();
		activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 640, 400, 0));
		activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 640, 400, 0));
		// Touches are held back until the next frame.
		assertFalse(Game.engine().contains("T2DViewerTouch"));
		renderer.onDrawFrame(gl10);
		// The fields are pointer id, action, x and y. The action codes are 0 for down and 2 for
		// up, with 1 for move below, which is not MotionEvent's numbering. Screen (640, 400)
		// becomes x 640 × 568/1280 = 284 and y (400 - 40) × 568/1280 ≈ 160.
		assertTrue(Game.engine().endsWith("T2DViewerTouch 0 0 284 160\nT2DViewerTouch 0 2 284 160\nT2DViewerRender\n"));

		MotionEvent.PointerCoords first = new MotionEvent.PointerCoords(), second = new MotionEvent.PointerCoords();
		first.x = 640;
		first.y = 400;
		second.x = 1280;
		second.y = 760;
		activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, new int[] {0, 1},
				new MotionEvent.PointerCoords[] {first, second}, 0, 1, 1, 0, 0, 0, 0));
		renderer.onDrawFrame(gl10);
		// The second pointer, at (1280, 760), becomes 1280 × 568/1280 = 568 and (760 - 40) ×
		// 568/1280 = 319.5, written as 320.
		assertTrue(Game.engine().endsWith("T2DViewerTouch 0 1 284 160\nT2DViewerTouch 1 1 568 320\nT2DViewerRender\n"));
	}

	@Test
	public void withoutStorageTheStartAsksOnceAndGoesOnWhileItWaitsForTheGrant() throws Exception {
		String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		shadowOf(activity.getApplication()).denyPermissions(storage);
		// A fresh activity, built while storage is denied, asks with request code 1.
		Activity asking = Robolectric.buildActivity(MiniWarriorsActivity.class).setup().get();
		assertEquals(1, shadowOf(asking).getLastRequestedPermission().requestCode);
		// the fourth poll, which asks again only once the first ask is answered
		Game.waitFor(() -> Game.logged(" checkPermission :") >= 4);
		// Lets a few more polls run, so that any second request made while the first is pending
		// would show in the log.
		Thread.sleep(100);
		// Android's Activity logs this line when a request comes while another is pending. None
		// here means only one request went out.
		assertEquals(0, Game.logged("Can request only one set of permissions"));
		shadowOf(activity.getApplication()).grantPermissions(storage);
		Game.waitFor(() -> Triniti2DActivity.hasPermission);
	}

	@Test
	public void backKeyReachesTheEngine() throws Exception {
		surface();
		// The back key is consumed, and reaches the engine as event 4 with the key's name.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(Game.engine().endsWith("T2DJavaToCppEvent 4 KEYCODE_BACK\n"));
	}

	@Test
	public void pauseAndResumeReachTheEngine() throws Exception {
		surface();
		game.pause();
		assertTrue(Game.engine().endsWith("T2DViewerPause\n"));
		game.resume();
		assertTrue(Game.engine().endsWith("T2DViewerResume\n"));
	}

	@Test
	public void destroyEndsTheEngine() throws Exception {
		game.pause().stop().destroy();
		assertTrue(Game.engine().endsWith("T2DViewerDone\n"));
		// ShadowProcess records the kill of the test's own process instead of carrying it out.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
