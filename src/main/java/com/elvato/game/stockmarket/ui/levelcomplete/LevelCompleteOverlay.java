/*
 * Paints the end-of-level screen onto a canvas each time drawContent runs, drawing back to front:
 * a full-canvas background image, the level number with its label, a logo, a translucent gradient
 * panel, a right-aligned profit label, then two text buttons with a replay icon. Positions and
 * sizes are fractions of the content width or height, so one layout serves any element size.
 * Bitmaps are decoded from resources on every draw, with a sample size chosen from the device
 * memory class. The value passed to setLevel is only read while drawing.
 */
package com.elvato.game.stockmarket.ui.levelcomplete;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.R;
import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Full-screen end-of-level overlay. Each position array is {x, y} as fractions of
 * getContentWidth()/getContentHeight(), so the layout scales with the element's size.
 */
public class LevelCompleteOverlay extends BitmapElement {
    private static final float [] labelPos = {
        .016145833f, .0472222222f
    };
   
    private static final float [] numberPos = {
        .0375f, .15370370370f
    };
   
    private static final float [] logoPos = {
        .8265625f, .0138888888888888888f
    };
   
    /**
     * Top and bottom panel gradient colours; their alpha is below full, so the background stays
     * partly visible through the panel.
     */
    private static final int [] gradientColors = {
         0xb0404040, 0xf0202020
    };
    
    private static final float [] panelStart = {
         0.1395833f, 0.4472222f
    };
    
    private static final float [] panelEnd = {
         0.8598598f, 0.51574075f
    };
    
    private static final float [] profitPos = {
        0.5f, 0.5759260f
    };
    
    private static final float [] menuButtonPos = {
        0.07604167f, 0.9296296f
    };
    
    private static final float [] replayButtonPos = {
        0.48072916f, 0.9296296f
    };
    
    private static final float [] replayIconPos = {
        0.4114583f, 0.865741f
    };
    
    /**
     * Used as an index into LevelTable.levelConfigs; the digits shown come from that config's
     * number, not from this value.
     */
    private int level = 0;
    private String levelLabel = "Level";
    private String profitLabel = "Extra Profit:  ";
    private String menuText = "Main Menu";
    private String replayText = "Replay";
    
    private Typeface semiboldFont;
    private Typeface boldFont;
    private Typeface extraBoldFont;
    
    public LevelCompleteOverlay(ElementView host, Widget parent) {
        super(host, parent);

        // Fonts are loaded once here from the app assets, and every draw call reuses them.
        semiboldFont = Typeface.createFromAsset(host.getContext().getAssets(),"OpenSans-Semibold.ttf");
        boldFont = Typeface.createFromAsset(host.getContext().getAssets(),"OpenSans-Bold.ttf");
        extraBoldFont= Typeface.createFromAsset(host.getContext().getAssets(),"OpenSans-ExtraBold.ttf");
    }

    private void drawBackground(Canvas canvas) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Picks the decode downscale from the memory class: 64 MB or more decodes at full size,
        // 32–63 MB at half width and height, and less than 32 MB at a quarter. For example, 48 MB
        // gives inSampleSize 2.
        if (DeviceInfo.memoryClassMb >= 64)
            options.inSampleSize = 1;
        else if (DeviceInfo.memoryClassMb >= 32)
            options.inSampleSize = 2;
        else
            options.inSampleSize = 4;
        
        Bitmap backgroundImage = BitmapFactory.decodeResource(
                getHost().getResources(), R.drawable.bckgnd_loading, options);

