/*
 * Hosts the settings screen for an overlay view run by Layout_service. A switch starts or stops
 * that service, a seek bar sets the overlay's strength, and a spinner picks its tint. Two more
 * switches control a side-access flag and an ongoing notification. Every setting is written to the
 * default SharedPreferences and, when Layout_service's views exist, pushed straight into its
 * static fields so the change shows at once. The notification sends broadcasts to
 * Start_service_recever or Stop_service_recever, and an interstitial ad may be shown after the
 * service is switched on.
 */
package quavero.screenbrihtness;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends ActionBarActivity {

	// switch_button
	static CompoundButton service_compoundButton;
	/**
	 * Static, so they outlive the instance: both are set in onCreate and cleared in onDestroy, so
	 * a null value means there are no live activity views.
	 */
	static SeekBar seekBar;
	SharedPreferences sharedPreferences;

	// Share
	ShareActionProvider mShareActionProvider;

	// Ad
	InterstitialAd mInterstitialAd;
	/**
	 * Limits the interstitial to one showing per activity instance; a recreated activity starts
	 * again at false.
	 */
	boolean is_interstitial_displayed = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		{
			// The banner loads once per onCreate. The interstitial is requested up front and again
			// after each close, so displayInterstitial may find a loaded ad when the switch turns
			// on.
			AdView mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);

			// Create the InterstitialAd and set the adUnitId.
			mInterstitialAd = new InterstitialAd(this);

			mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					requestNewInterstitial();
				}
			});
			requestNewInterstitial();

		}
		// Preferences are fetched before any listener is attached, because every listener below
		// reads or writes them.
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// **************** switch button *****************

		service_compoundButton = (CompoundButton) findViewById(R.id.toggleButton1);
		// The initial state mirrors Layout_service's running flag and is set before the listener
		// is attached, so restoring it neither starts nor stops the service.
		service_compoundButton.setChecked(Layout_service.is_service_runing);
		service_compoundButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							Intent intent = new Intent(MainActivity.this,
									Layout_service.class);
							// The default true matches the side switch's default, so the service
							// gets the same value the switch shows.
							boolean is_side_rapide_access_enabled = sharedPreferences
									.getBoolean(
											MainActivity.this
													.getResources()
													.getString(
															R.string.is_side_rapide_access_enabled_pref_key),
											true);
							intent.putExtra("side",
									is_side_rapide_access_enabled);
							startService(intent);
							// Runs only on switching on; displayInterstitial itself skips when no
							// ad is loaded or one was already shown.
							displayInterstitial();
						} else {
							Intent intent = new Intent(MainActivity.this,
									Layout_service.class);
							stopService(intent);
						}
					}
				});

		CompoundButton display_side_acess_compoundButton = (CompoundButton) findViewById(R.id.toggleButton3);
		display_side_acess_compoundButton
				.setChecked(sharedPreferences.getBoolean(
						getResources().getString(
								R.string.is_side_rapide_access_enabled_pref_key),
						true));
		display_side_acess_compoundButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Editor editor = sharedPreferences.edit();
						editor.putBoolean(
								getResources()
										.getString(
												R.string.is_side_rapide_access_enabled_pref_key),
								isChecked);
						editor.commit();

						// Calling startService on a running service delivers this new intent to
						// it, so the new side value reaches it without a restart. When the service
						// is stopped, only the preference changes, and the next start reads it.
						if (Layout_service.is_service_runing) {
							Intent intent = new Intent(MainActivity.this,
									Layout_service.class);
							intent.putExtra("side", isChecked);
							startService(intent);
						}
					}
				});

		// **************** seekbar *****************

		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// A programmatic setProgress, as in onResume, arrives with fromUser false and is
				// ignored, so restoring the saved value does not rewrite preferences or the
				// overlay.
				if (fromUser)
					try {
						if (Layout_service.light_filter_layout_params != null) {
							// Maps progress to window brightness: progress 10 gives 1 - 0.5 = 0.5.
							// From progress 20 upward the result is zero or below, so it is
							// clamped to 0.01 to keep it above zero.
							float brightness = 1f - (progress / 20f);
							if (brightness < 0.01) {
								brightness = 0.01f;
							}
							Layout_service.light_filter_layout_params.screenBrightness = brightness;
							// Failures from updateViewLayout are swallowed so the preference and
							// colour updates below still run.
							try {
								Layout_service.windowManager.updateViewLayout(
										Layout_service.filter_Layout,
										Layout_service.light_filter_layout_params);

							} catch (Exception e) {

							}
						}
						// The raw progress is saved before the clamp further down, so the
						// preference and Layout_service.seekBar can hold values above 85.
						Editor editor = sharedPreferences.edit();
						editor.putInt(
								MainActivity.this.getResources().getString(
										R.string.saved_alpha_pref_key),
								progress);
						editor.commit();
						if (Layout_service.seekBar != null)
							try {
								Layout_service.seekBar.setProgress(progress);
							} catch (Exception e) {

							}

						if (Layout_service.filter_Layout != null) {
							int calculated_alpha;
							// Caps opacity: progress 50 gives 50*255/100 = 127, and anything above
							// 85 is treated as 85, giving 216 of 255. Only the local copy changes.
							if (progress > 85) {
								progress = 85;
							}
							calculated_alpha = (progress * 255) / 100;
							// Keeps the current RGB of Layout_service.filter_color, replaces only
							// its alpha, and stores the result back so filter_color matches what
							// is drawn.
							int layout_new_color = Color.argb(calculated_alpha,
									Color.red(Layout_service.filter_color),
									Color.green(Layout_service.filter_color),
									Color.blue(Layout_service.filter_color));
							Layout_service.filter_Layout
									.setBackgroundColor(layout_new_color);
							Layout_service.filter_color = layout_new_color;
						}
					} catch (Exception e) {

					}

			}
		});

		// ***********notification********************
		CompoundButton display_noteCompoundButton = (CompoundButton) findViewById(R.id.toggleButton2);
		// Defaults to true, so on first run the notification is posted below.
		boolean display_note = sharedPreferences.getBoolean(getResources()
				.getString(R.string.is_show_note_enabled_pref_key), true);
		display_noteCompoundButton.setChecked(display_note);
		display_noteCompoundButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Editor editor = sharedPreferences.edit();
						editor.putBoolean(
								getResources().getString(
										R.string.is_show_note_enabled_pref_key),
								isChecked);
						editor.commit();

						if (isChecked)
							display_note();
						else {
							// Uses id 0, the same id display_note posts with, so this removes that
							// notification.
							NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager.cancel(0);
						}

					}
				});
		if (display_note)
			display_note();

		// ***********spinner********************
		Spinner spinner = (Spinner) findViewById(R.id.spinner1);

		// This order fixes the positions the setSelection chain relies on: 0 default, 1 brown, 2
		// yellow, 3 red, 4 green.
		String[] strings = {
				getResources().getString(R.string.defaultt),
				getResources().getString(R.string.brown),
				getResources().getString(R.string.yellow),
				getResources().getString(R.string.red),
				getResources().getString(R.string.green) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner, strings);
		spinner.setAdapter(adapter);
		// Saved colours are short codes (brown, y, r, g, black), not display text; black and any
		// unknown value fall to position 0.
		String saved_colorString = sharedPreferences.getString(
				getResources().getString(R.string.saved_color_pref_key),
				"black");
		if (saved_colorString.equals("brown"))
			spinner.setSelection(1);
		else if (saved_colorString.equals("r"))
			spinner.setSelection(3);
		else if (saved_colorString.equals("g"))
			spinner.setSelection(4);
		else if (saved_colorString.equals("y"))
			spinner.setSelection(2);
		else
			spinner.setSelection(0);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				Editor editor = sharedPreferences.edit();
				int filter_color;

				// Reuses the saved strength with the same 85 cap and alpha formula as the seek
				// bar; with the default 25 the alpha is 25*255/100 = 63.
				int saved_alpha = sharedPreferences.getInt(getResources()
						.getString(R.string.saved_alpha_pref_key), 25);
				if (saved_alpha > 85)
					saved_alpha = 85;
				int calculated_alpha = (saved_alpha * 255) / 100;
				// The chosen item is matched by display text against the same resources that
				// filled the adapter, and its short code is saved.
				String string = (String) parent.getItemAtPosition(position);
				if (string.equals(getResources().getString(R.string.brown))) {
					editor.putString(
							getResources().getString(
									R.string.saved_color_pref_key), "brown");
					filter_color = Color.argb(calculated_alpha, 177, 69, 0);
				} else if (string.equals(getResources().getString(
						R.string.yellow))) {
					editor.putString(
							getResources().getString(
									R.string.saved_color_pref_key), "y");
					filter_color = Color.argb(calculated_alpha, 255, 255, 0);
				} else if (string.equals(getResources().getString(R.string.red))) {
					editor.putString(
							getResources().getString(
									R.string.saved_color_pref_key), "r");
					filter_color = Color.argb(calculated_alpha, 255, 0, 0);
				} else if (string.equals(getResources().getString(
						R.string.green))) {
					editor.putString(
							getResources().getString(
									R.string.saved_color_pref_key), "g");
					filter_color = Color.argb(calculated_alpha, 0, 255, 0);
				} else {
					editor.putString(
							getResources().getString(
									R.string.saved_color_pref_key), "black");
					filter_color = Color.argb(calculated_alpha, 0, 0, 0);
				}
				editor.commit();
				// The tint is stored in Layout_service.filter_color even while the view is null.
				if (Layout_service.filter_Layout != null)
					Layout_service.filter_Layout
							.setBackgroundColor(filter_color);
				Layout_service.filter_color = filter_color;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	protected void onResume() {
		super.onResume();
		// Resets the seek bar from the saved strength, default 25, each time the screen returns.
		int saved_alpha = sharedPreferences.getInt(
				getResources().getString(R.string.saved_alpha_pref_key), 25);
		seekBar.setProgress(saved_alpha);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem shareItem = menu.findItem(R.id.action_share);
		mShareActionProvider = (ShareActionProvider) MenuItemCompat
				.getActionProvider(shareItem);
		// The share intent carries only text and is set each time the menu is created.
		mShareActionProvider.setShareIntent(getshare_intent());
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Drops the static view references so they do not keep the destroyed activity's views
		// reachable.
		seekBar = null;
		service_compoundButton = null;
		super.onDestroy();
	}

	private int getnotification_icon() {
		// Lollipop and later get the status-bar icon drawable; older releases get the launcher
		// icon.
		final boolean whiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
		return whiteIcon ? R.drawable.ic_stat_name : R.drawable.ic_launcher;
	}

	/**
	 * Posts the ongoing notification under id 0, so each call replaces the previous one. Its
	 * layout and start or stop broadcast are chosen from Layout_service.is_service_runing at the
	 * moment of the call.
	 */
	private void display_note() {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				getApplicationContext());
		notificationBuilder.setSmallIcon(getnotification_icon());
		notificationBuilder.setWhen(System.currentTimeMillis());
		// Ongoing and not auto-cancelled, so it stays until it is cancelled with id 0.
		notificationBuilder.setAutoCancel(false);
		notificationBuilder.setOngoing(true);

		notificationBuilder.setContentTitle(getResources().getString(
				R.string.app_name));

		Intent mainIntent = new Intent(MainActivity.this, MainActivity.class);
		// Request code 100 keeps this PendingIntent apart from the broadcast ones (1 and 2);
		// FLAG_UPDATE_CURRENT refreshes any existing one in place.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				MainActivity.this, 100, mainIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(pendingIntent);
		if (Layout_service.is_service_runing) {

			notificationBuilder.setContentText(getResources().getString(
					R.string.active));

			RemoteViews remoteViews = new RemoteViews(getPackageName(),
					R.layout.service_is_running_note);

			Intent stop_serviceIntent = new Intent(MainActivity.this,
					Stop_service_recever.class);
			PendingIntent stop_service_pendingIntent = PendingIntent
					.getBroadcast(MainActivity.this, 1, stop_serviceIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			// In the running layout, textView1 sends the stop broadcast and imageButton1 opens
			// this activity.
			remoteViews.setOnClickPendingIntent(R.id.textView1,
					stop_service_pendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.imageButton1,
					pendingIntent);

			notificationBuilder.setContent(remoteViews);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(0, notificationBuilder.build());
		} else {
			notificationBuilder.setContentText(getResources().getString(
					R.string.inactive));

			RemoteViews remoteViews = new RemoteViews(getPackageName(),
					R.layout.service_not_runing);

			Intent start_serviceIntent = new Intent(MainActivity.this,
					Start_service_recever.class);
			PendingIntent start_service_pendingIntent = PendingIntent
					.getBroadcast(MainActivity.this, 2, start_serviceIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			// Uses the same view ids as the running layout, but here textView1 sends the start
			// broadcast.
			remoteViews.setOnClickPendingIntent(R.id.textView1,
					start_service_pendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.imageButton1,
					pendingIntent);
			notificationBuilder.setContent(remoteViews);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(0, notificationBuilder.build());
		}
	}

	/**
	 * Builds a plain-text share message: the app name, a space, then the store listing address
	 * made from the package name.
	 */
	private Intent getshare_intent() {

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		String shareString = new StringBuilder(getResources().getString(
				R.string.app_name))
				.append(" ")
				.append("https://play.google.com/store/apps/details?id=")
				.append(getPackageName()).toString();

		intent.putExtra(Intent.EXTRA_TEXT, shareString);
		intent.setType("text/plain");
		return intent;
	}

	/**
	 * Called at creation and after every close, so a fresh interstitial is requested each time the
	 * previous one is dismissed.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();

		mInterstitialAd.loadAd(adRequest);
	}

	private void displayInterstitial() {
		// Shows only when an ad has finished loading and none was shown by this instance;
		// otherwise nothing happens and nothing is queued.
		if (mInterstitialAd.isLoaded() && !is_interstitial_displayed) {
			mInterstitialAd.show();
			is_interstitial_displayed = true;
		}
	}

}
