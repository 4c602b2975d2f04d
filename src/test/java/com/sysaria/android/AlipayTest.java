/*
 * Robolectric tests for the Alipay path, driven through NotifyEvent's check, getSDKVersion and
 * message handler, and through SignUtils. PayTask's answer is chosen with PayTask.setResultStatus,
 * and @After sets it back to 6001 so that the next test starts unpaid. Results reach the player as
 * toasts, which are read through ShadowToast.
 */
package com.sysaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.sysaria.alipay.PayResult;
import com.sysaria.alipay.SignUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class AlipayTest {
	Activity activity;
	NotifyEvent events;

	@Before
	public void start() throws Exception {
		activity = Game.launch().get();
		// The NotifyEvent the game built is taken from Triniti2DActivity's static field, so these
		// calls reach the live handler.
		events = ReflectionHelpers.getStaticField(Triniti2DActivity.class, "notifyEvent");
	}

	@After
	public void unpaid() {
		PayTask.setResultStatus("6001");
	}

	@Test
	public void checkAndSdkVersionShowTheSdksAnswers() throws Exception {
		events.check(null);
		Game.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("检查结果为：false", ShadowToast.getTextOfLatestToast());
		events.getSDKVersion();
		assertEquals(new PayTask(activity).getVersion(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payResultsSetTheStatusAndTellThePlayer() throws Exception {
		// Each case is {status to set, or null to keep the current one; expected payResult;
		// expected toast, or null}. Status 9000 gives 1 and no toast, while 8000 and the others
		// give 3.
		String[][] cases = {{null, "3", "支付失败"}, {"8000", "3", "支付结果确认中"}, {"9000", "1", null}};
		for (String[] c : cases) {
			if (c[0] != null) PayTask.setResultStatus(c[0]);
			ShadowToast.reset();
			// Reset to 0 so that the wait below ends only after the handler has written a new
			// result.
			NotifyEvent.payResult = "0";
			// as pay() sends it: the SDK's answer from a thread of its own to the handler
			String answer = Game.await(Game.call(() -> new PayTask(activity).pay("partner=\"p\"", true)));
			Handler handler = ReflectionHelpers.getField(events, "mHandler");
			// Message what 1 carries the SDK's raw answer string.
			handler.sendMessage(handler.obtainMessage(1, answer));
			Game.waitFor(() -> !NotifyEvent.payResult.equals("0"));
			assertEquals(c[1], NotifyEvent.payResult);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// The result field holds the order string with the success flag appended, quoted.
		assertEquals("partner=\"p\"&success=\"true\"", new PayResult(new PayTask(activity).pay("partner=\"p\"", true)).getResult());
	}

	@Test
	public void signUtilsSignsWithAPkcs8KeyOrAnswersNull() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The private key is passed as Base64 of its PKCS8 encoding. The signature comes back as
		// Base64 and is checked with SHA1WithRSA over the UTF-8 bytes.
		String signed = SignUtils.sign("total_fee=\"0.01\"", Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT));
		Signature check = Signature.getInstance("SHA1WithRSA");
		check.initVerify(keys.getPublic());
		check.update("total_fee=\"0.01\"".getBytes("UTF-8"));
		assertTrue(check.verify(Base64.decode(signed, Base64.DEFAULT)));
		assertNull(SignUtils.sign("total_fee=\"0.01\"", NotifyEvent.RSA_PRIVATE));
	}
}
