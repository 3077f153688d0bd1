/*
 * Renders the game menu panel into its bitmap: a rounded gradient box with a black border and the
 * title, then one rounded button per label with its text centred. Sizes, font, labels and button
 * rectangles all come from the owning GameMenu, which computes them in setBounds, so drawing
 * depends on that layout having run first.
 */
package com.elvato.game.stockmarket.trade;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

class GameMenuView extends BitmapElement {
  public GameMenuView(GameMenu parent, ElementView host, Widget parentWidget) {
    super(host, parentWidget);
    this.parent = parent;
  }

  @Override
  public void drawContent(Canvas g) {
    // The title pass paints the panel background, so it must come before the buttons that sit on
    // top of it.
    drawTitle(g);
    drawButtons(g);
  }

  private void drawTitle(Canvas g) {
    // draw a box for the menu
    GradientDrawable outBox = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, GameMenu.panelColors);
    outBox.setDither(true);
    outBox.setBounds(0, 0, getContentWidth() - 1, getContentHeight());
    outBox.setCornerRadius(parent.cornerRadius);
    outBox.draw(g);

    // draw border
    Paint mStroke = new Paint();
    mStroke.setColor(0xff000000);
    mStroke.setStyle(Paint.Style.STROKE);
    mStroke.setAntiAlias(true);
    mStroke.setStrokeWidth(parent.strokeWidth);
    // Insetting by half the stroke keeps the whole border line inside the canvas instead of
    // clipping its outer half.
    float inset = parent.strokeWidth / 2;
    g.drawRoundRect(new RectF(inset,
    					      inset, 
    					      g.getWidth() - inset, 
    					      g.getHeight() - inset),
    				parent.cornerRadius,
    				parent.cornerRadius,
    				mStroke);

    // "Game Menu" title text
    mStroke.setColor(0xff202020);
    mStroke.setStyle(Paint.Style.FILL);
	mStroke.setTypeface(parent.titleFont);
	mStroke.setTextSize(parent.titleSize);
	// The baseline is a quarter of the text size below the middle of the title gap, which roughly
	// centres the glyphs there.
	g.drawText(parent.title, 
			parent.padding, 
			parent.padding + parent.titleGap / 2 + parent.titleSize / 4, 
			mStroke);
  }

  private void drawButtons(Canvas g) {
    // let's create a generic bubble drawing
    GradientDrawable buttons = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, parent.buttonColors);
    buttons.setDither(true);
    buttons.setCornerRadius(parent.cornerRadius);
    Rect buttonRect = new Rect();

    Paint mStroke = new Paint();
    mStroke.setColor(0xff000000);
    mStroke.setStyle(Paint.Style.STROKE);
    mStroke.setAntiAlias(true);
    mStroke.setStrokeWidth(parent.strokeWidth);
    float inset = parent.strokeWidth / 2;
    RectF rect1 = new RectF();

    // drawing for button text
    Paint mFill = new Paint();
    mFill.setColor(0xffefefef);
    mFill.setTypeface(parent.titleFont);
    mFill.setTextSize(parent.scale);
    mFill.setAntiAlias(true);
    mFill.setTextAlign(Paint.Align.CENTER);

    // draw each button
    int x = parent.padding + parent.buttonWidth / 2;
    // Text size equals scale, so a quarter of it below the button's middle roughly centres the
    // label; e.g. scale 20 gives yHalfLine 5 and, with buttonHeight 36, a baseline 23 pixels below
    // the button top.
    int yHalfLine = (int) (0.5f + parent.scale / 4);
    int y = parent.buttonHeight / 2 + yHalfLine;
    // The count is fixed at two, so buttonBounds and buttonLabels must each hold at least two
    // entries.
    for (int i = 0; i < 2; i++) {
      // draw the bubble
      buttonRect.set(parent.buttonBounds[i]);
      // render in local bounds
      buttonRect.offset(-(getLeft()), -(getTop()));
      buttons.setBounds(buttonRect);
      buttons.draw(g);
      
      // draw the border
      rect1.set(buttonRect.left + inset,
    		  buttonRect.top + inset,
    		  buttonRect.right - inset,
    		  buttonRect.bottom - inset);
      g.drawRoundRect(rect1, parent.cornerRadius, parent.cornerRadius, mStroke);

      // draw label
	  g.drawText(parent.buttonLabels[i], x, buttonRect.top + y, mFill);
    }
  }

  final GameMenu parent;
}
