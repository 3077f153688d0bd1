// Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK (play-services-ads,
// published only on Google's own repository, and without this API since v20). No ad is requested.
package com.google.android.gms.ads;

/**
 * An ad request; the stand-in fetches nothing, so the test devices named to its builder are not kept.
 */
public class AdRequest {

	/** Names the emulator as a test device. */
	public static final String DEVICE_ID_EMULATOR = "emulator";

	/**
	 * Builds an AdRequest.
	 */
	public static final class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
