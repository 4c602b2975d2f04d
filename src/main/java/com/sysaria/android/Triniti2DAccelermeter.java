/*
 * Registers itself with the system sensor service as a listener for the default accelerometer.
 * enable starts events at game rate and disable stops them, so callers pair the two, for example
 * around the activity's pause and resume.
 */
package com.sysaria.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer while enabled.
 */
public class Triniti2DAccelermeter implements SensorEventListener {
	private final SensorManager mSensorManager;
	private final Sensor mAccelerometer;

	public Triniti2DAccelermeter(Context context) {
		// The sensor manager and the accelerometer are looked up once here and reused by every
		// enable and disable.
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void enable() {
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void disable() {
		// Unregisters this listener from every sensor it was registered for, not just the
		// accelerometer.
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
