/*
 * Receives the notification's stop broadcast and stops Layout_service; the incoming intent is not
 * read.
 */
package quavero.screenbrihtness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Stop_service_recever extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context ,Layout_service.class ) ;
		context.stopService(serviceIntent) ;
	}

}
