/*
 * Drives the app through AppHost the way a user would, one test per task. Each test opens the main
 * screen, then clicks its switches, spinner or bars, or taps the notification. It then calls
 * hostServices or hostBroadcasts so that the services and receivers the app asked for actually
 * run, and only then checks the overlay, preferences and notification through the statics of
 * MainActivity and Layout_service, which AppHost clears after each test. The expected numbers fit
 * an overlay alpha of level×255/100 truncated and a brightness of (20−level)/20 floored at 0.01,
 * so level 10 gives alpha 25 and brightness 0.5.
 */
package quavero.screenbrihtness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.ShareActionProvider;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import com.google.android.gms.ads.AdView;
import java.lang.reflect.Method;
import org.junit.Test;

/** One test for each thing a user does with the app. */
public class JobsTest extends AppHost {

	@Test
	public void mainScreenOpensWithItsControlsAndTheSavedLevel() {
		// Level 40 is saved before the screen opens, so the bar's progress can only have come from
		// the preference.
		prefs().edit().putInt("saved_alpha_pref_key", 40).commit();
		MainActivity activity = openMain();
		assertTrue(activity.getSupportActionBar().isShowing());
		assertNotNull(activity.mShareActionProvider);
		for (int id : new int[] { R.id.toggleButton1, R.id.toggleButton2, R.id.toggleButton3 }) {
			assertTrue(activity.findViewById(id) instanceof CompoundButton);
		}
		assertTrue(activity.findViewById(R.id.spinner1) instanceof Spinner);
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		assertEquals(40, ((SeekBar) activity.findViewById(R.id.seekBar1)).getProgress());
	}

	@Test
	public void filterSwitchStartsAndStopsTheOverlay() {
		// Level 10 and code "r" give alpha 25 (10×255/100 = 25.5, truncated) on pure red, and
		// brightness (20−10)/20 = 0.5.
		prefs().edit().putInt("saved_alpha_pref_key", 10).putString("saved_color_pref_key", "r").commit();
		MainActivity activity = openMain();
		activity.findViewById(R.id.toggleButton1).performClick();
		// The click only asks for the start; nothing runs until hostServices replays it and
		// returns the created service.
		Layout_service running = hostServices();
		assertTrue(Layout_service.is_service_runing);
		assertTrue(shows(running.filter_Layout));
		assertEquals(Color.argb(25, 255, 0, 0), overlayColor());
		assertEquals(0.5f, brightness(), 0.001f);
		assertTrue(shows(running.closed_image_button));

		// The second click asks for a stop, which hostServices turns into destroy; destroying must
		// detach the floating button and null the shared filter layout.
		activity.findViewById(R.id.toggleButton1).performClick();
		hostServices();
		assertFalse(Layout_service.is_service_runing);
		assertFalse(shows(running.closed_image_button));
		assertNull(Layout_service.filter_Layout);
	}

	@Test
	public void mainBarSetsTheLevel() {
		MainActivity activity = openMain();
		activity.findViewById(R.id.toggleButton1).performClick();
		hostServices();
		// Level 50 gives alpha 127 and a brightness below zero that is floored at 0.01, and the
		// floating bar must follow the main bar.
		slide(MainActivity.seekBar, 50);
		assertEquals(50, prefs().getInt("saved_alpha_pref_key", 0));
		assertEquals(127, overlayAlpha());
		assertEquals(0.01f, brightness(), 0.001f);
		assertEquals(50, Layout_service.seekBar.getProgress());
	}

