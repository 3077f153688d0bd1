/*
 * Draws a placeholder card that reads "None Available". It keeps the StockChartView sizing,
 * outline and label, but its drawContent paints only the background gradient, outline and label,
 * with no item bitmap, grid or series.
 */
package com.elvato.game.stockmarket.trade;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class EmptyPositionView extends StockChartView {

    public EmptyPositionView(ElementView host, Widget parent, int size) {
        super(host, parent, size, 0);
        
        // The text is set once here; nothing in this class changes it afterward.
        label.setText("None Available");
        label.refreshBitmap();
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Clear the canvas
        canvas.drawColor(android.graphics.Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        
        if (this.outline != null) {
            // Create a gradient to fill the background
            GradientDrawable p = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
            p.setDither(true);
            // Unlike the base class, this gradient covers the whole canvas, while the outline path
            // stays inset by verticalInset at top and bottom.
            p.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            p.setCornerRadius(this.cornerRadius);
            p.draw(canvas);

            // Outline the rectangle in black
            Paint paint = new Paint();
            paint.setColor(android.graphics.Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);

            canvas.drawPath(this.outline, paint);

            label.draw(canvas);
        }
    }
}
