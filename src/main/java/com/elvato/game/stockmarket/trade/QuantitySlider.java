package com.elvato.game.stockmarket.trade;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Vertical slider for picking a trade quantity. It is drawn with the asset
 * icon, the selected quantity and, if a price is set, the resulting cost.
 */
public class QuantitySlider extends BitmapElement {

   // ARGB 0xF2404040 on the top and 0xF2202020 on the bottom, slightly
   // translucent. Kind of a dark gray.
   private static final int[] GRADIENT_COLORS = { 0xF2404040, 0xF2202020 };
   
   /*
    * Layout
    */
   
   private int buttonWidth, thumbHeight, stepPixels, maxSteps;
   private int textSize, smallTextSize;
   private int handleSize, cornerRadius;
   private int iconWidth, labelWidth, knobHalfWidth, knobWidth;
   private int textMargin;
   
   // Slider button rectangle, used for hit testing.
   private Rect trackRect;
   // Areas above and below the handle where touches are passed through.
   private Rect[] hitRects;
   
   
   /*
    * Layout ratios
    */
   
   private float cornerRatio = 0.0106383f;
   private float textSizeRatio = 0.166667f;
   private float smallTextSizeRatio = 0.1141667f;
   private float buttonWidthRatio = 0.0734375f;
   private float thumbHeightRatio = 0.0978593f;
   private float minStepRatio = 0.015291f;
   private float maxStepRatio = 0.152905f;
   private float knobWidthRatio = 0.0125f;
   private float labelWidthRatio = knobWidthRatio * 1.33333f;
   private float textMarginRatio = 1.0f / 256.0f;
   
   private Typeface typeface;
   
   // Slider values
   private int offset;
   private int maxValue = 0, minValue = 1;
   private float stepScale;
   
   // Unit price for the cost line; 0 hides the cost.
   private long price;
   
   // Track mode
   private boolean dragging = false;
   private int touchStartY, savedOffset;
   
   private MarketCode market = null;
   private int iconId = -1;
   
   private boolean showLabel;
   private SliderMode mode = SliderMode.BUY_MULTIPLE;

   public QuantitySlider(ElementView view, Widget parent, int size) {
      super(view, parent);
      handleSize = size;
      iconWidth = 0;
      
      typeface = Typeface.createFromAsset(
         view.getContext().getAssets(),
         "OpenSans-Bold.ttf");

      trackRect = new Rect();
      hitRects = new Rect[2];
      hitRects[0] = new Rect();
      hitRects[1] = new Rect();
   }

   /** Draws the label icon beside the handle, mirrored for sell modes. */
   private void drawIcon(Canvas c) {
      // Buy modes draw the icon at the left edge. Sell modes mirror the canvas so the same
      // rectangle lands at the right edge.
      Bitmap bm = getHost().getBitmapCache().getBitmap(33);
      if (bm != null) {
         Paint iconPaint = new Paint();
         iconPaint.setFilterBitmap(true);
         
         if ((mode == SliderMode.BUY_MULTIPLE) || (mode == SliderMode.BUY_SINGLE)) {
            // Despite the name, this is the top of the square, which is centered vertically.
            int xPos = (c.getHeight() - iconWidth) / 2;
            Rect boltDest = new Rect(0, xPos, iconWidth, xPos + iconWidth);
            c.drawBitmap(bm, null, boltDest, iconPaint);
         } else {
            c.save();
            // Translate by the width and then mirror, so x in 0..iconWidth maps to width -
            // iconWidth..width.
            c.translate(c.getWidth(), 0);
            c.scale(-1.0f, 1.0f);
            
            int xPos2 = (c.getHeight() - iconWidth) / 2;
            Rect boltDest = new Rect(0, xPos2, iconWidth, xPos2 + iconWidth);
            c.drawBitmap(bm, null, boltDest, iconPaint);
            
            c.restore();
         }
      }
   }
   
   public int getIconWidth() {
      return iconWidth;
   }

