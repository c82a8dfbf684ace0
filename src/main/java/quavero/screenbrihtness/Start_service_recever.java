/*
 * Receives the notification's start broadcast and starts Layout_service with the same boolean
 * "side" extra MainActivity sends, read from the default preferences.
 */
package quavero.screenbrihtness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Start_service_recever extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context ,Layout_service.class ) ;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The default true matches MainActivity's switch default.
		boolean is_side_rapide_access_enabled = sharedPreferences.getBoolean(context.getResources().getString(R.string.is_side_rapide_access_enabled_pref_key), true);
		serviceIntent.putExtra("side", is_side_rapide_access_enabled);
		context.startService(serviceIntent) ;
	}

}
