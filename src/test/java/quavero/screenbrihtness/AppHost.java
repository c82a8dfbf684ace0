package quavero.screenbrihtness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays Android's part for the tests: it opens the screens, runs the services and receivers that
 * the app starts or broadcasts to, and acts as the user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	final Application app = RuntimeEnvironment.getApplication();
	ServiceController<Layout_service> service;

	@After
	public void clearStatics() {
		MainActivity.seekBar = null;
		MainActivity.service_compoundButton = null;
		Layout_service.is_service_runing = false;
		Layout_service.windowManager = null;
		Layout_service.light_filter_layout_params = null;
		Layout_service.filter_Layout = null;
		Layout_service.seekBar = null;
		Layout_service.filter_color = 0;
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	MainActivity openMain() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Runs each service start and stop that the app has asked for since the last call. */
	Layout_service hostServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			assertEquals(Layout_service.class.getName(), intent.getComponent().getClassName());
			if (service == null) {
				service = Robolectric.buildService(Layout_service.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 1);
		}
		if (shadowOf(app).getNextStoppedService() != null && service != null) {
			service.destroy();
			service = null;
		}
		ShadowLooper.idleMainLooper();
		return service == null ? null : service.get();
	}

	/** Delivers the broadcasts sent so far to the receivers they name. */
	void hostBroadcasts() throws Exception {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance()).onReceive(app, intent);
		}
		shadowOf(app).clearBroadcastIntents();
	}

	Notification note() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	/** Taps a view of notification 0 as the status bar shows it. */
	void tapNote(int id) {
		note().contentView.apply(app, new FrameLayout(app)).findViewById(id).performClick();
	}

	/** Moves a bar to the level with the arrow keys, as a user does. */
	static void slide(SeekBar bar, int level) {
		while (bar.getProgress() != level) {
			int key = bar.getProgress() < level ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
			bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
	}

	/** Drags a view up or down with a finger, then lifts it off the view. */
	static void drag(View view, float fromY, float toY) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 10, toY, 0));
	}

	static int overlayColor() {
		return ((ColorDrawable) Layout_service.filter_Layout.getBackground()).getColor();
	}

	static int overlayAlpha() {
		return Color.alpha(overlayColor());
	}

	static float brightness() {
		return Layout_service.light_filter_layout_params.screenBrightness;
	}

	static boolean shows(View view) {
		ShadowLooper.idleMainLooper();
		return view.isAttachedToWindow();
	}
}