   @Override
   public void setBounds(int l, int t, int r, int b) {
      int width = r - l;
      int height = b - t;
      
      // Cache metrics so we don't need to recalculate them every draw cycle
      cornerRadius = (int)(cornerRatio * height);
      // Text sizes follow the handle size, not the bounds.
      textSize = (int)(textSizeRatio * handleSize);
      smallTextSize = (int)(smallTextSizeRatio * handleSize);
      buttonWidth = (int)(buttonWidthRatio * width);
      thumbHeight = (int)(thumbHeightRatio * height);
      // Step size limits in pixels. A height of 1000 gives a 15 px minimum and a 152 px maximum.
      int minStepPixels = (int)(minStepRatio * height);
      int maxStepPixels = (int)(maxStepRatio * height);
      knobWidth = (int)(knobWidthRatio * width);
      // This is recomputed from the ratio on every call, so the additions below don't build up
      // across layouts.
      labelWidth = (int)(width * labelWidthRatio);
      textMargin = (int)(height * textMarginRatio);
      
      // Total slider width: two handles, the button, the knob and the
      // optional label icon.
      int containerWidth = (2 * handleSize)
                         + buttonWidth
                         + knobWidth
                         + iconWidth;     // Either half a handle or 0
      
      // Width of the background panel behind the track.
      labelWidth = labelWidth + buttonWidth + knobWidth;
      knobHalfWidth = knobWidth / 2;
      
      // Resets the track to its size at the origin. The offsetTo calls below place it in absolute
      // coordinates.
      trackRect.set(0, 0, buttonWidth, thumbHeight);
      
      // Defines the container center
      int centerLeft = ((r - l) / 2) + l;

      // The halves use integer division, so an odd containerWidth loses one pixel.
      int ll = centerLeft - (containerWidth / 2);
      int lr = centerLeft + (containerWidth / 2);
      
      // With a single value the slider is only one handle tall.
      if (maxValue == minValue) {
         // There are no steps to drag here. onTouchMove divides by this value.
         stepPixels = 0;

         int mt = ((b - t) / 2) + t;
         super.setBounds(ll, mt - (handleSize / 2), lr, mt + (handleSize / 2));
         // Puts the track at the parent's bottom-right corner. That is outside these handle-tall
         // bounds whenever the area is taller than one handle, so hitTest cannot start a drag.
         trackRect.offsetTo(r, b);
      } else {
         // Calculate the step size. If it is larger than the maximum, use the
         // maximum. If it is smaller than the minimum, calculate how many
         // steps of the minimum size fit and scale the value per step.
         int rawSteps = maxValue - minValue;
         // One step per value, unless the step size is clamped below.
         maxSteps = maxValue - minValue;
         
         // Example: height 1000, thumb 97, values 1..121 gives 903 / 120 = 7 px. That is below the
         // 15 px minimum, so maxSteps = 60, stepScale = 2.0 and stepPixels = 15.
         stepPixels = (b - t - thumbHeight) / rawSteps;
         stepScale = 1.0f;
         // Above the maximum only the spacing shrinks. maxSteps and stepScale keep their values.
         if (stepPixels > maxStepPixels) {
            stepPixels = maxStepPixels;
         } else if (stepPixels < minStepPixels) {
            maxSteps = (b - t - thumbHeight) / minStepPixels;
            stepScale = (float)rawSteps / (float)maxSteps;
            stepPixels = minStepPixels;
         }
   
         // Center the slider's total range vertically.
         int centerTop = t + ((b - t - ((maxSteps * stepPixels) + thumbHeight)) / 2);
         int centerBottom = b - ((b - t - ((maxSteps * stepPixels) + thumbHeight)) / 2);
   
         super.setBounds(ll, centerTop, lr, centerBottom);
         // Every layout puts the handle back at the minimum value.
         this.offset = 0;
      
         if ((mode == SliderMode.BUY_MULTIPLE)
         || (mode == SliderMode.BUY_SINGLE)) {
            // Absolute coordinates. Buy modes keep the button at the right edge and sell modes at
            // the left.
            trackRect.offsetTo(getRight() - buttonWidth, getBottom() - thumbHeight - (offset * stepPixels));
         } else {
            trackRect.offsetTo(getLeft(), getBottom() - thumbHeight - (offset * stepPixels));
         }
   
         // Pass-through areas above and below the handle.
         int xxL = getLeft();
         int yyT = getTop();
         
         if ((mode == SliderMode.BUY_MULTIPLE)
         || (mode == SliderMode.BUY_SINGLE)) {
            // Buy side: covers the icon and two handles from the left edge, above and below the
            // centered handleSize band. That band stays hittable.
            hitRects[0].set(xxL, yyT, iconWidth + xxL + (handleSize * 2),
               yyT + ((getContentHeight() - handleSize) / 2));
            hitRects[1].set(xxL, yyT + ((getContentHeight() + handleSize) / 2),
               iconWidth + xxL + (handleSize * 2), yyT + getContentHeight());
         } else {
            // The sell side mirrors the same areas against the right edge.
            int xr = getRight();
            hitRects[0].set(xr - iconWidth - (handleSize * 2), yyT, xr,
               yyT + ((getContentHeight() - handleSize) / 2));
            hitRects[1].set(xr - iconWidth - (handleSize * 2),
               yyT + ((getContentHeight() + handleSize) / 2), xr, yyT + getContentHeight());
         }
      }
   }