        if (backgroundImage != null) {
            Paint paint = new Paint();
            paint.setFilterBitmap(true);

            // The destination covers the whole canvas rather than the content area, so the image
            // stretches to fit; the null source rect selects the entire bitmap.
            Rect dstRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(backgroundImage, null, dstRect, paint);
            // The bitmap is decoded fresh on each call, so it is released as soon as it has been
            // drawn.
            backgroundImage.recycle();
        }
    }
    
    private void drawLevelNumber(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(0xcc606060);
        paint.setTypeface(extraBoldFont);
        paint.setAntiAlias(true);
        // Text size is about 16% of content height, so a 1080 px height gives roughly 176 px; the
        // y position is the text baseline.
        paint.setTextSize(getContentHeight() * 0.162962963f);
        float xPos = getContentWidth() * numberPos[0];
        float yPos = getContentHeight() * numberPos[1];
        // An out-of-range level skips only the number, and the label below is still drawn.
        if (level < LevelTable.levelConfigs.length && level >= 0)  { 
            String s = Integer.toString(LevelTable.levelConfigs[level].number);
            canvas.drawText(s, xPos, yPos, paint);
        }
        
        // The same paint is reused for the label, keeping the typeface and antialiasing while
        // changing only the colour and size.
        paint.setColor(0xe6909090);
        paint.setTextSize(getContentHeight() * 0.04197531f);
        xPos = getContentWidth() * labelPos[0];
        yPos = getContentHeight() * labelPos[1];
        canvas.drawText(levelLabel, xPos, yPos, paint);
    }

    private void drawLogo(Canvas canvas) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        if (DeviceInfo.memoryClassMb >= 64)
            options.inSampleSize = 1;
        else if (DeviceInfo.memoryClassMb >= 32)
            options.inSampleSize = 2;
        else
            options.inSampleSize = 4;
        
        Bitmap logoImage = BitmapFactory.decodeResource(
                getHost().getResources(), R.drawable.logo_nobck_nottl, options);

        if (logoImage != null) {
            Paint paint = new Paint();
            paint.setFilterBitmap(true);

            // The logo is a square whose side scales with width, about 302 px on a 1920 px width;
            // offsetTo then moves its top-left corner to logoPos.
            int size=(int)(getContentWidth() * 0.15729166666666666666f);
            Rect dstRect = new Rect(0, 0, size, size);
            dstRect.offsetTo((int)(getContentWidth() * logoPos[0]), (int)(getContentHeight() * logoPos[1]));
            canvas.drawBitmap(logoImage, null, dstRect, paint);
            logoImage.recycle();
        }
    }

    private void drawPanel(Canvas canvas) {
        // The panel corners come from panelStart and panelEnd; on 1920x1080 this gives left 268,
        // top 483, right 1650 and bottom 557.
        Rect destination = new Rect((int)(getContentWidth() * panelStart[0]), (int)(getContentHeight() * panelStart[1]),
                       (int)(getContentWidth() * panelEnd[0]), (int)(getContentHeight() * panelEnd[1]));     
        
        GradientDrawable panelDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        panelDrawable.setDither(true);
        panelDrawable.setBounds(destination);
        // The corner radius is about 1.5% of the height, 16 px at 1080.
        panelDrawable.setCornerRadius(getContentHeight() * 0.014814815f);
        panelDrawable.draw(canvas);
    }
    
    private void drawProfitLabel(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(0xff909090);
        paint.setTypeface(boldFont);
        paint.setAntiAlias(true);
        // With right alignment the text ends at x, so the label finishes at the horizontal centre.
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(getContentHeight() * 0.0432098765432f);
        // This position adds the element's left and top offsets to the content fractions.
        float xPos = getLeft() + getContentWidth() * profitPos[0];
        float yPos = getTop() + getContentHeight() * profitPos[1];
        canvas.drawText(profitLabel, xPos, yPos, paint);
    }
    
    private void drawButtons(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(0xffc0c0c0);
        paint.setTypeface(semiboldFont);
        paint.setAntiAlias(true);
        paint.setTextSize(getContentHeight() * 0.0444444f);
        // Coordinates are truncated to whole pixels. Both button labels share this baseline y.
        float xPos = (int)(getContentWidth() * menuButtonPos[0]);
        float yPos = (int)(getContentHeight() * menuButtonPos[1]);
        canvas.drawText(menuText, xPos, yPos, paint);
        
        xPos = (int)(getContentWidth() * replayButtonPos[0]);
        canvas.drawText(replayText, xPos, yPos, paint);
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (DeviceInfo.memoryClassMb >= 64)
            options.inSampleSize = 1;
        else if (DeviceInfo.memoryClassMb >= 32)
            options.inSampleSize = 2;
        else
            options.inSampleSize = 4;
        
        Bitmap logoImage = BitmapFactory.decodeResource(
                getHost().getResources(), R.drawable.icon_replay_level, options);

        if (logoImage != null) {
            Paint p = new Paint();
            p.setFilterBitmap(true);

            // The icon side is about 5.9% of the width, 114 px on 1920.
            int size=(int)(getContentWidth() * 0.059375f);
            Rect dstRect = new Rect(0, 0, size, size);
            dstRect.offsetTo((int)(getContentWidth() * replayIconPos[0]), (int)(getContentHeight() * replayIconPos[1]));
            canvas.drawBitmap(logoImage, null, dstRect, p);
        }
    }
    
    /**
     * The value is stored only and takes effect on the next drawContent.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Each step paints over the ones before it, so this order sets what ends up on top.
        drawBackground(canvas);
        drawLevelNumber(canvas);
        drawLogo(canvas);
        drawPanel(canvas);
        drawProfitLabel(canvas);
        drawButtons(canvas);
    }

}
