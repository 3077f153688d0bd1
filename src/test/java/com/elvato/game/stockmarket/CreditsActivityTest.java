package com.elvato.game.stockmarket;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class CreditsActivityTest
{
    @Test
    public void drawsTheCreditsBackgroundOverTheScreen()
    {
        CreditsActivity activity = Robolectric.buildActivity(CreditsActivity.class).setup().get();
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 480);

        Bitmap shot = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));

        // bckgnd_credits is a solid 0x1B3A5C placeholder; the view's own background is black.
        assertEquals(0xFF1B3A5C, shot.getPixel(400, 240));
        assertEquals(0xFF1B3A5C, shot.getPixel(5, 5));
    }
}
