/*
 * Wraps a QuantitySlider in an overlay panel and sends each gesture down one of two paths: with
 * touchState 0 touches go to the slider, and with touchState 1 the asset icon is being dragged
 * across the strategy list. hitTest chooses the path, onTouchMove tracks the drag and the scroll
 * direction, and onTouchUp turns the gesture into a BuyCommand, SellCommand or TransferCommand, or
 * the slider's own result, then removes the overlay in every command case. While the icon is held
 * over a scroll rectangle the view adds itself to CacheScheduler, and each isValid call scrolls
 * the list one step. setBounds sizes the scroll rectangles and the step, so drag scrolling depends
 * on it having run.
 */
package com.elvato.game.stockmarket.trade;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elvato.cache.CacheScheduler;
import com.elvato.cache.Validatable;
import com.elvato.game.stockmarket.command.BuyCommand;
import com.elvato.game.stockmarket.command.SellCommand;
import com.elvato.game.stockmarket.command.TransferCommand;
import com.elvato.game.stockmarket.chart.PositionListView;
import com.elvato.game.stockmarket.chart.TradeDetailPanel;
import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Overlay panel wrapping a quantity slider. Tapping the button completes a
 * single buy or a sale; in the drag modes the asset icon can be dropped on a
 * strategy in the list, which scrolls while the icon is held over its top or
 * bottom edge.
 */
public class SliderScrollView extends TogglePanel implements Validatable {

   private QuantitySlider slider;
   private TradeDetailPanel container;
   private StrategyType positionType;
   private SliderMode mode;
   /**
    * touchState 0 means slider gestures and 1 means an icon drag; touchX and touchY keep the last
    * drag point, and the icon is drawn centered on it.
    */
   private int touchState, touchX, touchY;
   /**
    * initialValue holds the slider's icon bitmap ID, not a quantity; size is the handle dimension,
    * used for the square icon and for the tap and drag zones.
    */
   private int initialValue, size;

   /**
    * Pixels scrolled per isValid tick; it stays 0 until setBounds finds both a list and the arrow
    * bitmap.
    */
   private int scrollStep;
   /**
    * scrollDownDrawRect is scrollDownRect moved to the origin, for drawing on a vertically flipped
    * canvas.
    */
   private Rect scrollUpRect, scrollDownRect, scrollDownDrawRect;

   private ScrollState scrollState;
   
   public SliderScrollView(int minValue, int maxValue, long strikePrice,
                           MarketCode m, SliderMode mod, StrategyType st,
                           ElementView v, TradeDetailPanel p, int handleDim) {
      super(v, p, true);
      container = p;

      slider = new QuantitySlider(v, this, handleDim);
      mode = mod;
      positionType = st;
      // The label icon is shown for every strategy except MARGIN and SHORT.
      slider.bind(minValue, maxValue, strikePrice, m, mode, positionType,
                  (positionType != StrategyType.MARGIN)
               && (positionType != StrategyType.SHORT));
      // Read after bind, because bind picks the icon from the market; it stays -1 if no market or
      // level matched.
      initialValue = slider.getIconId();
      size = handleDim;
      
      scrollUpRect = new Rect();
      scrollDownRect = new Rect();
      scrollDownDrawRect = new Rect();
      scrollState = ScrollState.NOT_SCROLLING;
   }
   
   /** Scrolls the list, if there is one. */
   private void scrollBy(int pixels) {
      if ((container != null) && (container.getList() != null)) {
         container.getList().scrollBy(pixels);
      }
   }
   
   /**
    * Draws scroll arrows where the list can scroll further, then the dragged
    * asset icon under the touch point.
    */
   private void drawScrollArrows(Canvas c) {
      if (container != null) {
         PositionListView list = container.getList();
         if (list != null) {
            Paint bitmapPaint = new Paint();
            bitmapPaint.setFilterBitmap(true);

            if (list.canScrollUp()) {
               c.drawBitmap(getHost().getBitmapCache().getBitmap(34), null, scrollUpRect, bitmapPaint);
            }
            
            if (list.canScrollDown()) {
               c.save();
               // Translating to the bottom edge and scaling y by -1 draws the same arrow bitmap
               // upside down, so rows 0..h of the draw rect land between bottom and bottom - h.
               c.translate(0, scrollDownRect.bottom);
               c.scale(1.0f, -1.0f);

               c.drawBitmap(getHost().getBitmapCache().getBitmap(34), null, scrollDownDrawRect, bitmapPaint);
               c.restore();
            }
         }
      }
      
      Bitmap i = getHost().getBitmapCache().getBitmap(initialValue);
      if (i != null) {
         Paint p = new Paint();
         p.setFilterBitmap(true);

         // Offsets by half the size so the icon is centered under the finger.
         int iX = touchX - (size / 2);
         int iY = touchY - (size / 2);
         
         Rect dir = new Rect(iX, iY, iX + size, iY + size);
         c.drawBitmap(i, null, dir, p);
      }
   }

