package com.ixmeto.android.americantop40.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ixmeto.android.americantop40.AppResource;

/**
 * Reports a shake of the device from the accelerometer. Listening runs between resume() and
 * pause(); events arrive on the main thread.
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	/** Acceleration, in g, that counts as a jolt. */
	private static final float SHAKE_THRESHOLD_G = 2.5f;
	/** Jolts within this many ms of each other belong to one shake. */
	private static final long SHAKE_WINDOW_MS = 500;
	/** Jolts needed for a shake. */
	private static final int SHAKE_COUNT = 2;
	/** Least time between two reported shakes. */
	private static final long SHAKE_GAP_MS = 1000;

	private final SensorManager mSensorManager;
	private OnShakeListener mListener;
	private long mLastJolt;
	private long mLastShake;
	private int mJolts;

	public ShakeListener() {
		mSensorManager = (SensorManager) AppResource.getInstance().getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mListener = listener;
	}

	public void resume() {
		Sensor accelerometer = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void pause() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		if (Math.sqrt(x * x + y * y + z * z) < SHAKE_THRESHOLD_G) {
			return;
		}
		long now = System.currentTimeMillis();
		mJolts = (now - mLastJolt > SHAKE_WINDOW_MS) ? 1 : mJolts + 1;
		mLastJolt = now;
		if (mJolts >= SHAKE_COUNT && now - mLastShake > SHAKE_GAP_MS) {
			mLastShake = now;
			mJolts = 0;
			if (mListener != null) {
				mListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
