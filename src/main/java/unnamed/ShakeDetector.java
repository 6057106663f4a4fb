/*
 * Turns raw accelerometer readings into shake reports. Each reading's magnitude in units of
 * gravity is compared to a threshold. A first strong reading arms a window, and a second one
 * inside it fires the listener. A cooldown then blocks further reports.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports a shake: two jolts above SHAKE_G within SHAKE_WINDOW_MS.
 * The owner registers it on accelerometer and tracks isRegistered.
 */
public final class ShakeDetector implements SensorEventListener {
    public static final float SHAKE_G = 2.5F;
    public static final long SHAKE_WINDOW_MS = 1500L;
    /**
     * After a reported shake, jolts are ignored for this long, so one vigorous shake gives one
     * report.
     */
    public static final long COOLDOWN_MS = 3000L;

    public final Context context;
    public final ShakeListener listener;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public boolean isRegistered;
    /**
     * Time of an unpaired jolt, or 0 when none is pending.
     */
    public long lastJoltTime;
    public long lastShakeTime;

    public ShakeDetector(Context context, ShakeListener listener) {
        this.context = context;
        this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Example: a reading of (9.8, 19.6, 9.8) gives 1, 2 and 1 g, a magnitude of about 2.45,
        // which is just under 2.5, so it is ignored.
        if (Math.sqrt(gX * gX + gY * gY + gZ * gZ) < SHAKE_G) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastShakeTime < COOLDOWN_MS) {
            return;
        }
        // A jolt 1.5 s or less after the pending one completes the pair; a later jolt restarts the
        // window from itself.
        if (lastJoltTime > 0 && now - lastJoltTime <= SHAKE_WINDOW_MS) {
            lastJoltTime = 0;
            lastShakeTime = now;
            listener.onShake();
        } else {
            lastJoltTime = now;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
