/*
 * Runs a screen-dimming overlay as a background service. onCreate places a full-screen,
 * untouchable tinted layer over everything, with its window brightness and tint alpha taken from a
 * saved level, and builds a small floating button that a tap swaps for a panel holding a seek bar.
 * Moving that seek bar recomputes the layer's brightness and alpha, saves the level and mirrors it
 * into MainActivity's seek bar. onStartCommand shows or hides the floating button, and onDestroy
 * removes every view and swaps the ongoing notification for an inactive one. The static fields are
 * set in onCreate and nulled in onDestroy, so they hold values only while the service runs.
 */
package quavero.screenbrihtness;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

public class Layout_service extends Service {

SharedPreferences sharedPreferences;
static WindowManager windowManager;
/**
 * Params of the filter layer; the seek bar listener changes screenBrightness on this same object
 * and then reapplies it with updateViewLayout.
 */
static WindowManager.LayoutParams light_filter_layout_params;
static LinearLayout filter_Layout;
ImageButton expanded_layoutImageButton;
/**
 * Shared by the collapsed button and the expanded panel, so both appear at the same place and a
 * vertical drag offset carries over to whichever is shown.
 */
WindowManager.LayoutParams params;
ImageButton closed_image_button;
LinearLayout expandedLinearLayout;
/**
 * Current ARGB of the filter; the seek bar listener reads the RGB back from it to keep the chosen
 * hue when only the alpha changes.
 */
static int filter_color;
static SeekBar seekBar ;
/**
 * Set true in onCreate and false in onDestroy.
 */
static boolean is_service_runing = false;
	
	
	@Override
	public IBinder onBind(Intent intent) {
	
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		is_service_runing = true;
	windowManager  = (WindowManager)getSystemService(Service.WINDOW_SERVICE);
	LayoutInflater inflater= (LayoutInflater) getSystemService( Service.LAYOUT_INFLATER_SERVICE );
	
	// Not focusable and not touchable, so touches and key input go to whatever lies beneath;
	// FLAG_SHOW_WHEN_LOCKED keeps the layer over the lock screen too.
	light_filter_layout_params = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
			PixelFormat.TRANSLUCENT);

	filter_Layout = new LinearLayout(this);


	sharedPreferences = PreferenceManager
			.getDefaultSharedPreferences(getApplicationContext());

	int saved_alpha = sharedPreferences.getInt(
			getResources().getString(R.string.saved_alpha_pref_key), 25);
	
	// Brightness drops 0.05 per level: level 10 gives 0.5, while any level of 20 or more would
	// reach zero or below and is held at 0.01.
	float brightness = 1.0f - (saved_alpha/20.0f);
	if (brightness < 0.01) {
		brightness = 0.01f;
	}
	light_filter_layout_params.screenBrightness = brightness;
	
	
	// The cap comes after the brightness step, so it limits only the tint alpha.
	if (saved_alpha > 85) {
		saved_alpha = 85;
	}

	// Turns a 0–100 level into a 0–255 alpha with integer division: 25 gives 63, and the capped 85
	// gives 216.
	int calculated_alpha = saved_alpha * 255 / 100;

	String saved_colorString = sharedPreferences.getString(
			getResources().getString(R.string.saved_color_pref_key),
			"black");

	// Any unrecognised string, including the default "black", falls through to a black tint.
	if (saved_colorString.equals("brown")) {

		filter_color = Color.argb(calculated_alpha, 177, 69, 0);
	} else if (saved_colorString.equals("r")) {

		filter_color = Color.argb(calculated_alpha, 255, 0, 0);
	} else if (saved_colorString.equals("g")) {

		filter_color = Color.argb(calculated_alpha, 0, 255, 0);
	} else if (saved_colorString.equals("y")) {

		filter_color = Color.argb(calculated_alpha, 255, 255, 0);
	} else {
		filter_color = Color.argb(calculated_alpha, 0, 0, 0);
	}

	filter_Layout.setBackgroundColor(filter_color);

	
	windowManager.addView(filter_Layout, light_filter_layout_params);
	
