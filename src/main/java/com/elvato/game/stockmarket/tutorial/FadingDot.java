package com.elvato.game.stockmarket.tutorial;

import com.elvato.cache.CacheScheduler;

/**
 * Represents a dot that pulses and fades out
 */
public class FadingDot {
    /**
     * The alpha byte is stripped here and rebuilt on every advance from alphaValue and the frame
     * fraction.
     */
    private int rgb = 0x00FFFFFF;
    private int alphaValue = 0xFF;
    private int x;
    private int y;
    private int fillColor = 0xFFFFFFFF;
    private float startRadius;
    private float endRadius;
    private float radius;
    private int lifeFrames;
    private int frame;
    
    /**
     * Pulsing circle that grows from one radius to another for a period of time, while fading out
     * @param x - initial x coordinate
     * @param y - initial y coordinate
     * @param startRadius - circle radius at start
     * @param endRadius - circle radius at end
     * @param color - color of dot, 32-bit ARGB format
     * @param lifeTime - time in seconds till effect completes
     */
    public FadingDot(int x, int y, float startRadius, float endRadius, int color, float lifeTime) {
        this.x = x;
        this.y = y;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        this.radius = startRadius;
        rgb = color & 0x00FFFFFF;
        alphaValue = 0xFF;
        fillColor = color;
        // Rounded to the nearest tick and forced to at least 1, so advance never divides by zero.
        // For example, 30 ticks per second and 0.8 s give 24 frames.
        lifeFrames = (int)(CacheScheduler.getTicksPerSecond() * lifeTime + 0.5f);
        if (lifeFrames <= 0) {
            lifeFrames = 1;
        }
        frame = 0;
    }
    
    /**
     * Attempt to advance frame
     * @return - true if frame successfully advances
     */
    public boolean advance() {
        frame++;
        // The last call that returns true has frame equal to lifeFrames, which gives endRadius and
        // alpha 0.
        if (frame > lifeFrames) {
            return false;
        }
        // Linear growth. With start 10, end 200 and 24 frames, frame 12 gives a radius of 105.
        radius = (endRadius - startRadius) * ((float)frame / (float)lifeFrames);
        radius += startRadius;
        float alpha = 1.0f - ((float)frame / (float)lifeFrames);
        // At half life, 0.5 * 0xFF truncates to 0x7F, and that value goes into the top byte.
        fillColor = (((int)(alpha * alphaValue)) << 24) | rgb;
        return true;
    }
    
    public int getColor() {
        return fillColor;
    }
    
    public float getRadius() {
        return radius;
    }
    
    public int getX() {
        return x;
    }
    
    public int getY() {
        return y;
    }
}
