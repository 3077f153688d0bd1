/*
 * Draws one market tab: a square icon for the market type at the left, overlapping the rounded
 * left end of a dark gradient box that holds the market's name. Every size is derived in the
 * constructor from size_hint, and setBounds keeps the tab at that fixed size whatever bounds it is
 * given; drawContent paints the box, then the icon, then the label.
 */
package com.elvato.game.stockmarket.trade;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.headlines.MarketNames;
import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.EllipsizedLabel;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.view.ElementView;

public class MarketTab extends BitmapElement {
  public MarketTab(MarketType type, int size_hint, ElementView host, Widget parentWidget) {
    super(host, parentWidget);
    type_ = type;
    // For example, size_hint 96 gives iconSize 36, iconInset (int)(0.5 + 3) = 3, cornerWidth 3.0
    // and strokeWidth 2.25.
    iconSize = size_hint * 3 / 8;
    width = (int) (size_hint * StockChartView.widthRatios[DeviceInfo.largeScreen]);

    iconInset = (int) (0.5f + iconSize * 0.083333336f);
    cornerWidth = 0.083333336f * iconSize;
    strokeWidth = 0.0625f * iconSize;
    
    // default to the large-cap market
    if (type_ == null) 
    	type_ = MarketType.LARGE_CAP_STOCK_MARKET;

    // Each listed type picks its own cached bitmap; any other type leaves icon null, and drawIcon
    // then draws nothing.
    if (type_ == MarketType.LARGE_CAP_STOCK_MARKET) {
      icon = getHost().getBitmapCache().getBitmap(26);
    } else if (type_ == MarketType.BOND_MARKET) {
      icon = getHost().getBitmapCache().getBitmap(25);
    } else if (type_ == MarketType.COMMODITIES_MARKET) {
      icon = getHost().getBitmapCache().getBitmap(27);
	} else if (type_ == MarketType.MID_CAP_STOCK_MARKET) {
	  icon = getHost().getBitmapCache().getBitmap(28);
	} else if (type_ == MarketType.SHORT_MARKET) {
	  icon = getHost().getBitmapCache().getBitmap(29);
	} else {
      icon = null;
    }

	// create the text field
	label = new EllipsizedLabel(host, this);
	label.setAlign(Paint.Align.LEFT);
	label.setAutoSize(false);
	label.setColor(0xffefefef);
	label.setText(MarketNames.getMarketName(type_));
	label.setWrap(true);
	label.setPadding(0, 0);
	label.setTextSize((int) (0.5f * iconSize));
	// Puts the baseline three quarters of the text size down from the label's top.
	label.setPosition(0, label.getTextSize() * 3 / 4);
	label.setTypeface(Typeface.createFromAsset(host.getContext().getAssets(), "OpenSans-ExtraBold.ttf"));
			
	// center the label vertically beside the icon
	int iconPadding = (int) (0.1f * iconSize);
	// With iconSize 36 and text size 18, iconPadding is 3 and iconTopPadding is 9, so the label
	// spans y 9 to 27 and starts at x 39.
	int iconTopPadding = (iconSize - label.getTextSize()) / 2;
	label.setBounds(iconSize + iconPadding, 
			iconTopPadding, 
			width - iconPadding, 
			iconSize - iconTopPadding);
  }

  private void drawBackground(Canvas g) {
    // the box starts just left of the icon's right edge
    Rect rect = new Rect((int) (iconSize - cornerWidth), iconInset, getContentWidth(), getContentHeight() - iconInset);

    // fill in background
    GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
    grad.setDither(true);
    grad.setBounds(rect);
    grad.setCornerRadius(cornerWidth);
    grad.draw(g);
    
    // draw border
    Paint mStroke = new Paint();
    mStroke.setColor(0xff000000);
    mStroke.setStyle(Paint.Style.STROKE);
    mStroke.setStrokeWidth(strokeWidth);
    mStroke.setAntiAlias(true);
	// shrink by one pixel
	rect.right--;
	rect.bottom--;
	g.drawRoundRect(new RectF(rect),
    				cornerWidth,
    				cornerWidth,
    				mStroke);
  }
  
  private void drawIcon(Canvas g) {
	// draw chiclet icon for the market type
    if (icon != null) {
      Rect rect = new Rect(0, 0, iconSize, iconSize);
      Paint paint = new Paint();
      paint.setFilterBitmap(true);
      // A null source draws the whole bitmap, scaled with filtering into an iconSize square at the
      // origin.
      g.drawBitmap(icon, null, rect, paint);
    }
  }

  @Override
  public void setBounds(int left, int top, int right, int bottom) {
	  // Right and bottom are ignored: the tab is always width by iconSize pixels at the given
	  // top-left.
	  super.setBounds(left + 0, top + 0, left + width, top + iconSize);
  }
  
  @Override
  public void drawContent(Canvas g) {
    drawBackground(g);
    drawIcon(g);
    label.draw(g);
  }

  @Override
  public void release() {
	  // Nulling the label makes a repeated release skip it.
	  if (label != null) {
		label.release();
		label = null;
	  }
	  super.release();
  }

  /**
   * Inner elements
   */
  private EllipsizedLabel label;

  /**
   * Never null after construction, because a null type becomes the large-cap market.
   */
  private MarketType type_;
  private Bitmap icon;

  /**
   * Vertical inset of the background box.
   */
  private int iconInset;

  /**
   * Icon edge length in pixels.
   */
  private int iconSize;

  /**
   * Size of the chiclet.
   */
  private int width;

  /**
   * Shape of the chiclet.
   */
  private float cornerWidth;
  private float strokeWidth;

  /**
   * Match the gradient to the rest of the theme.
   */
  static private final int[] gradientColors = { 0xe6404040, 0xe6202020 };
}
