/*
 * Registers one shared listener with the default accelerometer at game delay and removes it again,
 * both through the sensor service reached via GameActivity.instance, which must already be set
 * when either method is called.
 */
package beltanex.games.diamonds;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The accelerometer of the J2ME sensor API: listened to while the activity is in front.
 */
final class Accelerometer implements SensorEventListener {
	/**
	 * There is a single instance, so unregister removes exactly the listener that register added.
	 */
	private static final Accelerometer listener = new Accelerometer();

	static void register() {
		SensorManager sensors = (SensorManager)GameActivity.instance.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// On a device without an accelerometer nothing is registered, and the game goes on without
		// it.
		if (sensor != null)
			sensors.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	static void unregister() {
		((SensorManager)GameActivity.instance.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(listener);
	}

	public void onSensorChanged(SensorEvent event) {
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
