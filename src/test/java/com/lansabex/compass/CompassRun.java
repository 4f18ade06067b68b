/*
 * Drives MainActivity as a headless launcher. It reads comma-separated headings from the headings
 * system property and registers the orientation sensor only when some are given. It then prints
 * the fx_tv text, once for each heading after feeding that heading as a sensor event. Finally it
 * opens the about dialog through its menu item, prints the dialog's title and message, and pauses
 * the activity.
 */
package com.lansabex.compass;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start: a launcher that does the Android host's part, with Robolectric as that host and its
 * sensor shadow standing in for the device's orientation sensor. Not a test; run it with
 * mvn -q test -Dtest=CompassRun -Dheadings=0,135,300
 */
@RunWith(RobolectricTestRunner.class)
public class CompassRun {
	@Test
	public void run() {
		// An absent property gives the empty string, which selects the no-sensor path.
		String headings = System.getProperty("headings", "");
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		if (!headings.isEmpty()) {
			// The sensor is added before setup(), which takes the activity through create and
			// resume, so it is already present when the activity starts.
			shadowOf(sm).addSensor(sensor);
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		TextView fx = activity.findViewById(R.id.fx_tv);
		if (headings.isEmpty()) {
			// With no sensor this prints whatever fx_tv shows at start and stops there.
			System.out.println(fx.getText());
			return;
		}
		for (String heading : headings.split(",")) {
			// Only values[0] carries the heading. For example, " 135" is trimmed and parsed to
			// 135f.
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensor).setValues(new float[] {Float.parseFloat(heading.trim()), 0, 0})
					.build());
			System.out.println(heading.trim() + ": " + fx.getText());
		}
		shadowOf(activity).clickMenuItem(R.id.action_about);
		ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		System.out.println(about.getTitle() + ": " + about.getMessage());
		// Pausing lets the activity give up what it took on resume.
		controller.pause();
	}
}