   @Override
   public void setBounds(int l, int t, int r, int b) {
      super.setBounds(l, t, r, b);
      slider.setBounds(l, t, r, b);

      if (container != null) {
         PositionListView list = container.getList();
         Bitmap arrow = getHost().getBitmapCache().getBitmap(34);
         
         if ((list != null) && (arrow != null)) {
            // Create scroll rectangles for later drawing and hit testing
            float arrowAspect = (float)arrow.getHeight() / (float)arrow.getWidth();
            // The arrow keeps its aspect ratio across the list width, e.g. a 200x50 arrow on a 400
            // px wide list gives a 100 px tall scroll zone.
            int scrollHeight = (int)(arrowAspect * (float)list.getContentWidth());
            scrollUpRect.set(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + scrollHeight);
            scrollDownRect.set(list.getLeft(), list.getBottom() - scrollHeight, list.getRight(), list.getBottom());
            // Also useful to have a rect at the origin for drawing.
            scrollDownDrawRect.set(scrollDownRect);
            scrollDownDrawRect.offsetTo(0, 0);
            
            // Scroll step scales with the list height.
            scrollStep = (int)(list.getContentHeight() * 0.01984127f);
         }
      }
   }
   
   @Override
   public void draw(Canvas c) {
      // During an icon drag the slider itself is not drawn, only the arrows and the dragged icon.
      if (touchState == 0) {
         slider.draw(c);
      } else {
         drawScrollArrows(c);
      }
   }

   @Override
   public boolean isValid() {
      // Each call scrolls one step in the active direction and returns true only while a direction
      // is still active afterwards.
      boolean flag = false;

      if ((container != null) && (container.getList() != null)) {
         if (scrollState == ScrollState.SCROLLING_UP) {
            // A negative amount scrolls up.
            scrollBy(-scrollStep);

            // If the list can't scroll any more up, turn off scrolling.
            if (!container.getList().canScrollUp()) {
               scrollState = ScrollState.NOT_SCROLLING;
            }
         } else if (scrollState == ScrollState.SCROLLING_DOWN) {
            scrollBy(scrollStep);
            
            // If the list can't scroll any more down, turn off scrolling.
            if (!container.getList().canScrollDown()) {
               scrollState = ScrollState.NOT_SCROLLING;
            }
         }
   
         // Keep updating while scrolling.
         if (scrollState != ScrollState.NOT_SCROLLING) {
            flag = true;
         }
      }

      return flag;
   }
   
   @Override
   public boolean hitTest(int x, int y) {
      boolean flag = true;
      
      Rect r = new Rect();
      // The zones are centered vertically on this panel, not on the slider's own bounds.
      int rectY = getTop() + (getContentHeight() / 2);
      
      if ((mode == SliderMode.BUY_MULTIPLE)
      || (mode == SliderMode.BUY_SINGLE)) {
         // The drag zone is one handle square just past the label icon, at the left in buy modes
         // and mirrored from the right edge in sell modes.
         r.set(slider.getLeft() + slider.getIconWidth(), rectY - (size / 2),
               slider.getLeft() + size + slider.getIconWidth(), rectY + (size / 2));
      } else {
         r.set(slider.getRight() - size - slider.getIconWidth(), rectY - (size / 2),
               slider.getRight() - slider.getIconWidth(), rectY + (size / 2));
      }
      
      // Only BUY_MULTIPLE and SELL_TRANSFER start an icon drag; in the other modes a touch here
      // falls through to the slider.
      if ((r.contains(x, y))
      && ((mode == SliderMode.BUY_MULTIPLE)
        || (mode == SliderMode.SELL_TRANSFER))) {
         // Start dragging the asset icon towards a target
         touchState = 1;
         touchX = x;
         touchY = y;
         setVisible(false);
      } else {
         // Default to the slider behavior otherwise
         flag = slider.hitTest(x, y);
      }
      
      return flag;
   }