   /**
    * Associates slider with a specific set of data.
    * @param min minimum
    * @param max maximum
    * @param strikePrice unit price in cents used to show the cost, or 0 to
    *                    show none.
    * @param m the market that is being operated on
    * @param mod the mode to put the slider in, or null to keep the current one
    * @param st the strategy that the slider is associated with
    * @param showTypeLabel if true, draws the label icon beside the handle.
    */
   public void bind(int min, int max, long strikePrice,
                    MarketCode m, SliderMode mod, StrategyType st,
                    boolean showTypeLabel) {
      maxValue = max;
      minValue = min;
      // The value returns to min. The setBounds call at the end recomputes the steps and the
      // scale.
      offset = 0;
      stepScale = 1.0f;
      market = m;
      price = strikePrice;
      showLabel = showTypeLabel;

      if (mod != null) {
         mode = mod;
      }
      
      trackRect.set(0, 0, buttonWidth, thumbHeight);
      // This must be set before setBounds below, which adds it into the slider width.
      iconWidth = (showLabel) ? (handleSize / 2) : 0;

      // Pick the asset icon bitmap for the underlying market and level.
      MarketCode mark = market;
      if (mark != null) {
         // Margin and short codes are mapped to their underlying market so they show the same
         // icon.
         if (market.getMarket() == MarketType.MARGIN_MARKET)
            mark = market.fromMargin();
         else if (market.getMarket() == MarketType.SHORT_MARKET)
            mark = market.fromShort();
         
         // A market or level not listed here leaves iconId at its previous value.
         if (mark.getMarket() == MarketType.BOND_MARKET) {
            if (mark.getLevel() == 0) {
               iconId = 2;
            } else if (mark.getLevel() == 1) {
               iconId = 3;
            } else if (mark.getLevel() == 2) {
               iconId = 4;
            }
         } else if (mark.getMarket() == MarketType.LARGE_CAP_STOCK_MARKET) {
            if (mark.getLevel() == 0) {
               iconId = 5;
            } else if (mark.getLevel() == 1) {
               iconId = 6;
            } else if (mark.getLevel() == 2) {
               iconId = 7;
            } else if (mark.getLevel() == 3) {
               iconId = 8;
            }
         } else if (mark.getMarket() == MarketType.COMMODITIES_MARKET) {
            if (mark.getLevel() == 0) {
               iconId = 9;
            } else if (mark.getLevel() == 1) {
               iconId = 10;
            } else if (mark.getLevel() == 2) {
               iconId = 11;
            } else if (mark.getLevel() == 3) {
               iconId = 12;
            }
         } else if (mark.getMarket() == MarketType.MID_CAP_STOCK_MARKET) {
            if (mark.getLevel() == 0) {
               iconId = 13;
            } else if (mark.getLevel() == 1) {
               iconId = 14;
            } else if (mark.getLevel() == 2) {
               iconId = 15;
            } else if (mark.getLevel() == 3) {
               iconId = 16;
            }
         }
      }
      
      // Link to new parent bounds and resize
      setBounds(getParent().getLeft(), getParent().getTop(),
                getParent().getRight(), getParent().getBottom());
   }
   
