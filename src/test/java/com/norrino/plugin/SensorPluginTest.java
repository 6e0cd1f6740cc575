/*
 * Checks the sensor plug-in's filters, axis remapping, accuracy, location and declination. It
 * sends events through Robolectric's sensor and location shadows and reads the getters back. Each
 * test starts from a fresh activity with one sensor of each type. The shared instance is stopped
 * and resumed so that it registers with the new sensor manager and starts from reset filters.
 * Timestamps are given in seconds and sent as nanoseconds, and the gap between readings sets how
 * far a filtered value moves.
 */
package com.norrino.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.Surface;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensorPluginTest {

    /**
     * The first test checks that the plug-in listens on one sensor of each of these types.
     */
    private static final int[] TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE,
        Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GRAVITY};

    private SensorManager manager;
    private SensorPlugin plugin;

    // The plug-in is one instance for the whole run, while Robolectric drops every sensor and
    // listener after each test: each test starts it again through Stop and Resume, as a game does.
    @Before
    public void start() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = UnityPlayer.currentActivity.getSystemService(SensorManager.class);
        for (int type : TYPES) {
            shadowOf(manager).addSensor(ShadowSensor.newInstance(type));
        }
        plugin = SensorPlugin.getInstance();
        plugin.Stop();
        plugin.Resume();
    }

    /**
     * Takes the sensor from the manager by type, so the event matches the one the plug-in
     * registered for; seconds become nanoseconds, so 1.02 s is sent as 1 020 000 000.
     */
    private void sendWithAccuracy(int accuracy, int type, double seconds, float... values) {
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(manager.getDefaultSensor(type)).setValues(values).setTimestamp(Math.round(seconds * 1e9))
            .setAccuracy(accuracy).build());
    }

    private void send(int type, double seconds, float... values) {
        sendWithAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH, type, seconds, values);
    }

    /** A rotation of the given degrees about z, as a rotation vector. */
    private void turn(double seconds, double degrees) {
        // Only x, y and z are sent, with z = sin(angle/2); the tests expect w = cos(angle/2), so
        // 90 degrees gives sqrt(0.5) for both z and w.
        send(Sensor.TYPE_ROTATION_VECTOR, seconds, 0, 0, (float) Math.sin(Math.toRadians(degrees) / 2));
    }

    @Test
    public void startListensToEverySensorAndTellsWhetherAGyroscopeIsThere() {
        ShadowSensorManager sensors = shadowOf(manager);
        for (int type : TYPES) {
            assertTrue(sensors.hasListener(plugin, manager.getDefaultSensor(type)));
        }
        // The default display, in portrait at rotation 0, needs no remap.
        assertTrue(plugin.GyroAvailable());
        assertFalse(plugin.NeedToRemapOrientation());

        // When registration fails on Resume, GyroAvailable turns false.
        sensors.setForceListenersToFail(true);
        plugin.Resume();
        assertFalse(plugin.GyroAvailable());
    }

    @Test
    public void accelerationIsLowPassedByTimeAndMagneticByAFixedWeight() {
        send(Sensor.TYPE_ACCELEROMETER, 1, 1, 2, 3);
        // The first reading after Resume is taken whole; the next moves by a weight set by the
        // time step: 1 + 0.08·(11 − 1) = 1.8 after 0.02 s.
        send(Sensor.TYPE_ACCELEROMETER, 1.02, 11, 2, 3);
        assertArrayEquals(new float[] {1.8f, 2, 3}, plugin.Acceleration(), 1e-4f);
        // After 1.98 s the weight is 0.1, so 1.8 + 0.1·(11 − 1.8) = 2.72; a long gap does not jump
        // to the new value.
        send(Sensor.TYPE_ACCELEROMETER, 3, 11, 2, 3);
        assertArrayEquals(new float[] {2.72f, 2, 3}, plugin.Acceleration(), 1e-4f);

        send(Sensor.TYPE_MAGNETIC_FIELD, 1, 10, 20, 9);
        // Magnetic moves from (0, 0, -1) by a fixed 0.1 per reading: x is 0.1·10 = 1 and z is -1 +
        // 0.1·(9 + 1) = 0.
        assertArrayEquals(new float[] {1, 2, 0}, plugin.Magnetic(), 1e-4f);
        send(Sensor.TYPE_GRAVITY, 1, 0.5f, 0, 9.8f);
        // Gravity and rotation rate pass through unfiltered.
        assertArrayEquals(new float[] {0.5f, 0, 9.8f}, plugin.Gravity(), 0);
        send(Sensor.TYPE_GYROSCOPE, 1, 0.1f, 0.2f, 0.3f);
        assertArrayEquals(new float[] {0.1f, 0.2f, 0.3f}, plugin.RotationRate(), 0);
    }

    @Test
    public void naturallyLandscapeDisplaySwapsTheAxes() {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // Rotation 90 on its own, or a landscape-qualified display at rotation 0, each call for
        // remapping.
        display.setRotation(Surface.ROTATION_90);
        assertTrue(plugin.NeedToRemapOrientation());
        RuntimeEnvironment.setQualifiers("land");
        display.setRotation(Surface.ROTATION_0);
        assertTrue(plugin.NeedToRemapOrientation());

        // Setting the field makes the events below be remapped; it is cleared in finally because
        // the same instance serves every later test.
        plugin.needToRemapOrientation = plugin.NeedToRemapOrientation();
        try {
            send(Sensor.TYPE_ACCELEROMETER, 1, 1, 2, 3);
            send(Sensor.TYPE_GRAVITY, 1, 1, 2, 3);
            send(Sensor.TYPE_GYROSCOPE, 1, 1, 2, 3);
            send(Sensor.TYPE_MAGNETIC_FIELD, 1, 10, 20, 30);
            turn(1, 0);
            // Remapping sends (x, y, z) to (y, -x, z), so (1, 2, 3) reads (2, -1, 3).
            assertArrayEquals(new float[] {2, -1, 3}, plugin.Acceleration(), 0);
            assertArrayEquals(new float[] {2, -1, 3}, plugin.Gravity(), 0);
            assertArrayEquals(new float[] {2, -1, 3}, plugin.RotationRate(), 0);
            // Magnetic is remapped to (20, -10, 30) and then weighted from (0, 0, -1): z is -1 +
            // 0.1·31 = 2.1.
            assertArrayEquals(new float[] {2, -1, 2.1f}, plugin.Magnetic(), 1e-4f);
            // With the axes swapped, a zero turn reads as a heading of 270.
            assertEquals(270, plugin.Heading(), 1e-3f);
        } finally {
            plugin.needToRemapOrientation = false;
        }
    }

    @Test
    public void rotationVectorSnapsFirstThenBlendsAndHeadingWrapsIntoACircle() {
        // The first rotation reading is taken whole, with no blend.
        turn(1, 90);
        assertArrayEquals(new double[] {0, 0, Math.sqrt(0.5), Math.sqrt(0.5)}, plugin.GyroRotation(), 1e-6);
        // A 90 degree turn about z gives a heading of 270, so heading runs opposite to the turn.
        assertEquals(270, plugin.Heading(), 1e-3f);

        turn(1.02, 0);
        // After 0.02 s the weight is 0.08, as for acceleration, so the stored turn keeps 92 % of
        // 90 degrees.
        double blended = Math.toRadians(90 * (1 - 0.08)) / 2;
        assertArrayEquals(new double[] {0, 0, Math.sin(blended), Math.cos(blended)}, plugin.GyroRotation(), 1e-6);
        // Heading follows the new reading at once, while GyroRotation holds the blend.
        assertEquals(0, plugin.Heading(), 1e-3f);
    }

    @Test
    public void accuracyIsReportedAndResetWithTheFilters() {
        sendWithAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM, Sensor.TYPE_MAGNETIC_FIELD, 1, 10, 20, 30);
        // Called directly because headingAccuracy follows the accuracy reported for the rotation
        // vector, while MagnetAccuracy comes with the magnetic events.
        plugin.onAccuracyChanged(manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        send(Sensor.TYPE_ACCELEROMETER, 1, 1, 2, 3);
        send(Sensor.TYPE_GRAVITY, 1, 1, 2, 3);
        turn(1, 90);
        assertEquals(SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM, plugin.MagnetAccuracy());
        assertEquals(SensorManager.SENSOR_STATUS_ACCURACY_LOW, plugin.SensorState().headingAccuracy, 0);

        // ResetFilter sets both accuracies to -1 and returns the state to the identity rotation,
        // zero acceleration and (0, 0, -1) for magnetic and gravity.
        plugin.ResetFilter();
        assertEquals(-1, plugin.MagnetAccuracy());
        assertEquals(-1, plugin.SensorState().headingAccuracy, 0);
        assertArrayEquals(new double[] {0, 0, 0, 1}, plugin.GyroRotation(), 0);
        assertArrayEquals(new float[] {0, 0, 0}, plugin.Acceleration(), 0);
        assertArrayEquals(new float[] {0, 0, -1}, plugin.Magnetic(), 0);
        assertArrayEquals(new float[] {0, 0, -1}, plugin.Gravity(), 0);

        plugin.Stop();
        // Events sent while stopped change nothing; after Resume the first reading is again taken
        // whole.
        send(Sensor.TYPE_ACCELEROMETER, 2, 1, 2, 3);
        assertArrayEquals(new float[] {0, 0, 0}, plugin.Acceleration(), 0);
        plugin.Resume();
        send(Sensor.TYPE_ACCELEROMETER, 3, 1, 2, 3);
        assertArrayEquals(new float[] {1, 2, 3}, plugin.Acceleration(), 0);
    }

    @Test
    public void locationFixAddsItsDeclinationToTheHeadingWhileUpdatesRun() {
        plugin.StartLocationManager();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.77);
        fix.setLongitude(-122.42);
        fix.setAltitude(20);
        fix.setAccuracy(5);
        fix.setTime(1_767_225_600_000L);
        shadowOf(UnityPlayer.currentActivity.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The fix is delivered on the plug-in's handler thread, so its looper must be idled before
        // results are read.
        shadowOf(plugin.handlerThread.getLooper()).idle();

        // The declination for the fix's own place, height and time; the no-argument form must
        // return exactly this.
        float declination = plugin.MagneticDeclination(37.77f, -122.42f, 20, 1_767_225_600_000L);
        assertEquals(declination, plugin.MagneticDeclination(), 0);
        assertEquals(5, plugin.SensorState().headingAccuracy, 0);
        // The accuracy comes from the fix, and headingTime is the fix time in seconds, not
        // milliseconds.
        assertEquals(1_767_225_600.0, plugin.SensorState().headingTime, 0);
        turn(1, 0);
        // With a zero turn, the heading is the declination alone.
        assertEquals(declination, plugin.Heading(), 1e-3f);

        plugin.StopLocationManager();
        turn(2, 0);
        // After StopLocationManager the declination is no longer added.
        assertEquals(0, plugin.Heading(), 1e-3f);
    }

    @Test
    public void declinationDependsOnPlaceAndTime() {
        long start2025 = 1_735_689_600_000L;
        // Two places at one time give values of opposite sign, each within 1.5 degrees of the
        // expected.
        assertEquals(13, plugin.MagneticDeclination(37.77f, -122.42f, 0, start2025), 1.5f);
        assertEquals(-14, plugin.MagneticDeclination(42.36f, -71.06f, 0, start2025), 1.5f);
        // A time ten years later, at 365 days a year, must give a different value, so the time
        // argument is used.
        assertTrue(plugin.MagneticDeclination(37.77f, -122.42f, 0, start2025)
            != plugin.MagneticDeclination(37.77f, -122.42f, 0, start2025 + 10L * 365 * 86_400_000L));
    }
}
