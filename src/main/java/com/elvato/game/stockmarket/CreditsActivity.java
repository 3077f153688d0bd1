/*
 * Full-screen credits screen: onCreate decodes the background at a sample size chosen from
 * DeviceInfo.memoryClassMb, then hosts a CreditsScaleView as the root of an ElementView, and
 * onDestroy recycles the bitmap and disposes the view. Events from the view are ignored.
 */
package com.elvato.game.stockmarket;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.WindowManager;

import com.elvato.game.stockmarket.view.ElementView;

public class CreditsActivity extends Activity implements GameEventListener
{
    Rect                    screenRect;
    Bitmap                  background;
    private ElementView     view;

    
    public CreditsActivity()
    {
        super();
        screenRect = new Rect();
    }


    public void onMessage(Object message)
    {
        // Nothing to do here...
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This hides the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Load images: downsample them on devices with less memory
        BitmapFactory.Options opts = new BitmapFactory.Options();

        // An inSampleSize of n keeps every nth pixel in each dimension, e.g. a 48 MB memory class
        // gives 2 and a quarter of the pixels, while below 32 MB gives 4 and a sixteenth.
        if (DeviceInfo.memoryClassMb >= 64)
        {
            opts.inSampleSize = 1;
        }
        else if (DeviceInfo.memoryClassMb >= 32)
        {
            opts.inSampleSize = 2;
        }
        else
        {
            opts.inSampleSize = 4;
        }

        background = BitmapFactory.decodeResource(getResources(), R.drawable.bckgnd_credits, opts);

        // Now create the view where the background and credits entries will be rendered
        view = new ElementView(this, this, null);
        CreditsScaleView scaleView = new CreditsScaleView(this, view, null);
        view.setRoot(scaleView, false);
        setContentView(view);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // recycle() frees the pixel memory now instead of waiting for garbage collection.
        if (background != null)
        {
            background.recycle();
        }

        if (view != null)
        {
            view.dispose();
        }

        background = null;
        view = null;
    }
}