   @Override
   public boolean hitTest(int x, int y) {
      // true consumes the touch; false lets it reach whatever lies below.
      boolean flag = false;
      
      if (getBounds().contains(x, y)) {
         // A drag starts only on the button. Moves are measured from this touch and the current
         // offset.
         if (trackRect.contains(x, y)) {
            dragging = true;
            touchStartY = y;
            savedOffset = offset;
            flag = true;
         } else if (hitRects[0].contains(x, y)
                 || hitRects[1].contains(x, y)) {
            flag = false;
         } else {
            // The rest of the slider consumes the touch without starting a drag.
            flag = true;
         }
      }
      
      return flag;
   }

   @Override
   public void onTouchMove(int x, int y) {
      // trackRect stays at the drag's starting position until onTouchUp.
      if (dragging) {
         // Moving up raises the value. Integer division drops partial steps, so 40 px up at 15 px
         // per step adds 2.
         offset = savedOffset + ((touchStartY - y) / stepPixels);
         if (offset < 0) {
            offset = 0;
         } else if (offset > maxSteps) {
            offset = maxSteps;
         }
         
         // Redraw with the new offset.
         refreshBitmap();
      }
   }
   
   @Override
   public void drawContent(Canvas c) {
      // Clear to transparent first. The panel gradient is translucent and would build up over the
      // previous frame.
      c.drawColor(0, PorterDuff.Mode.CLEAR);

      Paint bitmapPaint = new Paint();
      bitmapPaint.setFilterBitmap(true);
      RectF r = new RectF();
      
      // Background panel behind the track:
      if ((mode == SliderMode.BUY_MULTIPLE)
      || (mode == SliderMode.BUY_SINGLE)) {
         // The panel sits on the button's side: right for buy modes, left for sell modes.
         r.set(getContentWidth() - labelWidth,
               0,
               getContentWidth(),
               getContentHeight());
      } else {
         r.set(0,
               0,
               labelWidth,
               getContentHeight());
      }
      
      GradientDrawable bg = new GradientDrawable(
         GradientDrawable.Orientation.TOP_BOTTOM, GRADIENT_COLORS);
      bg.setDither(true);
      bg.setBounds((int)r.left,
                   (int)r.top,
                   (int)r.right,
                   (int)r.bottom);
      bg.setCornerRadius(cornerRadius);
      bg.draw(c);

      Paint stroke = new Paint();
      stroke.setAntiAlias(true);
      stroke.setColor(Color.BLACK);
      stroke.setStrokeWidth(1.0f);
      stroke.setStyle(Paint.Style.STROKE);
      c.drawRoundRect(r, cornerRadius, cornerRadius, stroke);
      
      stroke.setStyle(Paint.Style.FILL);
      stroke.setColor(0xFFEFEFEF);
      
      // Draw slider representation
      if (maxValue != minValue) {
         // Account for the knob diameter
         int centerPane = getContentWidth() - buttonWidth - knobHalfWidth;
         
         // Sell modes put the tick column next to the button on the left.
         if ((mode == SliderMode.SELL_ONLY)
         ||  (mode == SliderMode.SELL_TRANSFER)) {
            centerPane = buttonWidth + knobHalfWidth;
         }
         
         // Draws maxSteps + 1 ticks, one per reachable offset. Tick i sits at the button's center
         // for offset i.
         for (int i = 0; i <= maxSteps; i++) {
            int yPos = getContentHeight() - (thumbHeight / 2) - (i * stepPixels);
            
            // Draw dark background then lighter line
            stroke.setStrokeWidth(4.0f);
            // A wide black line under a narrower light one gives each tick an outline.
            stroke.setColor(Color.BLACK);
            c.drawLine(centerPane - knobHalfWidth - 1, yPos,
                       centerPane + knobHalfWidth,     yPos, stroke);
            
            stroke.setStrokeWidth(2.0f);
            stroke.setColor(0xFFEFEFEF);
            c.drawLine(centerPane - knobHalfWidth, yPos,
                       centerPane + knobHalfWidth, yPos, stroke);
         }
         
         // Draw slider button
         r = new RectF(trackRect);
         
         if ((mode == SliderMode.BUY_MULTIPLE)
         || (mode == SliderMode.BUY_SINGLE)) {
            // Same offset formula as trackRect, in local coordinates, so the drawn button matches
            // the hit area once onTouchUp moves it.
            r.offsetTo(getContentWidth() - buttonWidth, getContentHeight() - thumbHeight - (offset * stepPixels));
            c.drawBitmap(getHost().getBitmapCache().getBitmap(21), null, r, bitmapPaint);
         } else {
            r.offsetTo(0, getContentHeight() - thumbHeight - (offset * stepPixels));
            c.save();
            // Translate by buttonWidth and then mirror. The rectangle at 0..buttonWidth keeps its
            // place but is drawn flipped.
            c.translate(buttonWidth, 0);
            c.scale(-1.0f, 1.0f);
            c.drawBitmap(getHost().getBitmapCache().getBitmap(21), null, r, bitmapPaint);
            c.restore();
         }
      }
      // Slider has only one value, just draw a single line and put the
      // button right in the middle.
      else {
         // Account for the knob diameter
         int centerPane = getContentWidth() - buttonWidth - knobHalfWidth;
         
         if ((mode == SliderMode.SELL_ONLY)
         ||  (mode == SliderMode.SELL_TRANSFER)) {
            centerPane = buttonWidth + knobHalfWidth;
         }

         // With a single value there is one tick, and the button is centered vertically.
         int yPos = getContentHeight() / 2;
         
         // Draw dark background then lighter line
         stroke.setStrokeWidth(4.0f);
         stroke.setColor(Color.BLACK);
         c.drawLine(centerPane - knobHalfWidth - 1, yPos,
                    centerPane + knobHalfWidth + 1, yPos, stroke);
         
         stroke.setStrokeWidth(2.0f);
         stroke.setColor(0xFFEFEFEF);
         c.drawLine(centerPane - knobHalfWidth, yPos,
                    centerPane + knobHalfWidth, yPos, stroke);
         
         // Draw slider button
         r = new RectF(trackRect);
         
         if ((mode == SliderMode.BUY_MULTIPLE)
         || (mode == SliderMode.BUY_SINGLE)) {
            r.offsetTo(getContentWidth() - buttonWidth, (getContentHeight() - thumbHeight) / 2);
            c.drawBitmap(getHost().getBitmapCache().getBitmap(21), null, r, null);
         } else {
            r.offsetTo(0, (getContentHeight() - thumbHeight) / 2);
            c.save();
            c.translate(buttonWidth, 0);
            c.scale(-1.0f, 1.0f);
            c.drawBitmap(getHost().getBitmapCache().getBitmap(21), null, r, null);
            c.restore();
         }
      }

      Bitmap thumb = getHost().getBitmapCache().getBitmap(22);
      
      if ((mode == SliderMode.BUY_MULTIPLE)
      || (mode == SliderMode.BUY_SINGLE)) {
         // Scales the bitmap width by handleSize / 120. With handleSize 120 the bitmap keeps its
         // width.
         int handleW = (int)((handleSize / 120.0f) * (float)thumb.getWidth());

         // Draw the slider handle in the left edge.
         int handleX = iconWidth + handleSize - (handleW - handleSize);
         int handleY = (c.getHeight() - handleSize) / 2;
         Rect match = new Rect(handleX, handleY, handleX + handleW, handleY + handleSize);
         
         c.drawBitmap(thumb, null, match, bitmapPaint);
      } else {
         int handleW = (int)((handleSize / 120.0f) * (float)thumb.getWidth());

         // Draw the slider handle in the right edge.
         c.save();
         // After the mirror, the rectangle at 0..handleW covers buttonWidth + knobWidth to
         // buttonWidth + knobWidth + handleW.
         c.translate(buttonWidth + handleW + knobWidth, 0);
         // Flip the bitmap left to right
         c.scale(-1.0f, 1.0f);

         int handleY = (c.getHeight() - handleSize) / 2;
         Rect match = new Rect(0, handleY, handleW, handleY + handleSize);

         c.drawBitmap(thumb, null, match, bitmapPaint);
         c.restore();
      }

      // Draw an icon at left or right end, depending on buy vs. sell status.
      Bitmap asset = getHost().getBitmapCache().getBitmap(iconId);
      if (asset != null) {
         int centerX;
         int centerY;
         
         // A handle-sized square next to the label icon. getIndicatorRect reports the same square
         // in absolute coordinates.
         if ((mode == SliderMode.BUY_MULTIPLE)
         || (mode == SliderMode.BUY_SINGLE)) {
            centerX = iconWidth;
            centerY = (c.getHeight() / 2) - (handleSize / 2);
         } else {
            centerX = c.getWidth() - (handleSize) - iconWidth;
            centerY = (c.getHeight() / 2) - (handleSize / 2);
         }
            
         Rect match = new Rect(centerX, centerY,
                               centerX + handleSize, centerY + handleSize);
         
         c.drawBitmap(asset, null, match, bitmapPaint);
      }

      // Draw the selected quantity and, if a price is set, its cost.
      if ((mode == SliderMode.BUY_MULTIPLE)
      || (mode == SliderMode.BUY_SINGLE)) {
         int textLeft = handleSize + iconWidth + textMargin;
         int textY = getContentHeight() / 2;
         
         // With no cost line, the quantity baseline drops by 3/8 of the text size so the single
         // line sits near the vertical center.
         if (price <= 0) {
            textY = getContentHeight() / 2 + (textSize * 3 / 8);
         }
         
         stroke.setColor(0xFF202020);
         stroke.setTypeface(typeface);
         stroke.setTextAlign(Paint.Align.LEFT);
         stroke.setTextSize(textSize);
         
         // Same formula as getValue.
         int val1 = minValue + (int)(stepScale * offset);
         c.drawText(String.format("%,d", val1), textLeft, textY, stroke);
         
         if (price > 0) {
            // Long math in cents: 10 * 1250 = 12500, shown as $125.00.
            long amount = (long)val1;
            amount = amount * price;
            
            if (market.getMarket() == MarketType.MARGIN_MARKET) {
               // Margin positions show half the cost
               float cost = (float)(amount) * 0.5f;
               amount = amount - (long)cost;
            }
   
            stroke.setTextSize(smallTextSize);
            // The cost line sits one small-text height below the quantity baseline.
            textY += smallTextSize;
            c.drawText(String.format("$%,d.%02d", amount / 100, amount % 100), textLeft, textY, stroke);
         }
      } else {
         // Sell modes right-align the text against the handle on the right edge.
         int textRight = getContentWidth() - handleSize - iconWidth - textMargin;
         int textY = getContentHeight() / 2;
         
         if (price <= 0) {
            textY = getContentHeight() / 2 + (textSize * 3 / 8);
         }
         
         stroke.setColor(0xFF202020);
         stroke.setTypeface(typeface);
         stroke.setTextAlign(Paint.Align.RIGHT);
         stroke.setTextSize(textSize);
         
         int val1 = minValue + (int)(stepScale * offset);
         c.drawText(String.format("%,d", val1), textRight, textY, stroke);
         
         if (price > 0) {
            long amount = (long)val1;
            amount = amount * price;
            
            if (market.getMarket() == MarketType.MARGIN_MARKET) {
               // Margin positions show half the cost
               float cost = (float)(amount) * 0.5f;
               amount = amount - (long)cost;
            }
   
            stroke.setTextSize(smallTextSize);
            textY += smallTextSize;
            c.drawText(String.format("$%,d.%02d", amount / 100, amount % 100), textRight, textY, stroke);
         }
      }
      
      // Draw a bitmap asset next to the button, if so specified
      if (showLabel) {
         drawIcon(c);
      }
   }

