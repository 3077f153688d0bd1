/*
 * Tracks an interstitial ad's state as 0 (idle or failed), 1 (loading) or 2 (loaded), with
 * InterstitialListener updating it from ad callbacks. load builds the ad once and requests it,
 * show displays it only when loaded, and markAdSeen records a click by creating an empty private
 * file.
 */
package com.elvato.game.stockmarket.widgets;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AdManager {
    
    private Context context;
    
    private InterstitialAd interstitial;

    /**
     * Package-private so InterstitialListener can set 0 or 2; load sets 1.
     */
    int state;

    public AdManager(Context ctx) {
        
        this.context = ctx;
        
        state = 0;
    }

    final void markAdSeen() {
        
        if (context != null) {
            
            String filename = "bandb.acm";
            FileOutputStream fos;
            try {
                // MODE_PRIVATE opening creates or truncates the file, so only its presence carries
                // meaning.
                fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                fos.close();
                
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        }
    }

    public int getState() {
        return state;
    }

    public void load() {
        
        if (context != null) {
            
            state = 1;
            
            // The ad and its listener are built once and reused by later load calls.
            if (interstitial == null) {
                
                interstitial = new InterstitialAd(context);
                interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
                
                interstitial.setAdListener(new InterstitialListener(this));
            }
            
            AdRequest request = new AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .addTestDevice("YOUR_TEST_DEVICE_ID")
            .build();
            
            interstitial.loadAd(request);
        }
    }

    public void show() {
        
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
        
    }

}
