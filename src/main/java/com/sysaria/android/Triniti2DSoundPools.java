/*
 * Plays sound effects through one SoundPool and tracks three maps keyed by the caller's id string.
 * The maps hold the loaded sound, the last stream started and a per-id volume. playSound loads on
 * demand. Stop, pause and resume act on the stream recorded by the latest play, and setvolume also
 * sets the volume for later plays.
 */
package com.sysaria.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

/**
 * The sound effects on one SoundPool, keyed by the id strings Triniti2DSound hands out.
 */
public class Triniti2DSoundPools {
	private static final String TAG = "Triniti2DSoundPools";
	/**
	 * At most four sounds play together on this pool.
	 */
	private static final int MAX_STREAMS = 4;
	private final SoundPool mPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
	private final HashMap<String, Integer> mSounds = new HashMap<String, Integer>();
	private final HashMap<String, Integer> mStreams = new HashMap<String, Integer>();
	private final HashMap<String, Float> mVolumes = new HashMap<String, Float>();

	public void loadSound(Context context, String id, String path) {
		try {
			// The file is resolved through Triniti2DMusic.localFile. On any failure the id is not
			// added, so a later playSound finds no sound and plays nothing.
			mSounds.put(id, mPool.load(Triniti2DMusic.localFile(context, path), 1));
		} catch (Exception e) {
			Log.e(TAG, "cannot load " + path, e);
		}
	}

	public void unloadSound(String id) {
		Integer sound = mSounds.remove(id);
		if (sound != null) {
			// Only the loaded sound is dropped; a stream recorded for the id stays in mStreams.
			mPool.unload(sound);
		}
	}

	/**
	 * Plays the sound of id, loading it from path again if it was unloaded.
	 */
	public void playSound(Context context, String id, String path, boolean loop) {
		if (!mSounds.containsKey(id)) {
			loadSound(context, id, path);
		}
		Integer sound = mSounds.get(id);
		if (sound != null) {
			// Ids never given a volume play at full volume, 1.
			float volume = mVolumes.containsKey(id) ? mVolumes.get(id) : 1f;
			// A loop count of -1 repeats until stopped and 0 plays once. The new stream id
			// replaces any earlier one, so only the latest play can be stopped, paused or resumed.
			mStreams.put(id, mPool.play(sound, volume, volume, 1, loop ? -1 : 0, 1f));
		}
	}

	public void stop(String id) {
		// Removed here, so pause and resume after a stop do nothing for this id.
		Integer stream = mStreams.remove(id);
		if (stream != null) {
			mPool.stop(stream);
		}
	}

	public void pause(String id) {
		Integer stream = mStreams.get(id);
		if (stream != null) {
			mPool.pause(stream);
		}
	}

	public void resume(String id) {
		Integer stream = mStreams.get(id);
		if (stream != null) {
			mPool.resume(stream);
		}
	}

	public void setvolume(String id, float volume, String path) {
		// Stored even with no stream, so the next playSound uses it.
		mVolumes.put(id, volume);
		Integer stream = mStreams.get(id);
		if (stream != null) {
			mPool.setVolume(stream, volume, volume);
		}
	}
}