   @Override
   public Object onTouchUp(int x, int y) {
      if (dragging) {
         if ((mode == SliderMode.BUY_MULTIPLE)
         || (mode == SliderMode.BUY_SINGLE)) {
            // Must use the same formula as setBounds so the next hitTest finds the button where it
            // is drawn.
            trackRect.offsetTo(getRight() - buttonWidth, getBottom() - thumbHeight - (offset * stepPixels));
         } else {
            trackRect.offsetTo(getLeft(), getBottom() - thumbHeight - (offset * stepPixels));
         }
         
         dragging = false;
      }
      
      return null;
   }
   
   /** Returns the bitmap ID of the icon for the slider's market, or -1 if
    * none was set. */
   public int getIconId() {
      return iconId;
   }
   
   public int getValue() {
      // With stepScale 2.0 and min 1, offset 60 gives 121 and offset 1 gives 3.
      return minValue + (int)(stepScale * offset);
   }
   
   public MarketCode getMarket() {
      return market;
   }
   
   /** Returns the square at the outer end of the button's rectangle. */
   public Rect getButtonRect() {
      // Works on a copy of trackRect, in absolute coordinates.
      Rect r = new Rect(trackRect);

      if ((mode == SliderMode.BUY_MULTIPLE)
      || (mode == SliderMode.BUY_SINGLE)) {
         r.left = r.right - r.height();
      } else {
         r.right = r.left + r.height();
      }
      
      return r;
   }
   
