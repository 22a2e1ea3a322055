/*
 * Turns accelerometer events into numbered shakes for a single listener. Each axis is divided by
 * standard gravity, and the combined magnitude is compared with the threshold.
 */
package com.drabeto.screenrecoder.gamerecoder.Utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports shakes from the accelerometer: a reading above 2.7 g is a shake, readings within 500 ms
 * of the last shake belong to it, and shakes less than 3 s apart are counted as one burst.
 */
public class FNCY_ShakeDetector implements SensorEventListener {

    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    private static final long SHAKE_SLOP_TIME_MS = 500;
    private static final long SHAKE_COUNT_RESET_TIME_MS = 3000;

    private OnShakeListener mListener;
    private long mShakeTimestamp;
    private int mShakeCount;

    public interface OnShakeListener {
        void onShake(int count);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With no listener, readings are dropped and neither the count nor the timestamp changes.
        if (mListener == null) {
            return;
        }
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // A device at rest measures about 1 g, so passing 2.7 g takes a hard jolt.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = System.currentTimeMillis();
            // mShakeTimestamp starts at 0, so the first shake passes this check and resets the
            // count to 0 before counting 1.
            if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                return;
            }
            // The gap is measured from the last counted shake: shakes at 0, 1000 and 5000 ms
            // report 1, 2 and then 1 again.
            if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                mShakeCount = 0;
            }
            mShakeTimestamp = now;
            mShakeCount++;
            mListener.onShake(mShakeCount);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
