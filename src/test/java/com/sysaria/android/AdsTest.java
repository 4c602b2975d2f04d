/*
 * Robolectric tests for the game's ad flow against a local AdServer that serves files from a
 * temporary folder's ad directory. Each test writes the server's answers with file() before
 * launching. For a served config it then waits until the plugin in MiniWarriorsActivity's static
 * adPlugin field reports IsReady. The tests cover the open-click ad screen ShowAD, the Chartboost
 * interstitial, a stopped server and the facts AndroidPlatform gives.
 */
package com.sysaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.chartboost.sdk.Chartboost;
import com.sysaria.android.ad.AndroidPlatform;
import com.sysaria.android.ad.ShowAD;
import com.sysaria.android.miniwarrorssanguo.MiniWarriorsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	File folder;
	AdServer server;

	/**
	 * Each test gets a fresh temp folder with an empty ad directory, and the server on port 80
	 * serves from it. The static shown list is cleared so that Chartboost assertions see only this
	 * test's calls.
	 */
	@Before
	public void serve() throws Exception {
		folder = Files.createTempDirectory("ads").toFile();
		new File(folder, "ad").mkdir();
		server = new AdServer(folder, 80);
		Chartboost.shown.clear();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Writes a served file under ad/ as UTF-8; it must be written before the game requests it.
	 */
	void file(String name, String text) throws Exception {
		Files.write(new File(folder, "ad/" + name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Read by reflection from the static field, so it is the plugin of whichever game was launched
	 * last.
	 */
	TrinitiAdPlugin plugin() {
		return ReflectionHelpers.getStaticField(MiniWarriorsActivity.class, "adPlugin");
	}

	/** The game started with the config type given; answers once its plugin has the config. */
	Activity start(String config) throws Exception {
		// The config goes inside an object under the MWSGkr key and is written before launch,
		// because the plugin is waited on straight after.
		file("adConfig.do", "{\"MWSGkr\":" + config + "}");
		Activity game = Game.launch().get();
		Game.waitFor(() -> plugin().IsReady());
		return game;
	}

	@Test
	public void openClickShowsTheServersAdAndATapReportsTheClickAndOpensTheLink() throws Exception {
		file("adAction.do", "{\"page\":\"http://adserver.example/ad/page.html\",\"openUrl\":\"https://example.com/game\","
				+ "\"sendUrl\":\"http://adserver.example/ad/click.do\"}");
		file("page.html", "<html>Mini Warriors 2</html>");
		file("click.do", "ok");
		// The openclik type with key 7 is what makes the game request adAction.do with adId=7,
		// which is asserted below.
		Activity game = start("{\"type\":\"openclik\",\"openclikurl\":\"u\",\"openclikkey\":\"7\"}");
		Game.event(NotifyEvent.SHOWAD, "");
		// The ad screen starts asynchronously, so the test waits for any started activity before
		// taking it.
		Game.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent show = shadowOf(game).getNextStartedActivity();
		assertEquals(ShowAD.class.getName(), show.getComponent().getClassName());
		assertTrue(server.requests.contains("/ad/adAction.do?adId=7"));
		// The page reaches ShowAD as a local file path in the pageFile extra, and that file holds
		// the served page's body.
		String page = show.getStringExtra("pageFile");
		assertEquals("<html>Mini Warriors 2</html>", new String(Files.readAllBytes(new File(page).toPath()), StandardCharsets.UTF_8));

		ShowAD ad = Robolectric.buildActivity(ShowAD.class, show).setup().get();
		WebView web = (WebView) ad.findViewById(ShowAD.getResourseIdByName(ad, "id", "triniti_webView0"));
		assertEquals("file://" + page, shadowOf(web).getLastLoadedUrl());
		long now = SystemClock.uptimeMillis();
		// A single ACTION_UP at (10,10) counts as the tap: it reports the click to sendUrl, opens
		// openUrl and finishes the ad screen.
		web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		Game.waitFor(() -> server.requests.contains("/ad/click.do"));
		assertEquals("https://example.com/game", shadowOf(ad).getNextStartedActivity().getDataString());
		assertTrue(ad.isFinishing());
	}

	@Test
	public void theAdScreenClosesByItsButtonBackAndHideAd() throws Exception {
		// A page path that doesn't exist is enough here, since only the closing controls are
		// exercised.
		start("{\"type\":\"openclik\",\"openclikurl\":\"u\",\"openclikkey\":\"7\"}");
		Intent show = new Intent().putExtra("pageFile", "/none");
		ShowAD ad = Robolectric.buildActivity(ShowAD.class, show).setup().get();
		ad.findViewById(ShowAD.getResourseIdByName(ad, "id", "triniti_imageButton1")).performClick();
		assertTrue(ad.isFinishing());

		ad = Robolectric.buildActivity(ShowAD.class, show).setup().get();
		ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ad.isFinishing());

		ad = Robolectric.buildActivity(ShowAD.class, show).setup().get();
		// HideAd closes the ad screen through the TrinitADSystem in the static trinitiad field, so
		// that field is first set to one built on this screen.
		AndroidPlatform.trinitiad = new com.sysaria.android.ad.TrinitADSystem(ad);
		AndroidPlatform.HideAd();
		assertTrue(ad.isFinishing());
	}

	@Test
	public void chartboostConfigShowsTheInterstitial() throws Exception {
		start("{\"type\":\"chartboost\",\"chartboostid\":\"cb-id\",\"chartboostkey\":\"cb-key\"}");
		// Chartboost's app id is set separately after the plugin is ready, so it is waited for
		// before the ad event is sent.
		Game.waitFor(() -> "cb-id".equals(Chartboost.appId));
		Game.event(NotifyEvent.SHOWAD, "");
		assertEquals("[Leaderboard]", Chartboost.shown.toString());
	}

	@Test
	public void withoutTheServerTheAdEventDoesNothing() throws Exception {
		// The server is stopped before launch, so the plugin never gets a config; SHOWAD then
		// starts no activity and shows no interstitial.
		server.stop();
		Activity game = Game.launch().get();
		Game.event(NotifyEvent.SHOWAD, "");
		assertFalse(plugin().IsReady());
		assertNull(shadowOf(game).peekNextStartedActivity());
		assertTrue(Chartboost.shown.isEmpty());
	}

	@Test
	public void androidPlatformTellsTheDeviceAndAppFacts() throws Exception {
		Activity game = start("{\"type\":\"openclik\",\"openclikurl\":\"u\",\"openclikkey\":\"7\"}");
		assertEquals("en", AndroidPlatform.GetLanguage());
		assertEquals("1.0", AndroidPlatform.GetAndroidAPPVersion());
		assertEquals("com.trinitigames.mwsg", AndroidPlatform.GetPackgeName());
		assertEquals("US", AndroidPlatform.GetCountry());
		assertEquals("USA", AndroidPlatform.GetISO3Country());
		assertEquals("Android" + android.os.Build.VERSION.RELEASE, AndroidPlatform.GetAndroidVersion());
		assertEquals(android.os.Build.ID, AndroidPlatform.GetDeviceID());
		assertTrue(AndroidPlatform.isIntentAvailable(game, new Intent(game, ShowAD.class)));
		assertFalse(AndroidPlatform.isIntentAvailable(game, new Intent("no.such.ACTION")));
		// UUID needs the phone-state permission, and once granted it matches what engine event 21
		// answers.
		shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		assertEquals(Triniti2DActivity.notifyEvent("21", ""), AndroidPlatform.GetUUID());
	}
}
