/*
 * A mutable integer screen coordinate that steps update in place, so anyone holding the object
 * from getPosition sees later moves.
 */
package com.elvato.game.stockmarket.tutorial;

/** 
 * Two dimensional point on the display
 */
public class Point {
    private int x = 0;
    private int y = 0;
    
    public Point() {
        x = 0;
        y = 0;
    }
    
    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
    
    public int getX() {
        return x;
    }
    
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
    
    /**
     * Copies the values, not the reference, so the source can change afterwards without moving
     * this point.
     */
    public void copyFrom(Point point) {
        x = point.x;
        y = point.y;
    }
    
    public int getY() {
        return y;
    }
    
}
