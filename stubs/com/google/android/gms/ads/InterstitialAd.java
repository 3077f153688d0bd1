// Stand-in for com.google.android.gms.ads.InterstitialAd of the Google Mobile Ads SDK
// (play-services-ads, published only on Google's own repository, and without this class since
// v20). A load request answers loaded (or, only after a test's setNoFillForTest, "no fill"),
// show() shows nothing, and the ad is never clicked by itself: only a test's own call
// (clickShownAdForTest) clicks the ad last shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Full-screen ad stand-in; no ad is fetched or displayed.
 */
public class InterstitialAd {

	/** The ad last shown and not yet clicked. */
	private static InterstitialAd shownAd;

	/** Set only by a test: loads answer that no ad is available. */
	private static boolean noFill = false;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener listener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** Answers loaded (or no fill, error code 3), later on the main thread as the SDK does. */
	public void loadAd(AdRequest request) {
		// The ad unit ID is never checked, unlike the SDK, which throws IllegalStateException when
		// loadAd is called before setAdUnitId.
		final boolean fill = !noFill;
		handler.post(new Runnable() {
			public void run() {
				loaded = fill;
				if (listener != null && fill) {
					listener.onAdLoaded();
				} else if (listener != null) {
					listener.onAdFailedToLoad(3);
				}
			}
		});
	}

	/** For tests only: true makes later loads answer "no fill", false loaded. */
	public static void setNoFillForTest(boolean isNoFill) {
		noFill = isNoFill;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Shows nothing; the ad counts as shown, so a test may click it. */
	public void show() {
		// No callback runs here, unlike the SDK, which calls onAdOpened on show and onAdClosed on
		// dismissal.
		if (loaded) {
			shownAd = this;
		}
	}

	/**
	 * For tests only: clicks the ad last shown, once, through its listener's click path. Returns
	 * false when no shown ad waits for a click.
	 */
	public static boolean clickShownAdForTest() {
		InterstitialAd ad = shownAd;
		shownAd = null;
		if (ad == null || ad.listener == null) {
			return false;
		}
		ad.listener.onAdLeftApplication();
		return true;
	}
}
