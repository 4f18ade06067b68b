/*
 * Checks MainActivity's behaviour under Robolectric. Each test builds the activity through start,
 * which can first register the orientation sensor on the shared shadow sensor manager. The heading
 * tests feed fake orientation events through heading() and compare the direction text that
 * results. Other tests check the text shown with no sensor, that the wake lock and sensor listener
 * are held only while resumed, and the contents of the about dialog.
 */
package com.lansabex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Menu;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The same instance is registered in start and stamped on every event, so the events match
	 * what the activity registered for.
	 */
	private final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
	private final ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment
			.getApplication().getSystemService(Context.SENSOR_SERVICE));

	/**
	 * The sensor has to be added before setup(), because setup() resumes the activity.
	 */
	private ActivityController<MainActivity> start(boolean withSensor) {
		if (withSensor) {
			sensors.addSensor(sensor);
		}
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private String heading(MainActivity activity, float degrees) {
		// The event goes to each registered listener synchronously, so fx_tv already holds the new
		// text when it is read.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] {degrees, 0, 0}).build());
		return text(activity, R.id.fx_tv);
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsNeedleAndTip() {
		MainActivity activity = start(true).get();
		assertNotNull(((ImageView) activity.findViewById(R.id.point_image)).getDrawable());
		assertEquals(activity.getString(R.string.tip_msg_tv_text), text(activity, R.id.tip_mst_tv));
	}

	@Test
	public void headingTurnsNeedleAndSetsText() {
		MainActivity activity = start(true).get();
		// For 135°, 180 − 135 = 45, so the expected reading is 45° off south toward east.
		assertEquals("当前方向:南偏东45°", heading(activity, 135));
		assertTrue(((RotateAnimation) activity.findViewById(R.id.point_image).getAnimation())
				.getFillAfter());
	}

	@Test
	public void headingTextCoversEachBranch() {
		MainActivity activity = start(true).get();
		// Here 359.6 is expected to read as due north rather than as a west-of-north angle.
		assertEquals("当前方向:正北方", heading(activity, 359.6f));
		assertEquals("当前方向:正东方", heading(activity, 90));
		assertEquals("当前方向:正南方", heading(activity, 180));
		assertEquals("当前方向:正西方", heading(activity, 270));
		// For 200°, 200 − 180 = 20 toward west of south. For 300°, 360 − 300 = 60 toward west of
		// north.
		assertEquals("当前方向:南偏西20°", heading(activity, 200));
		assertEquals("当前方向:北偏东30°", heading(activity, 30));
		assertEquals("当前方向:北偏西60°", heading(activity, 300));
	}

	@Test
	public void noSensorSaysSoAndTakesNothing() {
		MainActivity activity = start(false).get();
		assertEquals("您的手机不支持方向传感器", text(activity, R.id.fx_tv));
		// This overload checks for any registration by the activity, not one tied to a particular
		// sensor.
		assertFalse(sensors.hasListener(activity));
		// A wake lock still exists without a sensor, but it must not be held.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void screenStaysBrightOnlyWhileResumed() {
		ActivityController<MainActivity> controller = start(true);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(sensors.hasListener(controller.get(), sensor));
		// Pausing must release the wake lock and unregister the listener together.
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(sensors.hasListener(controller.get()));
	}

	@Test
	public void aboutItemOpensDialog() {
		MainActivity activity = start(true).get();
		// The PopupMenu is used only to get an empty Menu to inflate into. Its null anchor is
		// never shown.
		Menu menu = new PopupMenu(activity, null).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		activity.onOptionsItemSelected(menu.findItem(R.id.action_about));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.about_title), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.about_msg), shadowOf(dialog).getMessage().toString());
		assertEquals(activity.getString(R.string.confirm),
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}
}
