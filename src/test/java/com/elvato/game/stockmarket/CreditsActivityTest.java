/*
 * Renders CreditsActivity on a landscape hdpi screen (533 x 320 dp at 1.5x, about 800 x 480 px).
 * It samples the centre and a corner to show the background image covers the whole screen.
 */
package com.elvato.game.stockmarket;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
public class CreditsActivityTest
{
    @Test
    public void drawsTheCreditsBackgroundOverTheScreen()
    {
        CreditsActivity activity = Robolectric.buildActivity(CreditsActivity.class).setup().get();
        Bitmap shot = Screen.shot(Screen.content(activity));

        // bckgnd_credits is a solid 0x1B3A5C placeholder; the view's own background is black.
        assertEquals(0xFF1B3A5C, shot.getPixel(400, 240));
        assertEquals(0xFF1B3A5C, shot.getPixel(5, 5));
    }
}
