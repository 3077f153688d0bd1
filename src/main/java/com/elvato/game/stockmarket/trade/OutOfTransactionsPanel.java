package com.elvato.game.stockmarket.trade;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.anchor.AnchorPoints;
import com.elvato.game.stockmarket.anchor.UiPosition;
import com.elvato.game.stockmarket.layout.WrappedText;
import com.elvato.game.stockmarket.chart.Frame;
import com.elvato.game.stockmarket.chart.TradeDetailPanel;
import com.elvato.game.stockmarket.widgets.Slidable;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * indicate out of transactions
 */
public class OutOfTransactionsPanel extends TogglePanel {
  /**
   * Starts hidden and inactive. parentWidget must be non-null, because its size drives everything.
   * Example: height 800 at index 0 gives textSize 56 and arrowSize 42.
   */
  public OutOfTransactionsPanel(Slidable controller, Frame screen, ElementView host, TradeDetailPanel parentWidget) {
    super(host, parentWidget, false, false);

    transactionController = controller;
    this.screen = screen;
    arrow = new ArrowView(this, host, this);

    // init message
	textSize = (int) (textSizeRatios[DeviceInfo.largeScreen] * parentWidget.getContentHeight());
	messageLabel = new WrappedText(host, this, true);
	messageLabel.setColor(0xffefefef);
	messageLabel.setPadding(textSize, textSize/2);
	messageLabel.setText(message);
	messageLabel.setAlign(Paint.Align.LEFT);
	messageLabel.setTextSize(textSize);
	messageLabel.setTypeface(Typeface.createFromAsset(host.getContext().getAssets(), "OpenSans-Bold.ttf"));
			
    // arrow and box sizing
	arrowSize = (int) (0.75f * textSize);
    arrowOffset = 0.00625f * parentWidget.getContentWidth();
    arrowStroke = 0.002702703f * parentWidget.getContentHeight();

    // Must come after messageLabel and arrowSize are set, since setBounds reads both.
    setBounds(parentWidget.getLeft(), 
    		parentWidget.getTop(), 
    		parentWidget.getRight(), 
    		parentWidget.getBottom());
  }

  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    // set target text position
    // breathing room
    int mRight = right - (int) (0.039f * (right - left));
    // Example: width 1000 at index 0 gives mRight 961 and mWidth 550, so the message spans
    // 411..961.
    int mWidth = (int) (widthRatios[DeviceInfo.largeScreen] * (right - left));
    
    // left edge of the message
    int titleLeft = mRight - mWidth;
	// The label starts arrowSize below the top, leaving a strip for the arrow drawn above the box.
	messageLabel.setBounds(titleLeft, top + arrowSize, mRight, top + 500);

    // The panel spans the label horizontally and runs from the top through the arrow strip, so the
    // arrow area is also hit-testable.
    super.setBounds(messageLabel.getLeft(), 
    		top, 
    		messageLabel.getRight(), 
    		messageLabel.getBottom());

    // our point
    titleOffset = AnchorPoints.anchorOf(UiPosition.TITLE_TRANSACTION_BOTTOM_CENTER, 
    		null, 
    		screen).getX() - getLeft();

    // set arrow to be flush with the our hit bounds
    arrow.setBounds(getLeft(), 
    		getTop(), 
    		getRight(), 
    		getBottom());
  }

  /**
   * Size derived from title item size.
   */
  private int textSize;

  /**
   * For translating screen points to clip bounds.
   */
  private Frame screen;
  
  /**
   * Corner radius of the message box.
   */
  float arrowOffset;
  int arrowSize;
  float arrowStroke;

  private Slidable transactionController;

  /**
   * Arrow that points at where the dude should click to buy transactions.
   */
  private ArrowView arrow;

  private WrappedText messageLabel;

  /**
   * The point from which the arrow origin sprouts.
   */
  int titleOffset;

  @Override
  public void draw(Canvas g) {
    g.save();
    g.clipRect(getBounds());
    arrow.draw(g);
    messageLabel.draw(g);
    g.restore();
  }

  // inherited
  @Override
  public boolean hitTest(int x, int y) {
    // Any press inside the bounds arms the action. onTouchUp then fires it wherever the finger is
    // released.
    if (getBounds().contains(x, y)) {
      pressed = true;
      return true;
    }
    pressed = false;
    return false;
  }

  private boolean pressed = false;
  
  @Override
  public void release() {
    if (arrow != null) {
      arrow.release();
    }
    if (messageLabel != null) {
      messageLabel.release();
    }
    messageLabel = null;
    arrow = null;
    super.release();
  }

  @Override
  public Object onTouchUp(int x, int y) {
    Object retVal = null;
    if (pressed) {
      // Toggles the controller and then removes this panel as the parent's overlay. getParent()
      // must be a TradeDetailPanel.
      transactionController.toggle();
      // close
      TradeDetailPanel parent = (TradeDetailPanel) getParent();
      parent.setOverlay((TogglePanel) null);
    } else {
      pressed = false;
    }
    return retVal;
  }

  // sizing
  private final static float[] widthRatios = {
    0.55f,      // small
    0.32734376f,      // large
  };

  private final static float[] textSizeRatios = {
    0.07f,      // small screen
    0.037f,      // large screen
  };

  // message text
  private String message = "You are out of transactions! Click here to get more.";

  // static resources
  static final int[] gradientColors = { 0xff606060, 0xff404040 };
} // class OutOfTransactionsPanel
