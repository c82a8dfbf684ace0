/*
 * Checks the rules that the user-facing jobs depend on, with the same AppHost steps: open the main
 * screen, flip switches, run the requested services, then read the overlay, preferences and
 * notification. The overlay alpha uses the level capped at 85, so 95 and 100 both give 85×255/100
 * = 216, while the saved level and both bars keep the raw value. Brightness is (20−level)/20
 * floored at 0.01. Colour codes map by spinner position to black, brown, yellow, red and green,
 * and any other code reads as black.
 */
package quavero.screenbrihtness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.CompoundButton;
import android.widget.Spinner;
import com.google.android.gms.ads.InterstitialAd;
import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest extends AppHost {

	@Test
	public void brightnessFallsWithTheLevelFlooredAtOneHundredth() {
		prefs().edit().putInt("saved_alpha_pref_key", 10).commit();
		openMain().findViewById(R.id.toggleButton1).performClick();
		hostServices();
		// Level 10 gives (20−10)/20 = 0.5.
		assertEquals(0.5f, brightness(), 0.001f);
		slide(MainActivity.seekBar, 20);
		assertEquals(0.01f, brightness(), 0.001f);
		slide(Layout_service.seekBar, 15);
		// Level 15 set from the floating bar gives 0.25, so both bars drive brightness alike.
		assertEquals(0.25f, brightness(), 0.001f);
		slide(Layout_service.seekBar, 95);
		// Level 95 stays at the 0.01 floor.
		assertEquals(0.01f, brightness(), 0.001f);
	}

	@Test
	public void alphaIsCappedAt85WhileTheLevelIsNot() {
		openMain().findViewById(R.id.toggleButton1).performClick();
		hostServices();
		// With no saved level the overlay starts at alpha 63, which fits a level of 25 (25×255/100
		// = 63.75, truncated).
		assertEquals(63, overlayAlpha());
		slide(MainActivity.seekBar, 95);
		assertEquals(216, overlayAlpha());
		slide(Layout_service.seekBar, 100);
		// Level 100 keeps alpha 216 but is saved as 100.
		assertEquals(216, overlayAlpha());
		assertEquals(100, prefs().getInt("saved_alpha_pref_key", 0));
	}

	@Test
	public void floatingBarOpensAtTheSavedLevelAboveTheCap() {
		prefs().edit().putInt("saved_alpha_pref_key", 95).commit();
		openMain().findViewById(R.id.toggleButton1).performClick();
		hostServices();
		// The bar shows 95 even though the overlay uses the capped 85.
		assertEquals(95, Layout_service.seekBar.getProgress());
		assertEquals(216, overlayAlpha());
	}

	@Test
	public void eachColourCodeIsSavedAndReadBack() {
		String[] codes = { "black", "brown", "y", "r", "g" };
		int[] colours = { Color.rgb(0, 0, 0), Color.rgb(177, 69, 0), Color.rgb(255, 255, 0), Color.rgb(255, 0, 0), Color.rgb(0, 255, 0) };
		// Each pass chooses a colour on a fresh screen, checks the saved code and its restore,
		// then turns the filter on and off again so the next pass starts with no service.
		for (int position = 4; position >= 0; position--) {
			Spinner spinner = (Spinner) openMain().findViewById(R.id.spinner1);
			spinner.setSelection(position);
			shows(spinner);
			assertEquals(codes[position], prefs().getString("saved_color_pref_key", null));
			assertEquals(position, ((Spinner) openMain().findViewById(R.id.spinner1)).getSelectedItemPosition());
			// service_compoundButton is static and points at the switch of the latest screen, the
			// one opened on the line above.
			MainActivity.service_compoundButton.performClick();
			hostServices();
			// Setting the alpha bits compares only the RGB, since the alpha depends on the level.
			assertEquals(colours[position], overlayColor() | 0xFF000000);
			slide(MainActivity.seekBar, 50);
			// At level 50 the alpha byte is 127; brown, for example, becomes 0x7FB14500.
			assertEquals(colours[position] & 0x00FFFFFF | 127 << 24, overlayColor());
			MainActivity.service_compoundButton.performClick();
			hostServices();
		}
	}

	@Test
	public void unknownColourCodeGivesDefaultAndBlack() {
		prefs().edit().putString("saved_color_pref_key", "purple").commit();
		MainActivity activity = openMain();
		assertEquals(0, ((Spinner) activity.findViewById(R.id.spinner1)).getSelectedItemPosition());
		// The spinner's first layout saved its own choice over the unknown code.
		prefs().edit().putString("saved_color_pref_key", "purple").commit();
		// Starting the filter now makes the service read "purple" and fall back to black at the
		// default alpha 63.
		activity.findViewById(R.id.toggleButton1).performClick();
		hostServices();
		assertEquals(Color.argb(63, 0, 0, 0), overlayColor());
	}

	@Test
	public void sideAccessDefaultsToOnAndOffRemovesBothControls() throws Exception {
		openMain();
		tapNote(R.id.textView1);
		hostBroadcasts();
		// peek leaves the start queued for hostServices; the extra shows side access is on when
		// its preference was never set.
		assertTrue(shadowOf(app).peekNextStartedService().getBooleanExtra("side", false));
		Layout_service running = hostServices();
		assertTrue(shows(running.closed_image_button));
		running.closed_image_button.performClick();
		assertTrue(shows(running.expandedLinearLayout));

		((CompoundButton) MainActivity.service_compoundButton.getRootView().findViewById(R.id.toggleButton3)).performClick();
		// Side access off, reached through the latest screen's root view, must remove both the
		// floating button and the expanded bar while the filter stays.
		hostServices();
		assertFalse(shows(running.closed_image_button));
		assertFalse(shows(running.expandedLinearLayout));
		assertTrue(shows(running.filter_Layout));
	}

	@Test
	public void serviceStartAndStopPostTheMatchingNoteWhileItIsOn() {
		MainActivity activity = openMain();
		activity.findViewById(R.id.toggleButton1).performClick();
		hostServices();
		assertEquals(R.layout.service_is_running_note, note().contentView.getLayoutId());
		activity.findViewById(R.id.toggleButton1).performClick();
		hostServices();
		assertEquals(R.layout.service_not_runing, note().contentView.getLayoutId());

		// With the note turned off, starting the filter posts nothing.
		activity.findViewById(R.id.toggleButton2).performClick();
		activity.findViewById(R.id.toggleButton1).performClick();
		hostServices();
		assertNull(note());
	}

	@Test
	public void interstitialShowsOncePerScreen() {
		MainActivity activity = openMain();
		CompoundButton filterSwitch = (CompoundButton) activity.findViewById(R.id.toggleButton1);
		filterSwitch.performClick();
		hostServices();
		assertTrue(activity.is_interstitial_displayed);
		final int[] shown = { 0 };
		// A counting subclass replaces the ad and loadAd marks it loaded, so only the
		// once-per-screen flag can stop a second show.
		activity.mInterstitialAd = new InterstitialAd(activity) {
			@Override
			public void show() {
				shown[0]++;
			}
		};
		activity.mInterstitialAd.loadAd(null);
		filterSwitch.performClick();
		filterSwitch.performClick();
		hostServices();
		assertEquals(0, shown[0]);
	}
}
