/*
 * Draws the callout shape behind the out-of-transactions message: a rounded gradient box whose top
 * edge sits arrowSize pixels down, with a triangle rising from that edge to the top of the bitmap
 * at the parent's titleOffset. All geometry is read from the owning OutOfTransactionsPanel on each
 * draw, so the panel must have set its sizes and titleOffset before drawing.
 */
package com.elvato.game.stockmarket.trade;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

class ArrowView extends BitmapElement {
  public ArrowView(OutOfTransactionsPanel parent, ElementView host, Widget parentWidget) {
    super(host, parentWidget);
    this.parent = parent;
  }
  
  @Override
  public void drawContent(Canvas g) {
    // Half the stroke width, rounded, keeps the border inside the bitmap; e.g. arrowStroke 3 gives
    // (int)(0.5 + 1.5) = 2.
    int inset = (int) (0.5f + parent.arrowStroke/2);

    // message box with round corners
    GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, OutOfTransactionsPanel.gradientColors);
    grad.setDither(true);
    grad.setBounds(inset, parent.arrowSize, getContentWidth() - inset, getContentHeight() - inset);
    grad.setCornerRadius(parent.arrowOffset);
    grad.draw(g);

    // fill in the triangle
    Paint mFill = new Paint();
    mFill.setColor(OutOfTransactionsPanel.gradientColors[0]);
    mFill.setStyle(Paint.Style.FILL);
    mFill.setAntiAlias(true);
    Path arrowFill = new Path();
    // The apex is at the top edge, and the base spans titleOffset ± arrowSize on the box's top
    // edge, so the fill joins the box.
    arrowFill.moveTo(parent.titleOffset, 0);
    arrowFill.lineTo(parent.titleOffset + parent.arrowSize, parent.arrowSize);
    arrowFill.lineTo(parent.titleOffset - parent.arrowSize, parent.arrowSize);
    arrowFill.lineTo(parent.titleOffset, 0);
    arrowFill.close();
    g.drawPath(arrowFill, mFill);

    // draw border
    mFill.setColor(0xff000000);
    mFill.setStrokeWidth(parent.arrowStroke);
    mFill.setStyle(Paint.Style.STROKE);    
    g.drawRoundRect(new RectF(inset, 
    		parent.arrowSize,
    		getContentWidth() - inset,
    		getContentHeight() - inset),
    		parent.arrowOffset,
    		parent.arrowOffset,
    		mFill);
    
    // cover the box border beneath the arrow
    mFill.setColor(OutOfTransactionsPanel.gradientColors[0]);
    // Without this, the box border would show as a line across the arrow's base. It reuses the
    // border's stroke width, so it must come after the border and before the sides.
    g.drawLine(parent.titleOffset - parent.arrowSize,
    		parent.arrowSize,
    		parent.titleOffset + parent.arrowSize,
    		parent.arrowSize,
    		mFill);
    // draw the arrow's sides
    mFill.setColor(0xff000000);
    g.drawLine(parent.titleOffset - parent.arrowSize,
    		parent.arrowSize,
    		parent.titleOffset,
    		0,
    		mFill);
    g.drawLine(parent.titleOffset + parent.arrowSize,
    		parent.arrowSize,
    		parent.titleOffset,
    		0,
    		mFill);
  }

  /**
   * Owning panel, read afresh on every draw.
   */
  final OutOfTransactionsPanel parent;
}
