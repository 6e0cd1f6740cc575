/*
 * Checks that the camera plug-in turns a named camera's lens and sensor data into a field of view
 * in degrees.
 */
package com.norrino.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.SizeF;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Test
    public void fieldOfViewComesFromTheFirstFocalLengthOfTheNamedCamera() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4f, 8f});
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 4.8f));
        shadowOf(UnityPlayer.currentActivity.getSystemService(CameraManager.class)).addCamera("0", characteristics);

        Camera camera = new Camera();
        // 77.32 is 2·atan(6.4 / (2·4)) in degrees, from the sensor width and the first focal
        // length, 4 mm; the second, 8 mm, would give about 43.6.
        assertEquals(77.32f, camera.FieldOfView("Camera 0"), 0.01f);
        // An unknown camera and a bare id without the "Camera " prefix both give 0.
        assertEquals(0f, camera.FieldOfView("Camera 1"), 0f);
        assertEquals(0f, camera.FieldOfView("0"), 0f);
    }
}
