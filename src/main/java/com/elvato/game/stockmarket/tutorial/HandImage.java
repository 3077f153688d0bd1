package com.elvato.game.stockmarket.tutorial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.R;

/**
 * Holds the pointing and dragging hand bitmaps, drawn at a size scaled to the screen width.
 */
public class HandImage {
    private Bitmap pointImage;
    private Bitmap dragImage;
    private Rect bounds;
    private int offsetX;
    private int offsetY;
    
    public HandImage(View view) {
        // With a null view nothing is loaded and bounds stays null; draw then finds no image and
        // draws nothing.
        if (view != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Low memory classes decode at 1/4 or 1/2 of each dimension to save bitmap memory; the
            // bitmap is stretched back into bounds when drawn.
            if (DeviceInfo.memoryClassMb <= 16) {
                options.inSampleSize = 4;
            } else if (DeviceInfo.memoryClassMb <= 32) {
                options.inSampleSize = 2;
            }
            pointImage = BitmapFactory.decodeResource(view.getResources(), R.drawable.img_hand_point, options);
            dragImage = BitmapFactory.decodeResource(view.getResources(), R.drawable.img_hand_drag, options);
            bounds = new Rect();
            // Bounds and offsets come from pointImage alone, and dragImage is drawn into the same
            // rectangle. If pointImage fails to load, the rectangle stays empty and the offsets
            // stay 0.
            if (pointImage != null) {
                bounds.left = 0;
                bounds.top = 0;
                // Adjust this scale factor to change hand size (fraction of screen width)
                bounds.right = (int)(0.071875f * DeviceInfo.screenWidth);
                // Keeps pointImage's aspect ratio, rounded. On a 1080 px screen right is 77, and a
                // 200x300 image gives a bottom of 116.
                bounds.bottom = (int)(((float)pointImage.getHeight() / (float)pointImage.getWidth()) 
                        * bounds.right + 0.5f);
                // Cursor position adjustments relative to image size:
                offsetX = (int)(bounds.right * 0.3833333f);
                // With the 77x116 example, the offsets are 29 and 9. This pixel of the image is
                // the one placed on the gesture position.
                offsetY = (int)(bounds.bottom * 0.0825f);
            }
        }
    }
    
    /**
     * Release resources used
     */
    public void recycle() {
        // After this, draw finds null images and skips drawing.
        if (pointImage != null) {
            pointImage.recycle();
            pointImage = null;
        }
        if (dragImage != null) {
            dragImage.recycle();
            dragImage = null;
        }
    }
    
    /**
     * Draw the image of a hand at a point location
     * @param position - coordinates of gesture
     * @param pointing - true for the pointing image, false for the dragging image
     */
    public void draw(Point position, boolean pointing, Canvas canvas) {
        if (position != null && canvas != null) {
            // Save and restore keep the translation from affecting later drawing on the same
            // canvas.
            canvas.save();
            // Position the hand image:
            canvas.translate(position.getX() - offsetX, position.getY() - offsetY);
            Bitmap image = pointImage;
            if (!pointing) {
                image = dragImage;
            }
            if (image != null) {
                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                // A null source rectangle scales the whole bitmap into bounds; filtering smooths
                // that scaling.
                canvas.drawBitmap(image, null, bounds, paint);
            }
            canvas.restore();
        }
    }
    
}
