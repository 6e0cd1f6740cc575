/*
 * Collects Android accelerometer, gyroscope, magnetic, gravity and rotation-vector readings into
 * arrays held by one shared instance, which Unity-side code polls through the getters. The first
 * getInstance call builds that instance from the current Unity activity, registers the sensor
 * listeners and decides once whether x/y axes must be swapped. onSensorChanged turns each rotation
 * vector into a quaternion that is blended into gyro by a time-weighted slerp and into a heading
 * in degrees, and low-pass filters acceleration and magnetic values. Optional location updates on
 * a background HandlerThread supply a magnetic declination that is added to the heading. Resume
 * and ResetFilter re-seed the filters, and Stop and StopLocationManager release the listeners.
 */
package com.norrino.plugin;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class SensorPlugin implements SensorEventListener {

	protected final static String LogTag = "SensorPlugin";

	/**
	 * Shared single instance, created lazily by getInstance.
	 */
	private static SensorPlugin instance = null;

	/**
	 * Gyro Rotate Quaternion.
	 * 
	 * Available from
	 * {@link Context#getSystemService getSystemService(Context.SENSOR_SERVICE)} with
	 * {@link android.hardware.Sensor#TYPE_ROTATION_VECTOR Sensor.TYPE_ROTATION_VECTOR}
	 */
	double[] gyro = new double[4];

	/**
	 * The acceleration rate.
	 */
	float[] acceleration = new float[3];

	/**
	 * The Earth's magnetic field measured along the x, y, and z axes.
	 */
	float[] magnetic = new float[3];

	/**
	 * The gravity of the Earth measured along the x, y, and z axes.
	 */
	float[] gravity = new float[3];

	/**
	 * The rotation rate of the device around the x, y, and z axes.
	 */
	float[] rotationRate = new float[3];

	/**
	 * Compass bearing.
	 */
	float heading;

	/**
	 * Magnetic declination.
	 */
	float magneticDeclination;

	/**
	 * Gyroscope available status.
	 */
	boolean gyroAvailable = false;

	/**
	 * Accelerometer last update time
	 */
	double lastAccelUpdateTime;

	/**
	 * Gyro Last UpdateTime
	 */
	double lastGyroUpdateTime;

	/**
	 * Sensor state
	 */
	public class State {
		/**
		 * -1 after Reset until the first magnetic accuracy report; afterwards the SensorManager
		 * accuracy value from onAccuracyChanged or from each magnetic event.
		 */
		public int magneticAccuracy;
		/**
		 * Written from two sources: the location fix accuracy from the location listener, and the
		 * rotation-vector sensor accuracy from onAccuracyChanged, whichever arrived last; -1 after
		 * Reset.
		 */
		public float headingAccuracy;
		/**
		 * Seconds (event nanoseconds / 1e9) of the latest rotation-vector, accelerometer, magnetic
		 * or gyroscope event; gravity events leave it unchanged.
		 */
		public double motionTime;
		/**
		 * Seconds since the epoch of the last location fix (fix time in milliseconds / 1000.0).
		 */
		public double headingTime;

		public void Reset() {
			magneticAccuracy = -1;
			headingAccuracy = -1;
			motionTime = 0;
			headingTime = 0;
		}
	}

	/**
	 * Sensor state
	 */
	State state = new State();

	/**
	 * True if need to remap x/y axes.
	 */
	boolean needToRemapOrientation = false;


	Criteria criteria;
	private SensorManager mSensorManager = null;

	/**
	 * Non-null from StartLocationManager until StopLocationManager; while set, onSensorChanged
	 * adds magneticDeclination to heading and Resume restarts location updates.
	 */
	LocationManager locationManager = null;
	LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Uses the fix's own position, altitude and millisecond time, so the declination
			// (degrees, east positive) follows each location update.
			GeomagneticField geoField = new GeomagneticField(
					(float) location.getLatitude(),
					(float) location.getLongitude(),
					(float) location.getAltitude(),
					location.getTime());
			magneticDeclination = geoField.getDeclination();

			state.headingTime = location.getTime() / 1000.0;
			state.headingAccuracy = location.getAccuracy();

			Log.i(LogTag, "magneticDeclination " + magneticDeclination);
		}

		public void onProviderEnabled(String provider) {
			Log.i(LogTag, provider + " enabled");
		}

		public void onProviderDisabled(String provider) {
			Log.i(LogTag, provider + " disabled");
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.i(LogTag, provider + " " + status);
		}
	};

	// create LooperThread
	HandlerThread handlerThread;
	/**
	 * Looper of handlerThread; location callbacks are delivered here rather than on the thread
	 * that called StartLocationManager.
	 */
	private Looper looper;

	/**
	 * The constructor reads UnityPlayer.currentActivity, so it must be set before the first call.
	 */
	public static SensorPlugin getInstance() {

		if (instance == null) {
			instance = new SensorPlugin();
		}

		return instance;
	}

	private SensorPlugin() {
		mSensorManager = (SensorManager) UnityPlayer.currentActivity
				.getSystemService(Context.SENSOR_SERVICE);
		registerListeners();

		// Evaluated once per instance, so a display rotation after construction does not change
		// the axis swap.
		needToRemapOrientation = NeedToRemapOrientation();

	}

	/**
	 * Registers five sensors at game rate; a failed registration, such as for a missing sensor, is
	 * only logged, except that the gyroscope result sets gyroAvailable.
	 */
	private void registerListeners() {
		boolean registerSucceed = mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		if (!registerSucceed) {
			// Failed to connect to the sensor.
			Log.i(LogTag, "fail register TYPE_ACCELEROMETER");
		}

		registerSucceed = mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
		if (!registerSucceed) {
			// Failed to connect to the sensor.
			gyroAvailable = false;
			Log.i(LogTag, "fail register TYPE_GYROSCOPE");
		} else {
			// Connected to the sensor, so the gyroscope is present.
			gyroAvailable = true;
		}

		registerSucceed = mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_GAME);
		if (!registerSucceed) {
			// Failed to connect to the sensor.
			Log.i(LogTag, "fail register TYPE_MAGNETIC_FIELD");
		}

		registerSucceed = mSensorManager
				.registerListener(this, mSensorManager
						.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
						SensorManager.SENSOR_DELAY_GAME);
		if (!registerSucceed) {
			// Failed to connect to the sensor.
			Log.i(LogTag, "fail register TYPE_ROTATION_VECTOR");
		}
		
		registerSucceed = mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY),
				SensorManager.SENSOR_DELAY_GAME);
		if (!registerSucceed) {
			// Failed to connect to the sensor.
			Log.i(LogTag, "fail register TYPE_GRAVITY");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.hardware.SensorEventListener#onAccuracyChanged(android.hardware
	 * .Sensor, int)
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Only magnetic and rotation-vector accuracies are tracked; the rotation-vector value
		// shares headingAccuracy with the location listener.
		switch (sensor.getType()) {
		case Sensor.TYPE_MAGNETIC_FIELD:
			if (state.magneticAccuracy != accuracy)
				Log.i(LogTag,
						String.format("onAccuracyChanged old: %d new :%d",
								state.magneticAccuracy, accuracy));
			state.magneticAccuracy = accuracy;
			break;

		case Sensor.TYPE_ROTATION_VECTOR:
			state.headingAccuracy = accuracy;
			break;

		default:
			break;
		}
	}



	///////// SensorEventListener //////////

	@Override
	public void onSensorChanged(SensorEvent event) {

		switch (event.sensor.getType()) {
		case Sensor.TYPE_ROTATION_VECTOR: {
			float[] rotationVector = new float[3];
			// Only x, y, z are copied; getRotationMatrixFromVector derives the scalar part from
			// them.
			System.arraycopy(event.values, 0, rotationVector, 0, 3);

			float[] eulerAngles = new float[3];
			float[] rotationMatrix = new float[9];
			SensorManager.getRotationMatrixFromVector(rotationMatrix,
					rotationVector);

			if (needToRemapOrientation) {
				float[] orientation = new float[9];
				if (!SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, orientation)){
					Log.i(LogTag, "remap fail " + orientation.length + " " + rotationMatrix.length);				
				}
				// Overwrites the original matrix so that getOrientation and QuaternionFromMatrix
				// both use the remapped frame.
				System.arraycopy(orientation, 0, rotationMatrix, 0, 9);
			}

			SensorManager.getOrientation(rotationMatrix, eulerAngles);

			double[] newRotate = new double[4];
			QuaternionFromMatrix(newRotate, rotationMatrix);
			// The first event after a reset (time 0) uses alpha 1, so gyro snaps to the new
			// rotation; afterwards alpha is four times the interval in seconds, capped at 0.1,
			// e.g. 20 ms apart gives 0.08 and 50 ms gives 0.1.
			float alpha = 1;
			if (lastGyroUpdateTime != 0){
				alpha = Math.min(0.1f, (float)((event.timestamp / 1000000000.0) - lastGyroUpdateTime) * 4);
			}
			lastGyroUpdateTime = event.timestamp / 1000000000.0;
			// Slerps in place from the current gyro toward the new quaternion.
			QuaternionSlerp(gyro, newRotate, alpha, gyro);

			// Azimuth in radians (about -180..180 degrees) becomes degrees; adding 360 and taking
			// % 360 maps it to 0..360, e.g. -90 plus a 3 degree declination gives -87, then 273.
			heading = (float) (eulerAngles[0] / Math.PI * 180);
			if (locationManager != null) {
				heading += magneticDeclination;
			}
			heading = (heading + 360) % 360;

			state.motionTime = event.timestamp / 1000000000.0;
		}
			break;
			

		case Sensor.TYPE_ACCELEROMETER: {
			// Smooth the device acceleration with a low-pass filter.
			float[] swappedAccelerationValues = new float[3];
			if (needToRemapOrientation) {
				swappedAccelerationValues[0] = event.values[1];
				swappedAccelerationValues[1] = -event.values[0];
				swappedAccelerationValues[2] = event.values[2];
			} else {
				System.arraycopy(event.values, 0, swappedAccelerationValues, 0,
						3);
			}

			// Same time-weighted alpha as the rotation vector, tracked with its own timestamp.
			float alpha = 1;
			if (lastAccelUpdateTime != 0){
				alpha = Math.min(0.1f, (float)((event.timestamp / 1000000000.0) - lastAccelUpdateTime) * 4);
			}
			lastAccelUpdateTime = event.timestamp / 1000000000.0;

			// Per-axis exponential filter; from 0 with a 9.8 reading and alpha 0.08 the value
			// becomes 0.784.
			for (int i = 0; i < 3; ++i) {
				acceleration[i] = (1 - alpha) * acceleration[i] + alpha
						* swappedAccelerationValues[i];
			}

			state.motionTime = event.timestamp / 1000000000.0;
		}
			break;

		case Sensor.TYPE_MAGNETIC_FIELD: {
			// Update the magnetic values.
			float[] swappedGeomagneticValues = new float[3];

			if (state.magneticAccuracy != event.accuracy)
				Log.i(LogTag,
						String.format("onSensorChanged old: %d new :%d",
								state.magneticAccuracy, event.accuracy));

			if (needToRemapOrientation) {
				swappedGeomagneticValues[0] = event.values[1];
				swappedGeomagneticValues[1] = -event.values[0];
				swappedGeomagneticValues[2] = event.values[2];
			} else {
				System.arraycopy(event.values, 0, swappedGeomagneticValues, 0,
						3);
			}

			// Fixed weight 0.1 regardless of event spacing, starting from the (0, 0, -1) seed set
			// by Resume or ResetFilter.
			for (int i = 0; i < 3; ++i) {
				float alpha = 0.1f;
				magnetic[i] = (1 - alpha) * magnetic[i] + alpha
						* swappedGeomagneticValues[i];
			}

			state.magneticAccuracy = event.accuracy;
			state.motionTime = event.timestamp / 1000000000.0;
		}
			break;
			
		// Gravity is stored unfiltered and does not update motionTime.
		case Sensor.TYPE_GRAVITY:
			if (needToRemapOrientation) {
				gravity[0] = event.values[1];
				gravity[1] = -event.values[0];
				gravity[2] = event.values[2];
			} else {
				System.arraycopy(event.values, 0, gravity, 0, 3);
			}			

			break;
		case Sensor.TYPE_GYROSCOPE: {
			// Update rotation rate.
			if (needToRemapOrientation) {
				rotationRate[0] = event.values[1];
				rotationRate[1] = -event.values[0];
				rotationRate[2] = event.values[2];
			} else {
				System.arraycopy(event.values, 0, rotationRate, 0, 3);
			}
			
			state.motionTime = event.timestamp / 1000000000.0;
		}
			break;
		}
	}

	//////// Public //////////

	public void Stop() {
		// Removes every sensor registration at once; locationManager stays non-null here, so a
		// later Resume calls StartLocationManager again.
		mSensorManager.unregisterListener(this);
		if (locationManager != null) {
			gyroAvailable = false;
			locationManager.removeUpdates(locationListener);
			looper.quit();
			handlerThread.quit();
		}
	}

	public void Resume() {
		// Seeds the identity quaternion and zero timestamps before re-registering, so the first
		// events start with alpha 1.
		gyro[0] = gyro[1] = gyro[2] = 0;
		gyro[3] = 1;
		lastGyroUpdateTime = 0;
		acceleration[0] = acceleration[1] = acceleration[2] = 0;
		lastAccelUpdateTime = 0;
		magnetic[0] = magnetic[1] = 0;
		// Magnetic and gravity filters start from (0, 0, -1).
		magnetic[2] = -1;
		gravity[0] = gravity[1] = 0;
		gravity[2] = -1;
		registerListeners();
        if (locationManager != null) {
        	StartLocationManager();
		}
		state.Reset();
	}
	
	/**
	 * Each call creates a new HandlerThread and looper; any exception during setup or the request
	 * is logged and the method returns normally.
	 */
	public void StartLocationManager() {
		locationManager = (LocationManager) UnityPlayer.currentActivity
				.getSystemService(Context.LOCATION_SERVICE);

		// specify the desired accuracy and etc..
		criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(false);


		try {
			handlerThread = new HandlerThread("SensorLocation");
			handlerThread.start();
			looper = handlerThread.getLooper();
			// Asks for updates at most every 1000 ms and 100 m, from a provider matching the
			// criteria, delivered on the background looper.
			locationManager.requestLocationUpdates(
					1000, 100, criteria,
					 locationListener,looper);

		} catch (Exception e) {
			Log.e(LogTag, e.getLocalizedMessage());
		}

	}
	
	/**
	 * Must follow StartLocationManager, since it dereferences locationManager, looper and
	 * handlerThread; clearing locationManager stops declination from being added to heading.
	 */
	public void StopLocationManager() {
		locationManager.removeUpdates(locationListener);
		looper.quit();
		handlerThread.quit();
		locationManager = null;
	}
	
	/**
	 * Same re-seeding as Resume without touching sensor or location registrations.
	 */
	public void ResetFilter() {
		state.Reset();
		gyro[0] = gyro[1] = gyro[2] = 0;
		gyro[3] = 1;
		lastGyroUpdateTime = 0;
		acceleration[0] = acceleration[1] = acceleration[2] = 0;
		lastAccelUpdateTime = 0;
		magnetic[0] = magnetic[1] = 0;
		magnetic[2] = -1;
		gravity[0] = gravity[1] = 0;
		gravity[2] = -1;
	}

	/**
	 * Gets the value of the quaternion rotation of the device.
	 * 
	 * @return The Gyro quaternion object.
	 */
	public double[] GyroRotation() {
		// Returns the live array in (x, y, z, w) order, so callers see values written by later
		// events.
		return gyro;
	}

	/**
	 * Gets the availability of gyroscope.
	 * 
	 * @return The gyro available.
	 */
	public boolean GyroAvailable() {
		return gyroAvailable;
	}

	/**
	 * Gets the value of the acceleration of the device.
	 * 
	 * @return The Acceleration Vector3.
	 */
	public float[] Acceleration() {
		return acceleration;
	}

	/**
	 * Gets the value of the magnetic field of the device.
	 * 
	 * @return The Magnetic Vector3.
	 */
	public float[] Magnetic() {
		return magnetic;
	}

	/**
	 * Gets the value of the gravity of the device.
	 * 
	 * @return The Gravity Vector3.
	 */
	public float[] Gravity() {
		return gravity;
	}

	/**
	 * Gets the value of the compass bearing of the device.
	 * 
	 * @return The heading
	 */
	public float Heading() {
		return heading;
	}

	/**
	 * Gets the value of the compass magneticDeclination of the device.
	 * 
	 * @return The magneticDeclination
	 */
	public float MagneticDeclination() {
		return magneticDeclination;
	}

	/**
	 * Gets the value of the rotation rate of the device.
	 * 
	 * @return The Rotation Rate Vector3.
	 */
	public float[] RotationRate() {
		return rotationRate;
	}

	public State SensorState() {
		return state;
	}

	public int  MagnetAccuracy() {
		return state.magneticAccuracy;
	}
	
	/**
	 * Computes a declination for the given position and time without changing the stored
	 * magneticDeclination.
	 */
	public float MagneticDeclination(float lat, float longi, float alt, long millis){
		GeomagneticField geoField = new GeomagneticField(lat,
				longi, alt,
				millis);
		return  geoField.getDeclination();
	}
	
	
	/**
	 * @return true if need to remap.
	 */
	public boolean NeedToRemapOrientation() {
		// Infers the natural orientation from the current size and rotation: a 1920x1080 display
		// at ROTATION_0, or a portrait-sized one at ROTATION_90, both count as a landscape-natural
		// device and return true.
		WindowManager windowManager = (WindowManager) UnityPlayer.currentActivity
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		int defaultOrientation;
		if (size.x > size.y) {
			defaultOrientation = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			defaultOrientation = Configuration.ORIENTATION_PORTRAIT;
		}

		int rotation = display.getRotation();
		Log.i(LogTag, "NeedToRemapOrientation " + defaultOrientation + " " + rotation);
		if ((defaultOrientation == Configuration.ORIENTATION_LANDSCAPE && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180))
				|| (defaultOrientation == Configuration.ORIENTATION_PORTRAIT && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Derive a quaternion from an orientation matrix.
	 * 
	 * @param q
	 *            The quaternion to fill.
	 */
	void QuaternionFromMatrix(double[] q, float[] rotationMatrix) {
		// The trace picks the numerically stable branch; the identity matrix has trace 3, giving s
		// = 4, w = 1 and x = y = z = 0.
		double trace = rotationMatrix[0] + rotationMatrix[4]
				+ rotationMatrix[8];
		if (trace > 0) {
			double s = 2 * Math.sqrt(trace + 1);
			q[3] = 0.25 * s;
			q[0] = (rotationMatrix[7] - rotationMatrix[5]) / s;
			q[1] = (rotationMatrix[2] - rotationMatrix[6]) / s;
			q[2] = (rotationMatrix[3] - rotationMatrix[1]) / s;
		} else {

			// Otherwise the largest diagonal element picks which component is computed directly as
			// 0.25 * s.
			if ((rotationMatrix[0] > rotationMatrix[4])
					& (rotationMatrix[0] > rotationMatrix[8])) {
				double s = 2 * Math.sqrt(1.0 + rotationMatrix[0]
						- rotationMatrix[4] - rotationMatrix[8]);
				q[3] = (rotationMatrix[7] - rotationMatrix[5]) / s;
				q[0] = 0.25 * s;
				q[1] = (rotationMatrix[1] + rotationMatrix[3]) / s;
				q[2] = (rotationMatrix[2] + rotationMatrix[6]) / s;
			} else if (rotationMatrix[4] > rotationMatrix[8]) {
				double s = 2 * Math.sqrt(1.0 + rotationMatrix[4]
						- rotationMatrix[0] - rotationMatrix[8]);
				q[3] = (rotationMatrix[2] - rotationMatrix[6]) / s;
				q[0] = (rotationMatrix[1] + rotationMatrix[3]) / s;
				q[1] = 0.25 * s;
				q[2] = (rotationMatrix[5] + rotationMatrix[7]) / s;
			} else {
				double s = 2 * Math.sqrt(1.0 + rotationMatrix[8]
						- rotationMatrix[0] - rotationMatrix[4]);
				q[3] = (rotationMatrix[3] - rotationMatrix[1]) / s;
				q[0] = (rotationMatrix[2] + rotationMatrix[6]) / s;
				q[1] = (rotationMatrix[5] + rotationMatrix[7]) / s;
				q[2] = 0.25 * s;
			}

		}

		// Recomputes w from x, y, z and keeps its sign, so the quaternion has unit length despite
		// rounding; max(0, ...) keeps the square root argument non-negative, and w ends at 0 if it
		// was 0.
		q[3] = Math.signum(q[3])
				* Math.sqrt(Math.max(
						0,
						1 - q[0] * q[0] - q[1] * q[1] - q[2] * q[2]));

	}

	/**
	 * Interpolates between Quaternion start and end by t. (in->out)
	 */
	void QuaternionSlerp(double[] src, double[] dest, double t, double[] result) {

		// Holds dest, or dest negated when the dot product is negative, so the blend follows the
		// shorter arc.
		double to1[] = new double[4];
		double omega, cosom, sinom, scale0, scale1;

		// calc cosine
		cosom = src[0] * dest[0] + src[1] * dest[1] + src[2] * dest[2]
				+ src[3] * dest[3];

		// adjust signs (if necessary)
		if (cosom < 0.0) {
			cosom = -cosom;
			to1[0] = -dest[0];
			to1[1] = -dest[1];
			to1[2] = -dest[2];
			to1[3] = -dest[3];
		} else {
			to1[0] = dest[0];
			to1[1] = dest[1];
			to1[2] = dest[2];
			to1[3] = dest[3];
		}

		// calculate coefficients
		if ((1.0 - cosom) > 0.01f) {
			// standard case (slerp)
			omega = Math.acos(cosom);
			sinom = Math.sin(omega);
			scale0 = Math.sin((1.0 - t) * omega) / sinom;
			scale1 = Math.sin(t * omega) / sinom;
		} else {
			// "from" and "to" quaternions are very close
			// ... so we can do a linear interpolation
			scale0 = 1.0 - t;
			scale1 = t;
		}

		// Each result component reads only the same index of src, so result may be the same array
		// as src, as onSensorChanged passes gyro for both.
		result[0] = scale0 * src[0] + scale1 * to1[0];
		result[1] = scale0 * src[1] + scale1 * to1[1];
		result[2] = scale0 * src[2] + scale1 * to1[2];
		result[3] = scale0 * src[3] + scale1 * to1[3];
	}
}
