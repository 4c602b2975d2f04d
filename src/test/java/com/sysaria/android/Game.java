package com.sysaria.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.sun.jna.Library;
import com.sun.jna.Native;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/** Test helpers: the game started as Android starts it, the engine's thread and the engine stand-in's lines. */
public class Game {
	interface C extends Library {
		int creat(String path, int mode);

		int dup2(int from, int to);
	}

	private static final File ENGINE_LOG = new File("target/engine-stderr.log");
	private static boolean redirected;
	private static int from;

	/** The MAIN/LAUNCHER intent, resolved through the package manager to the manifest's launcher. */
	static Intent launcher() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		return main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
	}

	/** The launcher activity created as Android creates it, with storage granted. */
	static ActivityController<Activity> launch() throws Exception {
		if (!redirected) {
			// the engine stand-in prints on the process's stderr: send it to a file the tests read
			C c = Native.load("c", C.class);
			c.dup2(c.creat(ENGINE_LOG.getPath(), 0644), 2);
			redirected = true;
		}
		from = (int) ENGINE_LOG.length();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		Intent main = launcher();
		return Robolectric.buildActivity((Class<Activity>) Class.forName(main.getComponent().getClassName()), main).setup();
	}

	/** The engine stand-in's output since the last launch. */
	static String engine() throws Exception {
		byte[] all = Files.readAllBytes(ENGINE_LOG.toPath());
		return new String(all, from, all.length - from, StandardCharsets.UTF_8);
	}

	/** How many log lines so far hold message. */
	static long logged(String message) {
		return ShadowLog.getLogs().stream().filter(log -> log.msg.contains(message)).count();
	}

	/** Starts call on a thread of its own, as the engine calls the app. */
	static <T> FutureTask<T> call(Callable<T> call) {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		return task;
	}

	/** Runs the UI thread until the call ends, and answers its result. */
	static <T> T await(FutureTask<T> task) throws Exception {
		waitFor(task::isDone);
		return task.get();
	}

	/** An engine event, sent from the engine's thread. */
	static String event(int type, String param) throws Exception {
		return await(call(() -> Triniti2DActivity.notifyEvent("" + type, param)));
	}

	/** Runs the UI thread until done holds, for 10 s at most. */
	static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
