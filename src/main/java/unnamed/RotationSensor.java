/*
 * Registers itself for the default rotation-vector sensor, turns each event into a rotation matrix
 * and then into three orientation angles, subtracts the initial angles converted from degrees, and
 * hands the result to the listener. register and unregister bracket delivery; setInitial may be
 * called at any time and applies from the next event on.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Hands its listener the device's orientation from the rotation-vector sensor, in radians in
 * SensorManager.getOrientation's order (azimuth, pitch, roll), less the initial angles.
 */
public class RotationSensor implements SensorEventListener {

    public interface Listener {
        void onRotation(float[] values);
    }

    private final SensorManager sensorManager;
    private final Listener listener;
    // Updates per second.
    private final int rate;
    private final float[] rotationMatrix = new float[9];
    private final float[] orientation = new float[3];
    // In degrees, in the same order; entries past the third are not used.
    private float[] initDegrees = new float[3];

    public RotationSensor(Context context, Listener listener, int rate) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
        this.rate = rate;
    }

    public void register() {
        // The last argument is a delay in microseconds, so a rate of 60 asks for about 16666
        // between events; a rate of zero throws ArithmeticException.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), 1000000 / rate);
    }

    public void unregister() {
        sensorManager.unregisterListener(this);
    }

    public void setInitial(float[] initDegrees) {
        this.initDegrees = initDegrees;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        SensorManager.getOrientation(rotationMatrix, orientation);
        // A new array per event, so the listener may keep it.
        float[] values = new float[3];
        for (int i = 0; i < 3; i++) {
            values[i] = orientation[i] - (float) Math.toRadians(initDegrees[i]);
        }
        listener.onRotation(values);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
