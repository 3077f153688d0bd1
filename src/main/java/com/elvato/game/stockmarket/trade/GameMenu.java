package com.elvato.game.stockmarket.trade;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.chart.TradeDetailPanel;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * The game menu mini-panel.
 */
public class GameMenu extends TogglePanel {
  /**
   * A selection is reported only if the release lands inside the button that hitTest recorded. The
   * press is always cleared, so a touch-up with no hitTest before it returns null.
   */
  @Override
  public Object onTouchUp(int x, int y) {
	Object retVal = null;
	if (selectedIndex >= 0 && buttonBounds[selectedIndex].contains(x, y)) {
	  retVal = new MenuSelection(selectedIndex);
	}
    selectedIndex = -1;

    return retVal;
  }

  /**
   * Records which button, if any, was pressed.
   */ 
  @Override
  public boolean hitTest(int x, int y) {
    // Every touch inside the panel is consumed, even between buttons, so it never reaches widgets
    // underneath. In that case selectedIndex -1 means no button.
    if (getBounds().contains(x, y)) {
      // just determine which button they hit
      for (int i = 0; i < 2; i++) {
        if (buttonBounds[i].contains(x, y)) {
          selectedIndex = i;
          return true;
        }
      }
      selectedIndex = -1;
     return true;
    }

    return false;
  }

  // button display and state
  private int selectedIndex = -1;

  /**
   Clean up all the resources.
   */
  @Override
  public void release() {
    if (renderer != null) {
      renderer.release();
    }
    // After release, setBounds and draw dereference a null renderer, so neither may run again.
    renderer = null;
    super.release();
  }
  
  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    // layout elements
    int H = bottom - top;
    // scaleFactors has two entries, so DeviceInfo.largeScreen must be 0 or 1. Example for H = 1000
    // at index 0: scale 70, padding 39, buttonWidth 1054, buttonHeight 128, spacing 52, titleGap
    // 91.
    scale = scaleFactors[DeviceInfo.largeScreen] * H;
    titleSize = 0.875f * scale;
    padding   = (int) (0.5666667f * scale);
    buttonWidth   = (int) (15.066667f * scale);
    buttonHeight  = (int) (1.833333f * scale);
    buttonSpacing = (int) (0.75f * scale);
    titleGap      = (int) (1.3f * scale);
    cornerRadius  = 0.266667f * scale;
    strokeWidth   = 0.0666667f * scale;

    // set size
    int W = right - left;
    int mWidth = buttonWidth + 2 * padding;
    // The height is padding above and below, the title gap, two buttons and one gap between them.
    // With the numbers above the panel is 1132 x 477, centred in the given box.
    int mHeight = 2 * padding + titleGap + 2 * buttonHeight + 1 * buttonSpacing;
    int mLeft = (W - mWidth) / 2;
    int mTop = (H - mHeight) / 2;
    super.setBounds(left + mLeft, top + mTop, left + mLeft + mWidth, top + mTop + mHeight);

    // compute button bounds
    int off = padding + titleGap;
    int dy = buttonHeight + buttonSpacing;
    for (int i = 0; i < buttonBounds.length; i++) {
      buttonBounds[i].set(0, 0, buttonWidth, buttonHeight);
      // Button rects are in screen coordinates. GameMenuView subtracts getLeft()/getTop() to draw
      // them in local space.
      buttonBounds[i].offset(getLeft() + padding, getTop() + off + i * dy);
    }

    // set renderer boundary: which is the same as ours
    renderer.setBounds(getLeft(), getTop(), getRight(), getBottom());
  }

  @Override
  public void draw(Canvas g) {
    g.save();
    // clip to this region
    g.clipRect(getBounds());
    // render
    renderer.draw(g);
    // restore clip region
    g.restore();
  }

  public GameMenu(ElementView host, TradeDetailPanel parentWidget) {
    super(host, parentWidget, true);
    titleFont = Typeface.createFromAsset(host.getContext().getAssets(), "OpenSans-Bold.ttf");
    buttonBounds = new Rect[2];
    for (int i = 0; i < buttonBounds.length; i++) {
      buttonBounds[i] = new Rect();
    }

    // child elements for internal rendering
    renderer = new GameMenuView(this, host, this);

    // full bounds is based on the chart
    if (parentWidget != null) {
      // With a null parentWidget no bounds are set here. setBounds must be called before drawing
      // or hit testing.
      setBounds(parentWidget.getLeft(), parentWidget.getTop(), parentWidget.getRight(), parentWidget.getBottom());
    }
  }

  /**
   * Sizing based on the control and screen resoutuon.
   */
  float scale;

  /**
   * Vertical fraction of the control height to reserve, by screen size.
   */
  private static final float[] scaleFactors = {
    0.07f,      // small screen
    0.041958f,  // large screen
  };

  /**
   * Static resources.
   */
  String title = "Game Menu";
  /**
   * Indexed by button index, so this needs one label per entry of buttonBounds.
   */
  String[] buttonLabels = new String[] { "Restart Level", "Save and Quit" };
  static final int[] panelColors = { 0xff606060, 0xff202020 };
  static final int[] buttonColors = { 0xff606060, 0xff404040 };

  /**
   * Screen bounds of each menu button.
   */
  Rect[] buttonBounds;

  /**
   * Sizing parameters.
   */
  int padding;
  int buttonWidth;
  int buttonHeight;
  private int buttonSpacing;
  int titleGap;
  float strokeWidth;
  float cornerRadius;
  float titleSize;

  /**
   * Specialized view that handles our custom rendering.
   */
  private GameMenuView renderer;

  /**
   * The font with which all text will be rendered.
   */
  Typeface titleFont;
}
