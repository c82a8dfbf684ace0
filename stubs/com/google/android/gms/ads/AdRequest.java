// Stand-in for the ad SDK, which is not served here and whose ad service is not rebuilt: a request
// carries nothing, as there is no ad network to send it to.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
