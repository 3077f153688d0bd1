/*
 * Feeds ad callbacks back into the owning AdManager: a successful load sets state 2, a failure
 * returns it to 0 so a retry is possible, and leaving the app marks the ad seen.
 */
package com.elvato.game.stockmarket.widgets;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class InterstitialListener extends AdListener {
    
    final AdManager owner;
    
    InterstitialListener(AdManager ctx) {
        super();
        
        owner = ctx;
    }

    @Override
    public void onAdLeftApplication() {
        Log.e("InterstitialAdManager", "Ad Clicked");
        
        owner.markAdSeen();
    }

    @Override
    public void onAdFailedToLoad(int error) {
        Log.e("InterstitialAdManager", "Ad Failed to Load:  " + error);
        
        owner.state = 0;
    }

    @Override
    public void onAdLoaded() {
        Log.e("InterstitialAdManager", "Ad Loaded");
        owner.state = 2;
    }

}
