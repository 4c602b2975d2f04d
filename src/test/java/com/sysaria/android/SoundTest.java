/*
 * Tests the sound and accelerometer calls the engine makes on the activity. Each test launches the
 * game through Game.launch, then drives the activity's static calls, either straight or on a
 * thread of their own through Game.call. The players behind those calls are private, so the tests
 * reach them by reflection and check what reached Robolectric's media, sound pool and sensor
 * shadows.
 */
package com.sysaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	ActivityController<Activity> game;
	File tap;

	@Before
	public void start() throws Exception {
		// the device knows every sound file as one of 10 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		game = Game.launch();
		// A bare name such as "tap.wav" resolves to this file in the cache folder, as the data
		// source checked after the first play shows. An absolute path is used as it is.
		tap = new File(game.get().getCacheDir(), "tap.wav");
	}

	/**
	 * Read afresh on each call, since a new path puts a new player behind the static field, as
	 * aNewPathReplacesThePlayingMusic shows.
	 */
	MediaPlayer player() {
		Object music = ReflectionHelpers.getStaticField(Triniti2DActivity.class, "backgroundMusicPlayer");
		return ReflectionHelpers.getField(music, "mPlayer");
	}

	ShadowSoundPool pool() {
		Object sound = ReflectionHelpers.getStaticField(Triniti2DActivity.class, "soundPlayer");
		// The chain of private fields is soundPlayer, then its mSoundpools, then that object's
		// mPool, the SoundPool the effects play on.
		SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(sound, "mSoundpools"), "mPool");
		return shadowOf(pool);
	}

	@Test
	public void backgroundMusicPlaysPausesResumesRewindsStopsAndKeepsItsVolume() throws Exception {
		// The first calls come from a thread of their own, as the engine makes them. Game.await
		// idles the UI thread until they end, so work they post to it also runs.
		Game.await(Game.call(() -> {
			Triniti2DActivity.setBackgroundMusicVolume(0.3f);
			Triniti2DActivity.playBackgroundMusic("tap.wav", true);
			return null;
		}));
		assertTrue(Triniti2DActivity.isBackgroundMusicPlaying());
		assertEquals(DataSource.toDataSource(tap.getAbsolutePath()), shadowOf(player()).getDataSource());
		assertTrue(player().isLooping());
		assertEquals(0.3f, Triniti2DActivity.getBackgroundMusicVolume(), 0f);
		Triniti2DActivity.setBackgroundMusicVolume(2f);
		// Volume is capped at 1: 2f reads back as 1f.
		assertEquals(1f, Triniti2DActivity.getBackgroundMusicVolume(), 0f);

		Triniti2DActivity.pauseBackgroundMusic();
		assertFalse(Triniti2DActivity.isBackgroundMusicPlaying());
		Triniti2DActivity.resumeBackgroundMusic();
		assertTrue(Triniti2DActivity.isBackgroundMusicPlaying());

		game.pause();
		assertFalse(Triniti2DActivity.isBackgroundMusicPlaying());
		game.resume();
		assertTrue(Triniti2DActivity.isBackgroundMusicPlaying());

		Triniti2DActivity.stopBackgroundMusic();
		assertFalse(Triniti2DActivity.isBackgroundMusicPlaying());
		// After a stop, resume does not restart the music. Only rewind does, and it plays again
		// from position 0.
		Triniti2DActivity.resumeBackgroundMusic();
		assertFalse(Triniti2DActivity.isBackgroundMusicPlaying());
		Triniti2DActivity.rewindBackgroundMusic();
		assertTrue(Triniti2DActivity.isBackgroundMusicPlaying());
		assertEquals(0, player().getCurrentPosition());

		Triniti2DActivity.deleteBackgroundMusic("tap.wav");
		assertFalse(Triniti2DActivity.isBackgroundMusicPlaying());
	}

	@Test
	public void aNewPathReplacesThePlayingMusic() throws Exception {
		File own = new File(game.get().getFilesDir(), "march.wav");
		Files.write(own.toPath(), new byte[] {1});
		Triniti2DActivity.playBackgroundMusic("tap.wav", false);
		MediaPlayer first = player();
		Triniti2DActivity.playBackgroundMusic(own.getAbsolutePath(), false);
		// The first player ends up released, not merely stopped.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(DataSource.toDataSource(own.getAbsolutePath()), shadowOf(player()).getDataSource());
		assertTrue(Triniti2DActivity.isBackgroundMusicPlaying());
	}

	@Test
	public void effectsLoadPlayUnloadAndKeepTheirVolume() throws Exception {
		File own = new File(game.get().getFilesDir(), "boom.wav");
		Files.write(own.toPath(), new byte[] {1});
		assertEquals(0, (int) Game.await(Game.call(() -> Triniti2DActivity.loadEffect("tap.wav"))));
		// Loading the same name again gives its first id back. The new absolute path gets the next
		// id, 1, from playEffect itself, so playEffect loads a path it has not seen before.
		assertEquals(0, Triniti2DActivity.loadEffect("tap.wav"));
		assertEquals(1, Triniti2DActivity.playEffect(own.getAbsolutePath(), false));
		assertTrue(pool().wasPathPlayed(own.getAbsolutePath()));

		Triniti2DActivity.setEffectsVolume("tap.wav", 0.25f);
		assertEquals(0.25f, Triniti2DActivity.getEffectsVolume(), 0f);
		assertEquals(0, Triniti2DActivity.playEffect("tap.wav", true));
		ShadowSoundPool.Playback played = pool().getPathPlaybacks(tap.getAbsolutePath()).get(0);
		assertEquals(0.25f, played.leftVolume, 0f);
		// A looping effect plays with loop -1, which SoundPool repeats until it is stopped.
		assertEquals(-1, played.loop);
		Triniti2DActivity.pauseEffect(0);
		Triniti2DActivity.resumeEffect(0);
		Triniti2DActivity.stopEffect(0);
		Triniti2DActivity.setSpeed(1.5f);

		Triniti2DActivity.unloadEffect("tap.wav");
		// The record of plays is cleared so wasPathPlayed below can only see the play that follows
		// the unload.
		pool().clearPlayed();
		assertEquals(0, Triniti2DActivity.playEffect("tap.wav", false));
		assertTrue(pool().wasPathPlayed(tap.getAbsolutePath()));

		Triniti2DActivity.end();
		// After end(), ids start again from 0, even for a path that had id 1 before.
		assertEquals(0, Triniti2DActivity.loadEffect(own.getAbsolutePath()));
	}

	@Test
	public void accelerometerFollowsEvent13AndTheActivity() throws Exception {
		SensorEventListener accelerometer = ReflectionHelpers.getStaticField(Triniti2DActivity.class, "accelerometer");
		SensorManager sensors = ReflectionHelpers.getField(accelerometer, "mSensorManager");
		// The sensor listener is off at launch. Event 13 (ENABLEACC) turns it on, the activity's
		// pause and resume take it off and put it back, and disableAccelerometer removes it.
		assertFalse(shadowOf(sensors).hasListener(accelerometer));
		Game.event(NotifyEvent.ENABLEACC, "");
		assertTrue(shadowOf(sensors).hasListener(accelerometer));
		game.pause();
		assertFalse(shadowOf(sensors).hasListener(accelerometer));
		game.resume();
		assertTrue(shadowOf(sensors).hasListener(accelerometer));
		Triniti2DActivity.disableAccelerometer();
		assertFalse(shadowOf(sensors).hasListener(accelerometer));
	}
}
