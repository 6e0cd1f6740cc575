/*
 * Drives each plug-in once in a single test, in the order a game would. The activity is set first.
 * The camera's field of view is read, then sensor readings and a location fix are fed in and read
 * back. The text field is built, used and destroyed, and finally the locale list is printed.
 * Robolectric supplies the camera, sensors, location and views, and each step prints what the game
 * would receive instead of asserting it.
 */
package com.norrino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.SizeF;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.norrino.edittext.EditTextPlugin;
import com.norrino.edittext.EditTextPluginCallback;
import com.norrino.plugin.Camera;
import com.norrino.plugin.SensorPlugin;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Plays the Unity game's part: Unity sets the activity, the game's scripts call each plug-in and
 * read back what it gives. Robolectric's shadows play the device. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @Test
    public void playTheGame() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any plug-in is made, as every test here does before it touches a plug-in.
        UnityPlayer.currentActivity = activity;

        // The device: one camera with a 4 mm lens over a 6.4 x 4.8 mm sensor.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4f});
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 4.8f));
        shadowOf(activity.getSystemService(CameraManager.class)).addCamera("0", characteristics);
        // The tests expect 2·atan(6.4 / (2·4)), about 77.32 degrees, from the sensor width over
        // the focal length; the name "Camera 0" finds the camera added with id "0".
        System.out.println("Camera 0 field of view: " + new Camera().FieldOfView("Camera 0") + " degrees");

        // The device's sensors, then a few readings.
        ShadowSensorManager sensors = shadowOf(activity.getSystemService(SensorManager.class));
        // Each type is paired by index with a row of readings below, so the two arrays must keep
        // the same length and order.
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD,
            Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GRAVITY};
        for (int type : types) {
            sensors.addSensor(ShadowSensor.newInstance(type));
        }
        SensorPlugin sensorPlugin = SensorPlugin.getInstance();
        float[][] readings = {{0.1f, 0.2f, 9.8f}, {0.01f, 0.02f, 0.03f}, {20f, -5f, -40f},
            {0f, 0f, 0.3826834f}, {0f, 0f, 9.81f}};
        for (int i = 0; i < types.length; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(types[i])).setValues(readings[i])
                .setTimestamp(1_000_000_000L).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
        }
        // The getters return the plug-in's filtered state, so values such as Magnetic can differ
        // from the raw readings sent above; SensorPluginTest traces the weights.
        System.out.println("Gyroscope available: " + sensorPlugin.GyroAvailable());
        System.out.println("Acceleration: " + Arrays.toString(sensorPlugin.Acceleration()));
        System.out.println("Magnetic: " + Arrays.toString(sensorPlugin.Magnetic()));
        System.out.println("Gravity: " + Arrays.toString(sensorPlugin.Gravity()));
        System.out.println("Rotation rate: " + Arrays.toString(sensorPlugin.RotationRate()));
        System.out.println("Gyro rotation: " + Arrays.toString(sensorPlugin.GyroRotation()));
        System.out.println("Heading: " + sensorPlugin.Heading());

        // One location fix, in Paris.
        sensorPlugin.StartLocationManager();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setAltitude(35);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The fix reaches the plug-in through a looper, so the loop idles the one whose thread is
        // named SensorLocation; otherwise the declination would be read before the fix arrives.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("SensorLocation")) {
                shadowOf(looper).idle();
            }
        }
        // The no-argument form uses the last fix; the four-argument form takes latitude,
        // longitude, altitude and a time in milliseconds.
        System.out.println("Magnetic declination at the fix: " + sensorPlugin.MagneticDeclination());
        System.out.println("Declination in Tokyo today: "
            + sensorPlugin.MagneticDeclination(35.68f, 139.69f, 40f, System.currentTimeMillis()));
        sensorPlugin.StopLocationManager();
        sensorPlugin.Stop();

        // The text field, with the game's proxy for its events.
        EditTextPlugin field = new EditTextPlugin();
        field.Init(new EditTextPluginCallback() {
            public void onTextChanged(String text) { System.out.println("  event: text changed to \"" + text + "\""); }
            public void onReturn() { System.out.println("  event: return"); }
            public void onFocusChanged(boolean hasFocus) { System.out.println("  event: focus " + hasFocus); }
        });
        field.SetVisibility(true);
        field.SetMargins(10, 20, 10, 20);
        field.SetTextSize(18);
        field.SetColor(1f, 0.5f, 0f, 1f);
        // Type 2 is Done, the action pressed on the field below.
        field.SetReturnKeyType(2);
        field.TurnKeyboard(true);
        field.SetText("Hello, Unity");
        // Runs the work the plug-in posted to the main thread, so the overlay and field are in the
        // view tree before they are looked up.
        ShadowLooper.idleMainLooper();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is the last child of the content view and the field its first child;
        // pressing Done on it should print a return event through the callback.
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ((EditText) overlay.getChildAt(0)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        System.out.println("Field text: \"" + field.GetText() + "\", selection " + field.GetSelectionStart()
            + ".." + field.GetSelectionEnd());
        field.Destroy();
        // Lets the work Destroy posted finish before the text is read; EditTextPluginTest expects
        // GetText to give null afterwards.
        ShadowLooper.idleMainLooper();
        System.out.println("Field text after Destroy: " + field.GetText());

        // The game's locales.
        XmlResourceParser locales = activity.getResources().getXml(com.norrino.languagesupport.R.xml.locales_config);
        // Walks the XML events up to END_DOCUMENT and prints the android:name attribute of each
        // locale tag.
        for (int event = locales.next(); event != XmlResourceParser.END_DOCUMENT; event = locales.next()) {
            if (event == XmlResourceParser.START_TAG && locales.getName().equals("locale")) {
                System.out.println("Locale: " + locales.getAttributeValue("http://schemas.android.com/apk/res/android", "name"));
            }
        }
    }
}
