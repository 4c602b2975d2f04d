package com.sysaria.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The background music, played by one MediaPlayer at a time.
 */
public class Triniti2DMusic {
	private static final String TAG = "Triniti2DMusic";
	private final Context mContext;
	private MediaPlayer mPlayer;
	private String mPath;
	private boolean mLoop;
	private boolean mPaused;
	private float mVolume = 0.5f;

	public Triniti2DMusic(Context context) {
		mContext = context;
	}

	/**
	 * Starts the music at path from its start, replacing any music that plays.
	 */
	public void playBackgroundMusic(String path, boolean isLoop) {
		end();
		mPath = path;
		mLoop = isLoop;
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(localFile(mContext, path));
			mPlayer.setLooping(isLoop);
			mPlayer.setVolume(mVolume, mVolume);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + path, e);
			end();
		}
	}

	public void stopBackgroundMusic() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPaused = false;
		}
	}

	public void pauseBackgroundMusic() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			mPaused = true;
		}
	}

	public void resumeBackgroundMusic() {
		if (mPlayer != null && mPaused) {
			mPlayer.start();
			mPaused = false;
		}
	}

	public void rewindBackgroundMusic() {
		if (mPlayer != null) {
			playBackgroundMusic(mPath, mLoop);
		}
	}

	public boolean isBackgroundMusicPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	public float getBackgroundVolume() {
		return mVolume;
	}

	public void setBackgroundVolume(float volume) {
		mVolume = Math.max(0f, Math.min(1f, volume));
		if (mPlayer != null) {
			mPlayer.setVolume(mVolume, mVolume);
		}
	}

	public void end() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPaused = false;
	}

	/**
	 * The file of an engine's path: an absolute path is a file; any other is a game file in the
	 * assets, read as readFile reads it and copied into the cache folder.
	 */
	static String localFile(Context context, String path) throws IOException {
		if (path.startsWith("/")) {
			return path;
		}
		byte[] bytes = Triniti2DActivity.readFile(path);
		if (bytes == null) {
			throw new FileNotFoundException(path);
		}
		File file = new File(context.getCacheDir(), path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file.getAbsolutePath();
	}
}
