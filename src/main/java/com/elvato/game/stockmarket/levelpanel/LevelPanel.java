/*
 * Builds the level screen. It loads a bold font plus six cash icons and a disabled icon,
 * downsampled by device memory, and hands the bitmaps to CashView and LevelGrid, which draw over a
 * RecordsView background. setBounds places the children at fixed fractions of the content area,
 * and setLevel feeds level data to the grid and the cash panel. Touches go to whichever child
 * hitTest picked; a LevelSelection from touch-up makes the cash panel fade to the chosen level,
 * and a LevelKey goes to the listener. release frees the children before recycling the bitmaps
 * they share.
 */
package com.elvato.game.stockmarket.levelpanel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.Log;

import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.GameEventListener;
import com.elvato.game.stockmarket.R;
import com.elvato.game.stockmarket.records.Trade;
import com.elvato.game.stockmarket.engine.ActionQueue;
import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class LevelPanel extends Widget {
    /**
     * Left, top, right, bottom as fractions of content width and height. RecordsView reads the
     * same arrays to draw frames around these areas.
     */
    static final float[] cashBounds = {0.10573f, 0.15833f, 0.89427f, 0.56852f};
    static final float[] levelBounds = {0.071875f, 0.639815f, 0.928125f, 0.893519f};
    static final int[] recordsGradientColors = {0xF3606060, 0xF3202020};

    private static final int[] cashIconIds = {
            R.drawable.icon_cash_1,
            R.drawable.icon_cash_2,
            R.drawable.icon_cash_3,
            R.drawable.icon_cash_4,
            R.drawable.icon_cash_5,
            R.drawable.icon_cash_6,
    };

    private RecordsView recordsView;
    private CashView cashView;
    private LevelGrid chartView;
    private GameEventListener listener;
    /**
     * Child that took the last touch-down; move and up events go to it until onTouchUp clears it.
     */
    private Widget activeChild = null;
    private Trade levelInfo;
    private ActionQueue levelStats;
    private Bitmap[] cashBitmaps;
    private Bitmap disabledBitmap;
    /**
     * RecordsView reads font and levelLabel to draw the levels label.
     */
    Typeface font;
    String levelLabel = "Levels:";

    public LevelPanel(ElementView host, Widget parent, GameEventListener listener) {
        super(host, parent);

        this.listener = listener;

        // Font resource...
        font = Typeface.createFromAsset(host.getContext().getAssets(), "OpenSans-Bold.ttf");

        // Image/Bitmap resources, downsampled on low-memory devices...
        BitmapFactory.Options loadOptions = new BitmapFactory.Options();
        // inSampleSize 2 decodes at half width and height (a quarter of the pixels) and 4 at a
        // quarter, so a 256 px icon becomes 128 px between 32 and 64 MB.
        if (DeviceInfo.memoryClassMb >= 64) {
            loadOptions.inSampleSize = 1;
        }
        else if (DeviceInfo.memoryClassMb >= 32) {
            loadOptions.inSampleSize = 2;
        }
        else {
            loadOptions.inSampleSize = 4;
        }

        cashBitmaps = new Bitmap[6];
        // The count 6 matches cashIconIds. These bitmaps stay owned here and are recycled in
        // release, though CashView and LevelGrid draw them.
        for (int i = 0; i < 6; i++) {
            cashBitmaps[i] = BitmapFactory.decodeResource(getHost().getResources(), cashIconIds[i], loadOptions);
        }
        disabledBitmap = BitmapFactory.decodeResource(getHost().getResources(), R.drawable.icon_cash_disabled, loadOptions);

        this.recordsView = new RecordsView(this, host, this);
        this.cashView = new CashView(cashBitmaps, disabledBitmap, host, this);
        this.chartView = new LevelGrid(cashBitmaps, disabledBitmap, host, this);
    }

    private void showReward(LevelSelection selection) {
        if (selection != null) {
            // levelInfo must already be set by setLevel, since getPriceCents is read from it.
            // update fades the panel out before the new level appears.
            cashView.update(selection.getLevelIndex(), selection.getStock(), levelInfo.getPriceCents());
            chartView.setSelectedIndex(selection.getLevelIndex());
        }
    }

    private void forwardEvent(LevelKey key) {
        if (key != null && listener != null) {
            listener.onMessage(key);
        }
    }

    // From Widget...
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        recordsView.setBounds(getLeft(), getTop(), getRight(), getBottom());

        // Same factors as drawPanelFrame, so CashView's corners and stroke match the frame
        // RecordsView draws; 1080 px tall gives a stroke of about 4 px.
        float radiusY = 0.0148148f * getContentHeight();
        float widthY = 0.003704f * getContentHeight();
        cashView.setCornerRadius(radiusY);
        cashView.setStrokeWidth(widthY);

        // With content 1920 by 1080 at left and top 0, cashLeft is (int)(1920 * 0.10573) = 203 and
        // cashTop is (int)(1080 * 0.15833) = 170.
        int cashLeft = getLeft() + (int)(getContentWidth() * cashBounds[0]);
        int cashTop = getTop() + (int)(getContentHeight() * cashBounds[1]);
        int cashRight = getLeft() + (int)(getContentWidth() * cashBounds[2]);
        int cashBottom = getTop() + (int)(getContentHeight() * cashBounds[3]);
        cashView.setBounds(cashLeft,  cashTop, cashRight, cashBottom);

        int levelLeft = getLeft() + (int)(getContentWidth() * levelBounds[0]);
        int levelTop = getTop() + (int)(getContentHeight() * levelBounds[1]);
        int levelRight = getLeft() + (int)(getContentWidth() * levelBounds[2]);
        int levelBottom = getTop() + (int)(getContentHeight() * levelBounds[3]);
        chartView.setBounds(levelLeft, levelTop, levelRight, levelBottom);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(getBounds());

        // Draw order sets stacking, so each later child paints over the earlier ones.
        chartView.draw(canvas);
        recordsView.draw(canvas);
        cashView.draw(canvas);

        canvas.restore();
    }

    //-----------------------------------------------------------------------

    public void setLevel(Trade activeLevel, ActionQueue levelStats) {
        this.levelInfo = activeLevel;
        this.levelStats = levelStats;

        if (this.levelInfo != null && this.levelStats != null) {
            Log.e("Bulls and Bears", "Level Information (" + (int) activeLevel.getMarket() + " total):");

            chartView.setData(this.levelInfo, this.levelStats);

            // getPriceCents is the current level, 0-based as GameThread saves it; after the last
            // level it is one past the table, which selects the last level.
            int activeIndex = activeLevel.getPriceCents();
            if (activeIndex < 0) activeIndex = 0;
            if (activeIndex >= LevelTable.levelConfigs.length) activeIndex = LevelTable.levelConfigs.length - 1;
            chartView.setSelectedIndex(activeIndex);


            // Unlike showReward, this binds directly and starts a fade-in with no fade-out first.
            // findByIndex gets the clamped index, while the coin count is the raw getPriceCents.
            cashView.bindLevel(activeIndex, levelStats.findByIndex(activeIndex), levelInfo.getPriceCents());
        }
    }

    // From Widget...
    @Override
    public boolean hitTest(int x, int y) {
        boolean result = true;

        // The grid is tested first, so it wins where the two overlap. A miss returns false and
        // leaves activeChild unchanged.
        if (chartView.hitTest(x, y)) {
            activeChild = chartView;
        }
        else if (cashView.hitTest(x, y)) {
            activeChild = cashView;
        }
        else {
            result = false;
        }
        return result;
    }

    // From Widget...
    @Override
    public void release() {
        // Children are released and dropped before the shared bitmaps are recycled. draw, hitTest
        // and setBounds use the children, so they must not run after this.
        if (recordsView != null) recordsView.release();
        if (cashView != null) cashView.release();
        if (chartView != null) chartView.release();

        recordsView = null;
        cashView = null;
        chartView = null;

        super.release();

        if (cashBitmaps != null) {
            for (int i = 0; i < cashBitmaps.length; i++) {
                if (cashBitmaps[i] != null) cashBitmaps[i].recycle();
                cashBitmaps[i] = null;
            }
            cashBitmaps = null;
        }
        if (disabledBitmap != null) disabledBitmap.recycle();
        disabledBitmap = null;
    }

    @Override
    public void onTouchMove(int x, int y) {
        if (activeChild != null) {
            activeChild.onTouchMove(x, y);
        }
    }

    @Override
    public Object onTouchUp(int x, int y) {
        Object result = null;
        Object child = null;

        if (activeChild != null) {
            child = activeChild.onTouchUp(x, y);
        }

        // Cleared before the result is handled, so every gesture needs a fresh hitTest.
        activeChild = null;

        // Handle result...
        if (child != null) {
            // Selections and keys are consumed here and null is returned; any other object goes up
            // to the caller.
            if (child instanceof LevelSelection) {
                showReward((LevelSelection)child);
            }
            else if (child instanceof LevelKey) {
                forwardEvent((LevelKey)child);
            }
            else {
                result = child;
            }
        }
        return result;
    }
}
