/*
 * Robolectric tests for the calls between the engine and Triniti2DActivity: its static methods
 * (readFile, openKeyboard, the activity indicator, message boxes, notifyEvent) and the numbered
 * events sent through Game.event. Calls that block until the player answers run on another thread
 * through Game.call and are collected with Game.await. Meanwhile the test finds the dialog, taps a
 * button and drains the main looper so the answer is delivered. Other tests cover device facts,
 * login permission, quit, URL and e-mail intents, a download from a local HTTP server, scheduled
 * notifications and the Server service's notification.
 */
package com.sysaria.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.sysaria.android.miniwarrorssanguo.MiniWarriorsActivity;
import com.sysaria.android.notifycation.Alarm;
import com.sysaria.android.notifycation.Server;
import com.sysaria.android.util.IapConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {
	Triniti2DActivity activity;

	@Before
	public void start() throws Exception {
		// The cast holds because the launched game is a Triniti2DActivity.
		activity = (Triniti2DActivity) Game.launch().get();
	}

	/**
	 * Dialogs appear on the UI thread some time after the call is made, so the latest one is
	 * waited for rather than read at once.
	 */
	AlertDialog dialog() throws Exception {
		Game.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A tap on a dialog's button; the dialog answers on the UI thread. */
	void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs whatever the click posted, which releases a caller blocked
		// on the answer.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void readFileReadsAGameFileFromTheAssets() throws Exception {
		byte[] level = "level one\n".getBytes(StandardCharsets.UTF_8);
		// A bare name and the same name under res/ read the same asset, also when called off the
		// UI thread; a missing asset gives null.
		assertArrayEquals(level, Game.await(Game.call(() -> Triniti2DActivity.readFile("level1.txt"))));
		assertArrayEquals(level, Triniti2DActivity.readFile("res/level1.txt"));
		assertNull(Triniti2DActivity.readFile("missing.txt"));
	}

	@Test
	public void keyboardTakesItsInputTypeFromEvent32AndReturnsTheTypedText() throws Exception {
		// Input type 2, set beforehand, gives a signed-number field; openKeyboard blocks, so it
		// runs through Game.call.
		Game.event(NotifyEvent.INPUTTYPE, "2");
		FutureTask<String> typed = Game.call(() -> Triniti2DActivity.openKeyboard("7"));
		AlertDialog dialog = dialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, input.getInputType());
		// The field starts with the text passed to openKeyboard, and OK returns whatever was
		// typed.
		assertEquals("7", input.getText().toString());
		input.setText("-42");
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("-42", Game.await(typed));
	}

	@Test
	public void keyboardCancelReturnsTheGivenText() throws Exception {
		Game.event(NotifyEvent.INPUTTYPE, "1");
		FutureTask<String> typed = Game.call(() -> Triniti2DActivity.openKeyboard("name"));
		AlertDialog dialog = dialog();
		((EditText) shadowOf(dialog).getView()).setText("other");
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		// Cancel discards the edit and returns the text openKeyboard was given.
		assertEquals("name", Game.await(typed));
	}

	@Test
	public void activityIndicatorAndMessageBoxShow() throws Exception {
		Game.await(Game.call(() -> { Triniti2DActivity.ShowActivityIndicator(); return null; }));
		// The indicator is shown on the UI thread after the call returns, so the test waits for a
		// ProgressDialog to appear.
		Game.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog indicator = ShadowDialog.getLatestDialog();
		assertTrue(indicator.isShowing());
		Game.await(Game.call(() -> { Triniti2DActivity.HideActivityIndicator(); return null; }));
		Game.waitFor(() -> !indicator.isShowing());
		// Show followed at once by hide makes a new indicator that still ends up hidden.
		Game.await(Game.call(() -> { Triniti2DActivity.ShowActivityIndicator(); Triniti2DActivity.HideActivityIndicator(); return null; }));
		Game.waitFor(() -> ShadowDialog.getLatestDialog() != indicator);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Reset so that dialog() finds the message box and not an earlier dialog.
		ShadowAlertDialog.reset();
		Game.await(Game.call(() -> { Triniti2DActivity.showMessageBox("Saved", "Your game is saved.", "Fine", "Back"); return null; }));
		AlertDialog box = dialog();
		assertEquals("Saved", shadowOf(box).getTitle());
		assertEquals("Your game is saved.", shadowOf(box).getMessage());
		assertEquals("Fine", box.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals("Back", box.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void eventsAnswerTheDeviceAndAppFacts() throws Exception {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertEquals(Build.VERSION.RELEASE, Game.event(NotifyEvent.VERSION, ""));
		assertEquals("1.0", Game.event(NotifyEvent.APPVERSION, ""));
		assertEquals("com.trinitigames.mwsg", Game.event(NotifyEvent.getPackageName, ""));
		assertEquals("en", Game.event(NotifyEvent.LANGUAGE, ""));
		assertEquals("en", Game.event(NotifyEvent.GETLANGUGE, ""));
		assertEquals("US", Game.event(NotifyEvent.COUNTRYID, ""));
		assertEquals(Build.MODEL, Game.event(NotifyEvent.getDeviceName, ""));
		assertEquals("1", Game.event(NotifyEvent.isPad, ""));
		assertEquals("1", Game.event(NotifyEvent.NETWORKSTATE, ""));
		assertEquals("0", Game.event(NotifyEvent.LOGOUTSTATUS, ""));
		assertTrue(Game.event(NotifyEvent.UUID, "").matches("[0-9a-f-]{36}"));
		try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
			// Total memory is the digits of the first /proc/meminfo line, which is the MemTotal
			// figure in kB.
			assertEquals(meminfo.readLine().replaceAll("[^0-9]", ""), Game.event(NotifyEvent.GETTOTALMEMORY, ""));
		}
		// Each of these events answers an empty string, whatever argument it is given.
		for (int quiet : new int[] {NotifyEvent.INITAD, NotifyEvent.HIDEAD, NotifyEvent.INITPURCHASE,
				NotifyEvent.GETCHANNELNAME, NotifyEvent.ISGOOGLEPLAY, NotifyEvent.ANDROIDDEBUG, NotifyEvent.RELOGIN}) {
			assertEquals("", Game.event(quiet, "note"));
		}
	}

	@Test
	public void loginWithThePhonePermissionGivesStatusAndDeviceId() throws Exception {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertTrue(Game.event(NotifyEvent.LOGIN, "").contains("\"result\":\"-1\""));
		assertTrue(Game.event(NotifyEvent.GETLOGINSTATUS, "").contains("\"result\":\"1\""));
		assertEquals(Game.event(NotifyEvent.UUID, ""), Game.event(NotifyEvent.DEVICEID, ""));
	}

	@Test
	public void loginRefusedShowsTheExplanationThenGoesHome() throws Exception {
		Game.event(NotifyEvent.LOGIN, "");
		// Without the permission, LOGIN asks for READ_PHONE_STATE. A denial returned with request
		// code 2 shows an explanation whose OK sends the player home and finishes the game.
		assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE),
				Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
		activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.READ_PHONE_STATE},
				new int[] {PackageManager.PERMISSION_DENIED});
		AlertDialog explanation = dialog();
		assertEquals(IapConfig.title, shadowOf(explanation).getTitle());
		assertEquals(IapConfig.messagePhone, shadowOf(explanation).getMessage());
		click(explanation, DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(activity.isFinishing());
	}

	String dialogJson(String message, String button3) {
		return "{\"title\":\"Retreat\",\"message\":\"" + message + "\",\"button1\":\"Stay\",\"button2\":\"Go\",\"button3\":\"" + button3 + "\"}";
	}

	@Test
	public void dialogWithThreeButtonsBlocksUntilAnswered() throws Exception {
		for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL}) {
			ShadowAlertDialog.reset();
			// Event 11 shows a dialog built from the JSON and blocks its caller until a button is
			// tapped; the sleep checks that it is still waiting.
			FutureTask<String> answer = Game.call(() -> Triniti2DActivity.notifyEvent("11", dialogJson("Leave?", "Later")));
			AlertDialog dialog = dialog();
			assertEquals("Retreat", shadowOf(dialog).getTitle());
			Thread.sleep(400);
			assertFalse(answer.isDone());
			click(dialog, button);
			// Negative answers 0, positive 1 and neutral 2, and GETDIALOGRESULT repeats the last
			// answer.
			String expected = button == DialogInterface.BUTTON_NEGATIVE ? "0" : button == DialogInterface.BUTTON_POSITIVE ? "1" : "2";
			assertEquals(expected, Game.await(answer));
			assertEquals(expected, Game.event(NotifyEvent.GETDIALOGRESULT, ""));
		}
	}

	@Test
	public void dialogWithoutAThirdButtonHasOkAndCancelThatEndsTheGame() throws Exception {
		// An empty button3 swaps in IapConfig's OK and cancel texts; OK answers -1 and keeps the
		// game running.
		FutureTask<String> answer = Game.call(() -> Triniti2DActivity.notifyEvent("11", dialogJson("Leave?", "")));
		AlertDialog dialog = dialog();
		assertEquals(IapConfig.buttonText_OK, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("-1", Game.await(answer));
		assertFalse(activity.isFinishing());

		ShadowAlertDialog.reset();
		answer = Game.call(() -> Triniti2DActivity.notifyEvent("11", dialogJson("Leave?", "")));
		dialog = dialog();
		assertEquals(IapConfig.buttonText_Canncel, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// Cancel ends the game, so only the finishing state is checked and not the answer.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		Game.await(answer);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void storageDialogOnlyClosesTheGame() throws Exception {
		// With IapConfig.messageStorage as the message, the neutral button is not shown and the
		// positive button finishes the game.
		Game.call(() -> Triniti2DActivity.notifyEvent("11", dialogJson(IapConfig.messageStorage, "Later")));
		AlertDialog dialog = dialog();
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void quitAsksFirst() throws Exception {
		// ANDROIDQUIT asks with IapConfig.message first: no keeps playing, while yes goes home and
		// finishes.
		Game.event(NotifyEvent.ANDROIDQUIT, "");
		AlertDialog dialog = dialog();
		assertEquals(IapConfig.message, shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		ShadowAlertDialog.reset();
		Game.event(NotifyEvent.ANDROIDQUIT, "");
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openUrlAndEmail() throws Exception {
		Game.event(NotifyEvent.OPENURL, "{\"url\":\"https://example.com/news\"}");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/news", view.getDataString());

		// "Héllo" as UTF-8 hex
		Game.event(NotifyEvent.OPENEMAIL, "{\"subject\":\"Bug\",\"receiver\":\"help@example.com\",\"body\":\"48c3a96c6c6f\"}");
		// The body is decoded from hex as UTF-8 text, and the ACTION_SEND mail is wrapped in a
		// chooser.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] {"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Héllo", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}

	@Test
	public void downloadSavesTheFileAndReportsItsStatus() throws Exception {
		byte[] content = new byte[5000];
		Arrays.fill(content, (byte) 'x');
		// Port 0 lets the system pick a free loopback port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/pack.zip", exchange -> {
			// The length is sent as the byte count, 5000, so the whole body is one known-size
			// response.
			exchange.sendResponseHeaders(200, content.length);
			exchange.getResponseBody().write(content);
			exchange.close();
		});
		server.start();
		try {
			// The job gives the URL, the target folder and the file name the download is saved as.
			String job = "{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/pack.zip\",\"dir\":\""
					+ activity.getFilesDir() + "\",\"file\":\"pack.zip\"}";
			Game.event(NotifyEvent.ANDROIDDOWNLOAD, job);
			// Event 41 reports a download's status by its job JSON: -2 once the file is fully
			// saved, and -1 for a path the server does not serve.
			Game.waitFor(() -> Triniti2DActivity.notifyEvent("41", job).equals("-2"));
			assertArrayEquals(content, Files.readAllBytes(new File(activity.getFilesDir(), "pack.zip").toPath()));
			String missing = job.replace("pack.zip", "missing.zip");
			Game.event(NotifyEvent.ANDROIDDOWNLOAD, missing);
			Game.waitFor(() -> Triniti2DActivity.notifyEvent("41", missing).equals("-1"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void pushedNotificationsOpenTheGameAndCancelAllClearsThem() throws Exception {
		// One alarm is set for when (60) and one more for each of the count (2) entries in data,
		// 120 and 180, which gives 3.
		Game.event(NotifyEvent.PUSHNOTIFICATION, "{\"text\":\"Your troops are ready\",\"key\":\"k\",\"when\":60,\"count\":2,\"data\":[120,180]}");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		assertEquals(3, alarms.getScheduledAlarms().size());
		// Firing the first alarm and idling the looper posts the notification, and its content
		// intent opens MiniWarriorsActivity.
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Your troops are ready", shadowOf(notification).getContentText());
		assertEquals(MiniWarriorsActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		Game.event(NotifyEvent.CANCELALLNOTIFICATION, "");
		Game.waitFor(() -> shadowOf(manager).size() == 0);
	}

	@Test
	public void serverPostsItsNotificationWhoseActionOpensAlarm() throws Exception {
		// Starting the Server service posts its notification under Server.NOTIFICATION_ID. The
		// first action of that notification opens the Alarm activity, which logs when it receives.
		Robolectric.buildService(Server.class).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(Server.NOTIFICATION_ID);
		assertTrue(shadowOf(notification).getContentText().toString().startsWith("is time "));
		notification.actions[0].actionIntent.send();
		Intent alarm = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Alarm.class.getName(), alarm.getComponent().getClassName());
		Robolectric.buildActivity(Alarm.class, alarm).setup();
		assertTrue(Game.logged("Alarm notifycation  onReceive") > 0);
	}
}