   @Override
   public void onTouchMove(int x, int y) {
      if (touchState == 1) {
         touchX = x;
         touchY = y;

         // Determines if the coordinates are within one of the scroll rectangles.
         if ((container != null) && (container.getList() != null)) {
            if ((container.getList().canScrollUp())
            && (scrollUpRect.contains(x, y))) {
               // Registers with the scheduler only when the direction changes, so further moves
               // inside the same rectangle do not add it again.
               if (scrollState != ScrollState.SCROLLING_UP) {
                  scrollState = ScrollState.SCROLLING_UP;
                  CacheScheduler.getInstance().add(this);
               }
            } else if ((container.getList().canScrollDown())
            && (scrollDownRect.contains(x, y))) {
               if (scrollState != ScrollState.SCROLLING_DOWN) {
                  scrollState = ScrollState.SCROLLING_DOWN;
                  CacheScheduler.getInstance().add(this);
               }
            } else {
               // Leaving both rectangles clears the state, so the next isValid stops scrolling and
               // returns false.
               scrollState = ScrollState.NOT_SCROLLING;
            }
         } else {
            scrollState = ScrollState.NOT_SCROLLING;
         }
      } else {
         slider.onTouchMove(x, y);
      }
   }

   @Override
   public Object onTouchUp(int x, int y) {
      Object result = null;

      if (touchState == 0) {
         Rect r = new Rect();
         int rectY = getTop() + (getContentHeight() / 2);
         
         if ((mode == SliderMode.BUY_MULTIPLE)
         || (mode == SliderMode.BUY_SINGLE)) {
            // Unlike the hitTest zone, this tap zone starts right at the slider edge with no label
            // icon offset.
            r.set(slider.getLeft(), rectY - (size / 2),
                  slider.getLeft() + size, rectY + (size / 2));
         } else {
            r.set(slider.getRight() - size, rectY - (size / 2),
                  slider.getRight(), rectY + (size / 2));
         }
         
         // Tapping the button completes a single buy or a sale right away.
         if (r.contains(x, y)) {
            if (mode == SliderMode.BUY_SINGLE) {
               result = new BuyCommand(slider.getMarket(), slider.getValue(), positionType);
               // Returns at once, so slider.onTouchUp is skipped for a completed tap.
               container.setOverlay(null);
               return result;
            } else if (mode == SliderMode.SELL_ONLY) {
               result = new SellCommand(slider.getMarket(), slider.getValue(), positionType);
               container.setOverlay(null);
               return result;
            }
         }
         // Any other release ends the slider drag; QuantitySlider.onTouchUp always returns null.
         result = slider.onTouchUp(x, y);
      } else {
         // Drop target: the strategy under the touch point, if any.
         StrategyType newType = container.findItemAt(x, y);

         // In BUY_MULTIPLE a drop outside any strategy yields no command; in SELL_TRANSFER a drop
         // outside sells from the current strategy, and a drop onto one transfers to it.
         if ((mode == SliderMode.BUY_MULTIPLE) && (newType != null)) {
            result = new BuyCommand(slider.getMarket(), slider.getValue(), newType);
         } else if (mode == SliderMode.SELL_TRANSFER) {
            if (newType == null) {
               result = new SellCommand(slider.getMarket(), slider.getValue(), positionType);
            } else {
               result = new TransferCommand(slider.getMarket(), slider.getValue(), positionType, newType);
            }
         }
         
         // The overlay is removed and the state reset whatever the drop produced, including a null
         // result.
         container.setOverlay(null);
         touchState = 0;
      }
      
      return result;
   }
   
   /** Exposes slider layout metrics. */
   public Rect getFirstButtonRect() {
      // The square at the outer end of the slider button, in the same coordinates as the slider's
      // bounds.
      return slider.getButtonRect();
   }
   
   public Rect getIconRect() {
      return slider.getIconRect();
   }
   
   public Rect getIndicatorRect() {
      return slider.getIndicatorRect();
   }
   
   public int getTopBound() {
      return slider.getTopBound();
   }

   public int getBottomBound() {
      return slider.getBottomBound();
   }}
