/*
 * Returns the horizontal field of view in degrees for a camera that the caller names as "Camera "
 * followed by its camera2 id. The method scans the ids for a match, then reads the first listed
 * focal length and the sensor's physical width. It applies 2·atan(width / 2·focal) and converts
 * the result from radians to degrees. It returns 0 below Lollipop, when no id matches, or when
 * CameraAccessException is caught.
 */
package com.norrino.plugin;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.SizeF;

import com.unity3d.player.UnityPlayer;

public class Camera 
{
	private static final String TAG = "Unity";

	public float FieldOfView(String camera)
	{
		float horizontalAngle = 0.0f;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CameraManager cameraManager = (CameraManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);

			try {
                for (String item : cameraManager.getCameraIdList()) {
                    // For example, "Camera 0" matches id "0".
                    if (("Camera " + item).equals(camera)) {
                        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(item);

                        float focalLength = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)[0];
                        SizeF size = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);

                        float w = size.getWidth();
                        // With width 4.8 mm and focal length 4.0 mm, atan(0.6) is 0.5404 rad, and
                        // doubling it gives 1.0808 rad, about 61.9°.
                        horizontalAngle = (float) (2.0f * Math.atan(w / (focalLength * 2)));

                        horizontalAngle = (float) (horizontalAngle * 180.0f / Math.PI);
                        break;
                    }
                }
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		}

		return horizontalAngle;
	}

}
