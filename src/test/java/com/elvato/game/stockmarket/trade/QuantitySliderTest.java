/*
 * Builds a QuantitySlider on a panel with fixed bounds, moves it with simulated touches and reads
 * back its value and the strings drawDontent paints. Each test binds a range, a price in cents, a
 * market and a mode, drags the button by a pixel offset and checks the quantity and the cost line.
 * The fixed qualifiers pin the screen size and density, so pixel steps come out the same on every
 * run.
 */
package com.elvato.game.stockmarket.trade;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.view.DefaultElementView;
import com.elvato.game.stockmarket.view.ElementView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The quantity slider of the buy and sell panels: dragging its button picks the quantity, and it
 * shows the quantity and its cost (half of it for a margin buy). Laid out over the game board's
 * panel (800 x 384 at the top of 48), with the handle size the board's cards use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
public class QuantitySliderTest
{
    private static final MarketCode HUGEMART = new MarketCode(MarketType.LARGE_CAP_STOCK_MARKET, (byte) 0);

    private final ElementView host = new DefaultElementView(RuntimeEnvironment.getApplication(), null);
    /**
     * The parent is an empty anonymous subclass of Widget whose bounds are set in slider().
     */
    private final Widget panel = new Widget(host, null)
    {
    };

    @Test
    public void dragPicksTheQuantityWithinItsRangeAndShowsItsCost()
    {
        // The price 2025 is in cents and is painted as $20.25, one share's cost at the starting
        // value 1.
        QuantitySlider slider = slider(1, 16, 2025L, HUGEMART, SliderMode.BUY_MULTIPLE);
        assertEquals(1, slider.getValue());
        assertEquals("[1, $20.25]", texts(slider).toString());

        // Each step up adds one; the cost line follows.
        int step = (slider.getBottomBound() - slider.getTopBound()) / 15;
        // Values 1 to 16 leave 15 gaps on the track, so a step is the track height / 15. Dragging
        // 5.5 steps lands between marks, on index 5, which is value 6, and 6 x $20.25 = $121.50.
        drag(slider, 5 * step + step / 2);
        assertEquals(6, slider.getValue());
        assertEquals("[6, $121.50]", texts(slider).toString());

        // Past either end the value stops at the range's ends.
        drag(slider, 1000);
        assertEquals(16, slider.getValue());
        // 16 x $20.25 = $324.00.
        assertEquals("[16, $324.00]", texts(slider).toString());
        drag(slider, -1000);
        // A drag far below the track stops at the minimum, 1.
        assertEquals(1, slider.getValue());
    }

    @Test
    public void aLongRangeReachesItsTopAndAMarginBuyShowsHalfTheCost()
    {
        // More values than pixel steps: each step covers several shares.
        QuantitySlider slider = slider(1, 966, 1035L, HUGEMART.toMargin(), SliderMode.BUY_SINGLE);
        // A drag of 1000 px passes the top of any track, so the value must come out exactly at the
        // maximum even though each pixel step covers several shares.
        drag(slider, 1000);
        assertEquals(966, slider.getValue());
        // 966 x $10.35 = $9,998.10, of which the player pays half.
        assertEquals("[966, $4,999.05]", texts(slider).toString());
    }

    @Test
    public void sellSliderKeepsItsButtonOnTheLeftAndASingleShareCannotBeDragged()
    {
        QuantitySlider slider = slider(1, 7, 0L, HUGEMART, SliderMode.SELL_TRANSFER);
        // In sell mode the button starts at the slider's left edge.
        assertEquals(slider.getLeft(), slider.getButtonRect().left);
        drag(slider, 1000);
        // With price 0 only the quantity is painted.
        assertEquals(7, slider.getValue());
        // No price: only the quantity is shown.
        assertEquals("[7]", texts(slider).toString());

        slider = slider(1, 1, 0L, HUGEMART, SliderMode.SELL_TRANSFER);
        Rect button = slider.getButtonRect();
        // A range of a single value makes the button refuse a press, so no drag can start.
        assertFalse(slider.hitTest(button.centerX(), button.centerY()));
        assertEquals(1, slider.getValue());
    }

    private QuantitySlider slider(int min, int max, long price, MarketCode market, SliderMode mode)
    {
        // Bitmaps 5, 21, 22 and 33 are loaded into the host's cache before the slider is built.
        for (int i : new int[] { 5, 21, 22, 33 })
        {
            host.getBitmapCache().loadBitmap(i, host.getResources());
        }
        // The panel's bounds are 800 x 384 at a top of 48 (432 - 48).
        panel.setBounds(0, 48, 800, 432);
        QuantitySlider slider = new QuantitySlider(host, panel, 106);
        // The last flag is true only for BUY_MULTIPLE.
        slider.bind(min, max, price, market, mode, null, mode == SliderMode.BUY_MULTIPLE);
        return slider;
    }

    /** Presses the slider's button, moves it up by dy pixels and lets go. */
    private static void drag(QuantitySlider slider, int dy)
    {
        Rect button = slider.getButtonRect();
        // The press must land on the button, or the move and release below would not drag it.
        assertTrue(slider.hitTest(button.centerX(), button.centerY()));
        // Screen y grows downward, so subtracting dy moves the button up, toward larger values.
        slider.onTouchMove(button.centerX(), button.centerY() - dy);
        // The release comes at the same point as the last move.
        slider.onTouchUp(button.centerX(), button.centerY() - dy);
    }

    /** The text the slider paints. */
    private static List<String> texts(QuantitySlider slider)
    {
        final List<String> texts = new ArrayList<>();
        Bitmap bitmap = Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing into a real bitmap the slider's size, the Canvas subclass records each drawText
        // string in paint order and still draws it.
        slider.drawContent(new Canvas(bitmap)
        {
            @Override
            public void drawText(String text, float x, float y, Paint paint)
            {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        return texts;
    }
}