	@Test
	public void spinnerChoosesTheColour() {
		MainActivity activity = openMain();
		activity.findViewById(R.id.toggleButton1).performClick();
		hostServices();
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner1);
		spinner.setSelection(2);
		// shows() is called only to idle the main looper, which delivers the selection to the
		// listener; position 2 is code "y", yellow at the default alpha 63.
		shows(spinner);
		assertEquals("y", prefs().getString("saved_color_pref_key", null));
		assertEquals(Color.argb(63, 255, 255, 0), overlayColor());
		// A fresh main screen must restore position 2 from the saved code.
		assertEquals(2, ((AdapterView<?>) openMain().findViewById(R.id.spinner1)).getSelectedItemPosition());
	}

	@Test
	public void notificationSwitchPostsAndCancelsTheNote() {
		MainActivity activity = openMain();
		CompoundButton noteSwitch = (CompoundButton) activity.findViewById(R.id.toggleButton2);
		// The notification switch starts on, so the first click turns it off, cancels the note and
		// saves false.
		noteSwitch.performClick();
		assertNull(note());
		assertFalse(prefs().getBoolean("is_show_note_enabled_pref_key", true));
		// Turning it back on with the filter off posts the ongoing not-running note.
		noteSwitch.performClick();
		assertEquals(R.layout.service_not_runing, note().contentView.getLayoutId());
		assertTrue((note().flags & android.app.Notification.FLAG_ONGOING_EVENT) != 0);

		activity.findViewById(R.id.toggleButton1).performClick();
		hostServices();
		assertEquals(R.layout.service_is_running_note, note().contentView.getLayoutId());
		// Clicking the applied view fires its pending intent, which the shadow records as a
		// started main screen.
		tapNote(R.id.imageButton1);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notificationButtonsStartAndStopTheService() throws Exception {
		MainActivity activity = openMain();
		CompoundButton filterSwitch = (CompoundButton) activity.findViewById(R.id.toggleButton1);
		// The note's text view sends a broadcast rather than a start, so the receiver must run
		// before hostServices sees the start; the open screen's switch must follow.
		tapNote(R.id.textView1);
		hostBroadcasts();
		hostServices();
		assertTrue(Layout_service.is_service_runing);
		assertTrue(filterSwitch.isChecked());

		// The same view now stops the service and unchecks the switch.
		tapNote(R.id.textView1);
		hostBroadcasts();
		hostServices();
		assertFalse(Layout_service.is_service_runing);
		assertFalse(filterSwitch.isChecked());
	}

	@Test
	public void sideAccessSwitchShowsAndHidesTheButtonAtOnce() {
		MainActivity activity = openMain();
		activity.findViewById(R.id.toggleButton1).performClick();
		Layout_service running = hostServices();
		CompoundButton sideSwitch = (CompoundButton) activity.findViewById(R.id.toggleButton3);
		// Turning side access off reaches the running service through another start and removes
		// the floating button at once.
		sideSwitch.performClick();
		hostServices();
		assertFalse(prefs().getBoolean("is_side_rapide_access_enabled_pref_key", true));
		assertFalse(shows(running.closed_image_button));
		// The system restarts a killed sticky service with no intent; the saved setting holds.
		running.onStartCommand(null, 0, 2);
		assertFalse(shows(running.closed_image_button));
		sideSwitch.performClick();
		hostServices();
		assertTrue(shows(running.closed_image_button));
	}

	@Test
	public void floatingButtonOpensTheBarWhereItWasDragged() {
		openMain().findViewById(R.id.toggleButton1).performClick();
		Layout_service running = hostServices();
		// The drags move the button by 180−300 = −120, then by 150−100 = +50, so it rests at y =
		// −70, where the expanded bar must open.
		drag(running.closed_image_button, 300, 180);
		drag(running.closed_image_button, 100, 150);
		running.closed_image_button.performClick();
		assertFalse(shows(running.closed_image_button));
		assertTrue(shows(running.expandedLinearLayout));
		assertEquals(-70, ((WindowManager.LayoutParams) running.expandedLinearLayout.getLayoutParams()).y);

		// The bar's own button collapses it back to the floating button.
		running.expanded_layoutImageButton.performClick();
		assertTrue(shows(running.closed_image_button));
		assertFalse(shows(running.expandedLinearLayout));
	}

	@Test
	public void floatingBarSetsTheLevel() {
		// Saving 30 first shows that the floating bar opens at the saved level.
		prefs().edit().putInt("saved_alpha_pref_key", 30).commit();
		openMain().findViewById(R.id.toggleButton1).performClick();
		hostServices();
		assertEquals(30, Layout_service.seekBar.getProgress());
		// Moving the floating bar to 10 saves the level, sets alpha 25 and brightness 0.5, and
		// moves the main bar too.
		slide(Layout_service.seekBar, 10);
		assertEquals(10, prefs().getInt("saved_alpha_pref_key", 0));
		assertEquals(25, overlayAlpha());
		assertEquals(0.5f, brightness(), 0.001f);
		assertEquals(10, MainActivity.seekBar.getProgress());
	}

	@Test
	public void shareItemSharesTheStoreLink() throws Exception {
		openMain();
		// The share intent is read back from the ActivityChooserModel for the default history
		// file, which ShareActionProvider feeds with the intent it is given.
		Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
		Method get = model.getMethod("get", Context.class, String.class);
		Method getIntent = model.getMethod("getIntent");
		get.setAccessible(true);
		getIntent.setAccessible(true);
		Intent share = (Intent) getIntent.invoke(get.invoke(null, app, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(app.getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=quavero.screenbrihtness",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void adsLoadAndTheInterstitialShowsWhenTheFilterGoesOn() {
		MainActivity activity = openMain();
		// A background on the banner shows that loadAd ran, since AdView sets one when loading.
		assertNotNull(activity.findViewById(R.id.adView).getBackground());
		activity.findViewById(R.id.toggleButton1).performClick();
		assertTrue(activity.is_interstitial_displayed);
		// show() clears the loaded flag, so a loaded ad after the interstitial means another load
		// followed the close.
		assertTrue(activity.mInterstitialAd.isLoaded());
	}
}
