/*
 * Animates a level's cash info panel. update stores new level data and starts a fade-out: the
 * image slides left out of the clip while five groups of elements fade in a staggered order. When
 * every track has ended, the stored data is bound and the same tracks run forward again to fade
 * and slide back in. State lives in a FadeState, a frame position and a FrameCounter that counts
 * the tracks still running on each tick. isValid advances one tick per call and returns true while
 * a fade is running; fadeIn or fadeOut called mid-fade mirrors the frame so the motion turns
 * around where it is.
 */
package com.elvato.game.stockmarket.levelpanel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.elvato.cache.CacheScheduler;
import com.elvato.cache.Validatable;
import com.elvato.game.stockmarket.records.Quote;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class CashView extends LevelInfoPanel implements Validatable {
    private FadeState state = FadeState.INVISIBLE;
    private int alpha0 = 0;
    private int alpha1 = 0;
    private int alpha2 = 0;
    private int alpha3 = 0;
    private int alpha4 = 0;
    /**
     * Tick position within the current fade, counted from 0. After a fade completes it ends at one
     * past totalFrames.
     */
    private int frame;
    /**
     * Shared with the track helpers, which each add one while their track is unfinished.
     */
    private FrameCounter counter = new FrameCounter(this);
    private Rect drawRect = new Rect();
    // Config...
    private int slideDuration = (int)(CacheScheduler.getTicksPerSecond() * 0.25f + 0.5f);
    /**
     * Every timing is seconds times ticks per second, rounded to the nearest tick by the +0.5f. At
     * 60 ticks per second, slideDuration is 15 ticks and each element duration is 8.
     */
    private int slideInStart = (int)(CacheScheduler.getTicksPerSecond() * 0f + 0.5f);
    private int slideOutStart = (int)(CacheScheduler.getTicksPerSecond() * 0.125f + 0.5f);
    /**
     * For every track, inStart + outStart + duration equals 0.375 s. Element out-starts therefore
     * run in the reverse order of the in-starts, and mirroring frame as totalFrames - frame gives
     * the same alpha and offset in seconds.
     */
    private int duration0 = (int)(CacheScheduler.getTicksPerSecond() * 0.125f + 0.5f);
    private int inStart0 = (int)(CacheScheduler.getTicksPerSecond() * 0f + 0.5f);
    private int outStart0 = (int)(CacheScheduler.getTicksPerSecond() * 0.25f + 0.5f);
    private int duration1 = (int)(CacheScheduler.getTicksPerSecond() * 0.125f + 0.5f);
    private int inStart1 = (int)(CacheScheduler.getTicksPerSecond() * 0.0625f + 0.5f);
    private int outStart1 = (int)(CacheScheduler.getTicksPerSecond() * 0.1875f + 0.5f);
    private int duration2 = (int)(CacheScheduler.getTicksPerSecond() * 0.125f + 0.5f);
    private int inStart2 = (int)(CacheScheduler.getTicksPerSecond() * 0.125f + 0.5f);
    private int outStart2 = (int)(CacheScheduler.getTicksPerSecond() * 0.125f + 0.5f);
    private int duration3 = (int)(CacheScheduler.getTicksPerSecond() * 0.125f + 0.5f);
    private int inStart3 = (int)(CacheScheduler.getTicksPerSecond() * 0.1875f + 0.5f);
    private int outStart3 = (int)(CacheScheduler.getTicksPerSecond() * 0.0625f + 0.5f);
    private int duration4 = (int)(CacheScheduler.getTicksPerSecond() * 0.125f + 0.5f);
    private int inStart4 = (int)(CacheScheduler.getTicksPerSecond() * 0.25f + 0.5f);
    private int outStart4 = (int)(CacheScheduler.getTicksPerSecond() * 0f + 0.5f);

    /**
     * End of the latest track in either direction: the last element's fade-in (0.25 + 0.125 s) and
     * the slide-out (0.125 + 0.25 s); 23 ticks at 60 per second.
     */
    private int totalFrames = (int)(CacheScheduler.getTicksPerSecond() * 0.375f + 0.5f);
    // Pending data...
    private int pendingLevelIndex;
    /**
     * These three values from update wait here until the fade-out finishes and applyPending hands
     * them to bindLevel. A second update before then only overwrites them.
     */
    private Quote levelData;
    private int pendingCoinCount;

    public CashView(Bitmap[] bitmapArray, Bitmap bmpDisabled, ElementView host, Widget parent) {
            super(bitmapArray, bmpDisabled, host, parent);
    }

    // From Validatable...
    @Override
    public boolean isValid() {
        boolean canDraw = false;

        // Only a running fade advances; at rest nothing changes and false is returned.
        if (state != FadeState.VISIBLE && state != FadeState.INVISIBLE) {
            // Rebuilt on every tick, so zero after the six helpers below means all tracks are
            // done.
            counter.frames = 0;

            if (state == FadeState.FADING_IN) {
                // Slide in...
                slideIn();

                alpha0 = fadeInAlpha(inStart0, duration0);
                alpha1 = fadeInAlpha(inStart1, duration1);
                alpha2 = fadeInAlpha(inStart2, duration2);
                alpha3 = fadeInAlpha(inStart3, duration3);
                alpha4 = fadeInAlpha(inStart4, duration4);

                // frame advances after the values are computed, so a fade started from frame 0
                // draws frame 0 first.
                frame++;
                if (counter.frames <= 0) {
                    state = FadeState.VISIBLE;
                }
            }
            else {
                // Slide out...
                slideOut();

                alpha0 = fadeOutAlpha(outStart0, duration0);
                alpha1 = fadeOutAlpha(outStart1, duration1);
                alpha2 = fadeOutAlpha(outStart2, duration2);
                alpha3 = fadeOutAlpha(outStart3, duration3);
                alpha4 = fadeOutAlpha(outStart4, duration4);

                frame++;
                if (counter.frames <= 0) {
                    state = FadeState.INVISIBLE;
                    // bindLevel restarts a fade-in from frame 0, so state is FADING_IN again by
                    // the check below and this tick still returns true.
                    applyPending();
                }
            }
            if (state != FadeState.VISIBLE && state != FadeState.INVISIBLE) {
                canDraw = true;
            }
        }
        return canDraw;
    }

    // local stuff...
    private int fadeInAlpha(int frameStart, int duration) {
        // Returns an ARGB color whose only nonzero byte is alpha, and a frame before the start
        // still counts as unfinished. With start 4, duration 8 and frame 8, it gives round(255 * 4
        // / 8) = 128, i.e. 0x80000000.
        int alpha = 0x00000000;
        if (frame < frameStart) {
            counter.frames++;
            alpha = 0x00000000;
        }
        else if (frame < frameStart + duration) {
            counter.frames++;
            int alphaLevel = (int)(255 * ((float)(frame - frameStart) / duration) + 0.5f);
            alpha = alphaLevel << 24;
        }
        else {
            alpha = 0xFF000000;
        }
        return alpha;
    }
    /**
     * Mirror of fadeInAlpha: with start 4, duration 8 and frame 8, it gives round(255 * (1 - 0.5))
     * = 128, and 0 once the track ends.
     */
    private int fadeOutAlpha(int frameStart, int duration) {
        int alpha = 0xFF000000;
        if (frame < frameStart) {
            counter.frames++;
            alpha = 0xFF000000;
        }
        else if (frame < frameStart + duration) {
            counter.frames++;
            int alphaLevel = (int)(255 * (1 - ((float)(frame - frameStart) / duration)) + 0.5f);
            alpha = alphaLevel << 24;
        }
        else {
            alpha = 0x00000000;
        }
        return alpha;
    }

    // local stuff...
    private void applyPending() {
        bindLevel(pendingLevelIndex, levelData, pendingCoinCount);
    }

    /**
     * The hidden offset is (panel left - image left) - image width, which puts the image's right
     * edge on the panel's left edge, where the clip in draw hides it. The offset then shrinks
     * linearly: at tick 7 of a 15-tick slide, 1 - 7/15 ≈ 0.53 of it remains.
     */
    private void slideIn() {
        if (frame < slideInStart) {
            counter.frames++;
            // Completely to the left of the bounds
            drawRect.set(imageBounds);
            drawRect.offset(getLeft() - imageBounds.left - imageBounds.width(), 0);
        }
        else if (frame < slideInStart + slideDuration) {
            counter.frames++;
            // Slide from left to right...
            int deltaX = (int)((1.0f - (float)(frame - slideInStart) / slideDuration) * ((getLeft() - imageBounds.left) - imageBounds.width()));
            drawRect.set(imageBounds);
            drawRect.offset(deltaX, 0);
        }
        else {
            drawRect.set(imageBounds);
        }
    }
    /**
     * The offset grows from zero to the full hidden offset, then stays there once the slide is
     * over.
     */
    private void slideOut() {
        if (frame < slideOutStart) {
            counter.frames++;
            // Completely in place...
            drawRect.set(imageBounds);
        }
        else if (frame < slideOutStart + slideDuration) {
            counter.frames++;
            // Slide from right to left...
            int deltaX = (int)((float)(frame - slideOutStart) / slideDuration * ((getLeft() - imageBounds.left) - imageBounds.width()));
            drawRect.set(imageBounds);
            drawRect.offset(deltaX, 0);
        }
        else {
            // Completely to the left of the bounds
            drawRect.set(imageBounds);
            drawRect.offset(getLeft() - imageBounds.left - imageBounds.width(), 0);
        }
    }
    // From LevelInfoPanel...
    @Override
    public void bindLevel(int levelIndex, Quote levelData, int coinCount) {
        super.bindLevel(levelIndex, levelData, coinCount);

        // With frame at totalFrames, fadeIn's mirroring starts the fade-in at frame 0. If the
        // panel is already VISIBLE, fadeIn does nothing and the new data shows without animation.
        frame = totalFrames;
        fadeIn();
    }

    // From LevelInfoPanel...
    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Keeps the image invisible while the slide places it left of the panel.
        canvas.clipRect(getBounds());
        number.drawTinted(alpha0, canvas);
        title.draw(canvas);
        if (image != null) {
            canvas.drawBitmap(image, null, drawRect, imagePaint);
        }

        // Name and value in each pair share one alpha so they fade together.
        name.drawTinted(alpha1, canvas);
        extraProfitName.drawTinted(alpha2, canvas);
        extraProfitValue.drawTinted(alpha2, canvas);

        averageReturnName.drawTinted(alpha3, canvas);
        averageReturnValue.drawTinted(alpha3, canvas);

        if (stock != null || currentLevel == levelIndex) {
            button.drawTinted(alpha4, canvas);
        }

        canvas.restore();
    }

    //-----------------------------------------------------------------------

    public void update(int levelIndex, Quote levelData, int coinCount) {
        this.pendingLevelIndex = levelIndex;
        this.levelData = levelData;
        this.pendingCoinCount = coinCount;

        // Data is bound only after the fade-out ends, via applyPending in isValid.
        fadeOut();
    }

    public void fadeIn() {
        if (state != FadeState.VISIBLE && state != FadeState.FADING_IN) {
            // Reverse current position...
            frame = totalFrames - frame;
            if (frame < 0) frame = 0;

            state = FadeState.FADING_IN;

            CacheScheduler.getInstance().add(this);
        }
    }

    public void fadeOut() {
        if (state != FadeState.INVISIBLE && state != FadeState.FADING_OUT) {
            // Reverse current position...
            frame = totalFrames - frame;
            if (frame < 0) frame = 0;

            state = FadeState.FADING_OUT;

            CacheScheduler.getInstance().add(this);
        }
    }
}
