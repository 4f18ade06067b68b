/*
 * Runs a compass screen. If the device lists an orientation sensor, onResume takes a screen-bright
 * wake lock and registers this activity for orientation events, and onPause unregisters it and
 * releases the lock. Each event's azimuth is rounded to whole degrees, turns the needle image with
 * a short animation and becomes a direction label in the text view. The shared StringBuffer holds
 * the unsupported-sensor message from onCreate and is then reused for every label. The options
 * menu opens the about dialog that onCreate builds once.
 */
package com.lansabex.compass;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MainActivity extends Activity implements SensorEventListener {
	private SensorManager sm;
	private List<Sensor> sensorList;
	private ImageView iv;
	private TextView tv;
	private StringBuffer sb;
	/**
	 * Angle in degrees at which the last needle animation ended, so the next animation starts from
	 * there instead of jumping.
	 */
	private int startPosition = 0;
	private AlertDialog.Builder builder;
	private PowerManager.WakeLock wlock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorList = sm.getSensorList(Sensor.TYPE_ALL);
		iv = findViewById(R.id.point_image);
		tv = findViewById(R.id.fx_tv);
		sb = new StringBuffer("");
		if (!checkOrientationSensor()) {
			sb.append("您的手机不支持方向传感器");
			tv.setText(sb.toString());
		}
		wlock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "cryp");
		builder = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.about_title))
				.setMessage(getString(R.string.about_msg))
				.setPositiveButton(getString(R.string.confirm), null);
	}

	/**
	 * Scans the sensor list taken once in onCreate and returns false when that list is null or
	 * empty.
	 */
	private boolean checkOrientationSensor() {
		boolean hasOrientationSensor = false;
		if (sensorList != null && !sensorList.isEmpty()) {
			for (Sensor s : sensorList) {
				if (s.getType() == Sensor.TYPE_ORIENTATION) {
					hasOrientationSensor = true;
				}
			}
		}
		return hasOrientationSensor;
	}

	private void regOrientation() {
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sm.unregisterListener(this);
		// The lock is only taken in onResume when an orientation sensor exists
		if (wlock.isHeld()) {
			wlock.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (checkOrientationSensor()) {
			wlock.acquire();
			regOrientation();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		sm.unregisterListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		sm.unregisterListener(this);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		builder.show();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Gives exact names at 0/360, 90, 180 and 270, and otherwise the offset from north or south.
	 * For example, f=200 lies between 90 and 270 and is not below 180, so it reads south-by-west
	 * 20°, while f=300 reads north-by-west 60°.
	 */
	private String getNowText(int f) {
		sb.setLength(0);
		sb.append("当前方向:");
		if (f == 0 || f == 360) {
			sb.append("正北方");
		} else if (f == 90) {
			sb.append("正东方");
		} else if (f == 180) {
			sb.append("正南方");
		} else if (f == 270) {
			sb.append("正西方");
		} else if (f > 90 && f < 270) {
			if (f < 180) {
				sb.append("南偏东");
			} else {
				sb.append("南偏西");
			}
			sb.append(Math.abs(180 - f));
			sb.append('°');
		} else {
			if (f < 90) {
				sb.append("北偏东");
				sb.append(f);
			} else {
				sb.append("北偏西");
				sb.append(360 - f);
			}
			sb.append('°');
		}
		return sb.toString();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] is the azimuth, and rounding its absolute value gives 0 to 360 inclusive,
		// which is why getNowText treats 360 as north.
		int f = Math.round(Math.abs(event.values[0]));
		// The image is turned by -f so that it counter-rotates against the heading, starting from
		// the angle the last animation ended at, a whole turn nearer where that is the short way.
		startPosition += Math.round((-f - startPosition) / 360f) * 360;
		RotateAnimation ra = new RotateAnimation(startPosition, -f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(200);
		// Keeps the image at the end angle after the animation finishes, so it does not snap back
		// to 0.
		ra.setFillAfter(true);
		iv.startAnimation(ra);
		startPosition = -f;
		tv.setText(getNowText(f));
	}
}
