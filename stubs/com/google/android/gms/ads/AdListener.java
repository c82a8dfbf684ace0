// Stand-in for the ad SDK, which is not served here and whose ad service is not rebuilt: the
// listener an interstitial tells when it is closed.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
