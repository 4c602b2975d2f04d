/*
 * Relays a broadcast to one listener without reading the intent. Any broadcast this receiver is
 * registered for triggers receivedBroadcast.
 */
package com.sysaria.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener of the Play Store's purchases-updated broadcast.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

	public interface IabBroadcastListener {
		void receivedBroadcast();
	}

	private final IabBroadcastListener mListener;

	public IabBroadcastReceiver(IabBroadcastListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null listener is allowed; the broadcast is then ignored.
		if (mListener != null) {
			mListener.receivedBroadcast();
		}
	}
}
