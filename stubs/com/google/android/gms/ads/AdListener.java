// Stand-in for com.google.android.gms.ads.AdListener of the Google Mobile Ads SDK (play-services-ads,
// published only on Google's own repository). Only the callbacks the game overrides are here.
package com.google.android.gms.ads;

/**
 * Receives the events of an ad; every callback does nothing unless overridden.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	/** The user clicked the ad and left the app for the advertiser's page. */
	public void onAdLeftApplication() {
	}
}
