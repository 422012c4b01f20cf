/*
 * Process-wide singleton: init creates it once with the application context, and getInstance
 * returns null until then. Between onStart and onStop it listens to the accelerometer. It compares
 * each reading with the one before, and once movement has been followed by still readings it calls
 * the CameraFocusListener.
 */
package com.garradex.module.video.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 加速度传感器：手机移动后静止约半秒时通知对焦，一秒内只通知一次
 */
public class SensorControler implements SensorEventListener {
    private static final float MOVE_THRESHOLD = 1.5f;//两次读数之差超过它算移动（m/s²）
    private static final long STILL_TIME = 500;//静止多久后对焦（毫秒）
    private static final long FOCUS_INTERVAL = 1000;//两次对焦的最短间隔（毫秒）
    private static SensorControler mInstance;
    private final SensorManager mSensorManager;
    private CameraFocusListener mCameraFocusListener;
    private float[] last;
    private boolean moved = false;
    private long stillSince = 0;
    /**
     * Starting at -1000 means the interval check can never block the first focus, since
     * elapsedRealtime is never negative.
     */
    private long lastFocusTime = -FOCUS_INTERVAL;

    private SensorControler(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static void init(Context context) {
        if (mInstance == null) {
            mInstance = new SensorControler(context.getApplicationContext());
        }
    }

    public static SensorControler getInstance() {
        return mInstance;
    }

    public void setCameraFocusListener(CameraFocusListener listener) {
        mCameraFocusListener = listener;
    }

    public void onStart() {
        // Clearing the previous reading stops a value from before the last onStop being compared
        // with the first new one.
        last = null;
        moved = false;
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onStop() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = SystemClock.elapsedRealtime();
        float[] v = event.values;
        if (last != null) {
            float dx = v[0] - last[0], dy = v[1] - last[1], dz = v[2] - last[2];
            // The test uses the length of the change vector. For example, dx = dy = dz = 1 gives
            // about 1.73, which counts as movement, while 0.8 on each axis gives about 1.39, which
            // does not.
            if (Math.sqrt(dx * dx + dy * dy + dz * dz) > MOVE_THRESHOLD) {
                moved = true;
                stillSince = now;
            } else if (moved && now - stillSince >= STILL_TIME && now - lastFocusTime >= FOCUS_INTERVAL) {
                moved = false;
                lastFocusTime = now;
                if (mCameraFocusListener != null) {
                    mCameraFocusListener.onFocus();
                }
            }
        }
        // The values are copied because the framework may reuse the event's values array for later
        // readings.
        last = new float[]{v[0], v[1], v[2]};
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface CameraFocusListener {
        void onFocus();
    }
}