	// Inflated with no parent because it becomes its own top-level window.
	expandedLinearLayout =  (LinearLayout) inflater.inflate(R.layout.expanded_seek_bar_layout, null);
	seekBar = (SeekBar) expandedLinearLayout.findViewById(R.id.seekBar1);
	// Runs before the change listener is attached, so loading the saved level triggers nothing.
	adjust_seek_bar_progress();
	expanded_layoutImageButton =  (ImageButton) expandedLinearLayout.findViewById(R.id.imageButton1);
	
	closed_image_button = (ImageButton) inflater.inflate(R.layout.image_button, null);
	 // Only FLAG_NOT_FOCUSABLE is set here, so unlike the filter layer this window still receives
	 // touches.
	 params = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.TYPE_PHONE,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			PixelFormat.TRANSPARENT);

	params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
	
	closed_image_button.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Swaps the collapsed button for the panel; if either call throws, the exception is
			// dropped and the views stay as far as the swap got.
			try {
				windowManager.removeView(closed_image_button);	
				windowManager.addView(expandedLinearLayout,params);
				
			} catch (Exception e) {
				
			}
			
		}
	});
	
	expanded_layoutImageButton.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				windowManager.removeView(expandedLinearLayout);
				windowManager.addView(closed_image_button,params);	
			} catch (Exception e) {
				
			}
			
		}
	});
	
	
	
	seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
				
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	
		// Programmatic changes such as adjust_seek_bar_progress report fromUser as false and are
		// ignored.
		if (fromUser) {
			
			// Same brightness formula and 0.01 floor as in onCreate.
			float brightness = 1.0f - ((float)progress/20);
			if (brightness < 0.01) {
				brightness = 0.01f;
			}
			light_filter_layout_params.screenBrightness = brightness;
			
			try {
				
				windowManager.updateViewLayout(filter_Layout,
						light_filter_layout_params);
			} catch (Exception e) {

			}
			
			// commit writes synchronously, so a later onCreate reads this level.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(getResources().getString(
							R.string.saved_alpha_pref_key), progress);
			editor.commit();

			
			if (MainActivity.seekBar != null) {
				try {
					MainActivity.seekBar.setProgress(progress);
				} catch (Exception e) {
				}
			}
			
			// Capped only after saving, so the stored level can exceed 85 while the tint alpha
			// stays at most 216.
			if (progress > 85) {
				progress = 85;
			}
			int calculated_alpha = progress * 255 / 100;
			// Keeps the current RGB and replaces only the alpha; storing the result back in
			// filter_color preserves the hue for the next change.
			int layout_new_color = Color.argb(calculated_alpha,
					Color.red(filter_color), Color.green(filter_color),
					Color.blue(filter_color));
			filter_Layout.setBackgroundColor(layout_new_color);
			filter_color = layout_new_color;
		}
			
		}
	});
	
	closed_image_button.setOnTouchListener(new OnTouchListener() {
		// Start of the current drag, kept per listener between ACTION_DOWN and ACTION_MOVE events.
		int intial_botton_y;
		
		float  initial_touch_y;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				initial_touch_y=event.getRawY();
				
				intial_botton_y = params.y;
				break;
			case MotionEvent.ACTION_MOVE:
				
				// The window follows the finger's vertical travel: a press at raw y 500 with
				// params.y at 0, then a move to 620, sets params.y to 120.
				params.y = intial_botton_y + (int) (event.getRawY() - initial_touch_y);
				windowManager.updateViewLayout(v, params);

				break;

			default:
				break;
			}
			// Returning false lets the button's own touch handling continue, so its click listener
			// can still fire.
			return false;
		}
	});
	
	// show note
	boolean display_note = sharedPreferences.getBoolean(getResources().getString(R.string.is_show_note_enabled_pref_key), true);
		if (display_note) {

		// Posted under id 0, the same id onDestroy uses, so the inactive note replaces this one.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
		notificationBuilder.setSmallIcon(getnotification_icon());
		notificationBuilder.setWhen(System.currentTimeMillis());
		notificationBuilder.setAutoCancel(false);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
		notificationBuilder.setContentText(getResources().getString(R.string.active));
		
		Intent intent = new Intent(this, MainActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 100, intent,
		    PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(pendingIntent);
		
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
			R.layout.service_is_running_note);
		
		// Request codes 100, 1 and 2 differ, so the activity, stop and start pending intents are
		// kept apart despite FLAG_UPDATE_CURRENT.
		Intent stop_serviceIntent = new Intent(this ,Stop_service_recever.class);
		PendingIntent stop_service_pendingIntent = PendingIntent.getBroadcast(this, 1,stop_serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.textView1, stop_service_pendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.imageButton1, pendingIntent);
			notificationBuilder.setContent(remoteViews);
			NotificationManager notificationManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
			notificationManager.notify(0,notificationBuilder.build());

		}
		
		// Keeps MainActivity's toggle in step with the running service; failures are ignored.
		if (MainActivity.service_compoundButton != null) {
			try {
				if (!MainActivity.service_compoundButton.isChecked()) {
					MainActivity.service_compoundButton.setChecked(true);
				}
			} catch (Exception e) {
				
			}
		}	
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A missing "side" extra counts as true, so the collapsed button is shown. addView fails
		// if the view is already attached, and that failure is swallowed. A sticky restart brings
		// no intent, so the saved setting stands in for it.
		boolean side = intent != null ? intent.getBooleanExtra("side",true) : sharedPreferences.getBoolean(getResources().getString(R.string.is_side_rapide_access_enabled_pref_key), true);
		if (side) {
			
			try {
				windowManager.addView(closed_image_button, params);	
				
			} catch (Exception e) {
			}
			
			}else {
				try {
					
				windowManager.removeView(closed_image_button);
				} catch (Exception e) {
					
				}
				
				try {
					
					windowManager.removeView(expandedLinearLayout);
				} catch (Exception e) {
					
				}
				
						
			}
		 
		// START_STICKY asks the system to recreate the service after it is killed, which is why a
		// null intent must be handled above.
		return START_STICKY;
	}
	
	
	
	private void adjust_seek_bar_progress(){
		int saved_progeress = sharedPreferences.getInt(getResources().getString(R.string.saved_alpha_pref_key), 25);
		
		seekBar.setProgress(saved_progeress);
		
	}
	
	
	@Override
	public void onDestroy() {
		is_service_runing = false;
		
		
		// Each removal has its own try, so a view that is not attached does not prevent the others
		// from being removed.
		try {
		windowManager.removeView(closed_image_button);
		} catch (Exception e) {
			
		}
		try {
		windowManager.removeView(filter_Layout);
		} catch (Exception e) {
			
		}
		try {
			
		windowManager.removeView(expandedLinearLayout);
		} catch (Exception e) {
			
		}
		// The statics are cleared only after their views are removed from the window manager.
		windowManager=null;
		light_filter_layout_params = null;
		filter_Layout = null;
		seekBar = null;
		if (MainActivity.service_compoundButton != null) {
			try {
				if (MainActivity.service_compoundButton.isChecked()) {
					MainActivity.service_compoundButton.setChecked(false);		
				}
			} catch (Exception e) {
				
			}
		}
		
		// show note
		boolean display_note = sharedPreferences.getBoolean(getResources().getString(R.string.is_show_note_enabled_pref_key), true);
		
		// The replacement note stays ongoing but reads inactive, and its text now sends a
		// broadcast to Start_service_recever instead of stopping.
		if (display_note) {
			
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
		notificationBuilder.setSmallIcon(getnotification_icon());
		notificationBuilder.setWhen(System.currentTimeMillis());
		notificationBuilder.setAutoCancel(false);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
		Intent intent = new Intent(this, MainActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 100, intent,
		    PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(pendingIntent);
		notificationBuilder.setContentText(getResources().getString(R.string.inactive));
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.service_not_runing);
		
		Intent start_serviceIntent = new Intent(this ,Start_service_recever.class);
		PendingIntent start_service_pendingIntent = PendingIntent.getBroadcast(this, 2,start_serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.textView1, start_service_pendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.imageButton1, pendingIntent);
			notificationBuilder.setContent(remoteViews);
			NotificationManager notificationManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
			notificationManager.notify(0,notificationBuilder.build());	
		}
		
		super.onDestroy();
	}
	
	private int getnotification_icon() {
		// From Lollipop on, ic_stat_name is used as the small icon; older versions get
		// ic_launcher.
		boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.ic_stat_name : R.drawable.ic_launcher;
	}
	
}
