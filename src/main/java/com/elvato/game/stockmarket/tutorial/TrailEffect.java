/*
 * Holds the fading dots spawned by taps and paints each one as an outlined circle in its current
 * colour. updateDots must run once per tick to grow and fade the dots and to drop finished ones.
 * Its result tells whether any dot is still animating.
 */
package com.elvato.game.stockmarket.tutorial;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.elvato.collections.UniqueObjectList;
import com.elvato.game.stockmarket.DeviceInfo;

/**
 * Containts a list of FadingDots to draw
 *
 */
public class TrailEffect {
    private int minRadius = 10;
    private int maxRadius = 200;
    private int color = 0xFFFF0000;
    private float alpha = 0.8f;
    private UniqueObjectList dots = new UniqueObjectList();
    
    public TrailEffect() {
        // The radii scale with screen width and replace the field defaults; for example, a
        // 960-pixel width gives a minimum of 4 and a maximum of 100 after truncation.
        minRadius = (int)(0.00520833f * DeviceInfo.screenWidth);
        maxRadius = (int)(0.1041667f * DeviceInfo.screenWidth);
    }
    
    public int getMinRadius() {
        return minRadius;
    }
    
    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStrokeWidth(6f);
        paint.setStyle(Paint.Style.STROKE);
        for (Object obj: dots) {
            FadingDot dot = (FadingDot)obj;
            paint.setColor(dot.getColor());
            canvas.drawCircle(dot.getX(), dot.getY(), dot.getRadius(), paint);
        }
    }
    
    public boolean addDot(FadingDot dot) {
        return dots.add(dot);
    }

    public int getMaxRadius() {
        return maxRadius;
    }
    
    public int getColor() {
        return color;
    }
    
    public float getAlpha() {
        return alpha;
    }
    
    public boolean updateDots() {
        // The index advances only when the dot survives, because removing a dot shifts the next
        // one into slot i.
        for (int i = 0; i < dots.size(); ) {
            FadingDot dot = (FadingDot)dots.get(i);
            if (!dot.advance()) {
                dots.remove(dot);
            } else {
                i++;
            }
        }
        return (dots.size() > 0);
    }
}