   public Rect getIconRect() {
      Rect r = null;
      
      if ((mode == SliderMode.BUY_MULTIPLE)
      || (mode == SliderMode.BUY_SINGLE)) {
         // Same square that drawIcon draws, moved to absolute coordinates.
         int xPos = (getContentHeight() - iconWidth) / 2;
         r = new Rect(0, xPos, iconWidth, xPos + iconWidth);
      } else {
         int xPos2 = (getContentHeight() - iconWidth) / 2;
         r = new Rect(getContentWidth() - iconWidth, xPos2, getContentWidth(), xPos2 + iconWidth);
      }

      r.offset(getLeft(), getTop());
      return r;
   }
   
   public Rect getIndicatorRect() {
      Rect r;
      
      if ((mode == SliderMode.BUY_MULTIPLE)
      || (mode == SliderMode.BUY_SINGLE)) {
         int leftRect = iconWidth;
         int yTop = (getContentHeight() / 2) - (handleSize / 2);
         r = new Rect(leftRect, yTop, leftRect + handleSize, yTop + handleSize);
      } else {
         int leftRect = getContentWidth() - handleSize - iconWidth;
         int yTop = (getContentHeight() / 2) - (handleSize / 2);
         r = new Rect(leftRect, yTop, leftRect + handleSize, yTop + handleSize);
      }

      r.offset(getLeft(), getTop());
      return r;
   }
   
   /** Returns the absolute Y coordinate of the uppermost viable touch position
    * for the slider bar. */
   public int getTopBound() {
      // Center of the button at the top of the range. The bounds are sized to the range plus one
      // thumb height.
      return getTop() + (thumbHeight / 2);
   }
   
   /** Returns the absolute Y coordinate of the lowermost viable touch position
    * for the slider bar. */
   public int getBottomBound() {
      return getBottom() - (thumbHeight / 2);
   }
}
