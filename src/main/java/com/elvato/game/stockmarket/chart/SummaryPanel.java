package com.elvato.game.stockmarket.chart;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.headlines.QuarterFormatter;
import com.elvato.game.stockmarket.holdings.Bar;
import com.elvato.game.stockmarket.holdings.MarginPosition;
import com.elvato.game.stockmarket.holdings.Position;
import com.elvato.game.stockmarket.layout.EllipsizedLabel;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.messages3.AdvanceUpdate;
import com.elvato.game.stockmarket.messages3.BuySellUpdate;
import com.elvato.game.stockmarket.messages3.UpdateMessage;
import com.elvato.game.stockmarket.portfolio.ExposureType;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Lays out the fund summary in three areas. Text labels take the left quarter. The pie chart runs
 * up to 60% of the width. The caption and returns chart fill the rest of the right side.
 */
public class SummaryPanel extends Widget {
  /**
   * updateSlices picks a color by slice position, so at most 18 slices can be colored. A
   * nineteenth slice would index past the end.
   */
  private static final int[] sliceColors = {
      0xFFFF0000, 0xFF00FF00, 0xFF0000FF,
      0xFFFF8000, 0xFF00FF80, 0xFF8000FF,
      0xFFFF0080, 0xFF80FF00, 0xFF0080FF,
      0xFFFF8080, 0xFF80FF80, 0xFF8080FF,
      0xFFFFA050, 0xFF50FFA0, 0xFFA050FF,
      0xFFFF50A0, 0xFFA0FF50, 0xFF50A0FF,
  };

  /**
   * Fractions of the panel width: [0] ends the text column and starts the pie chart, and [1] ends
   * the pie chart. At width 800 the pie spans x 200 to 480 from the left edge.
   */
  final static float[] xRatios = new float[] { 0.25f, 0.60f };

  final static int[] gradientColors = {
      0xFF414141, 0xFF202020
  };

  /**
   * Indexed by DeviceInfo.largeScreen, so that value must be 0 or 1.
   */
  private final static float[] textSizeRatios = new float[] { 0.1f, 0.13688213f };
  /**
   * [0] scales the text column width to give the left inset, and [1] scales the panel height to
   * give the top offset. rowRatios and row2Ratios follow the same pattern.
   */
  private final static float[] paddingRatios = new float[] { 0.06956522f, 0.07604563f };

  private final static float[] rowRatios = new float[] { 0.12812500f, 0.38022813f };

  private final static float[] row2Ratios = new float[] { 0.12812500f, 0.48288974f };

  /**
   * Indexed by DeviceInfo.largeScreen. The position ratios below are instead [x, y] pairs, with x
   * scaled by the text column width and y by the height.
   */
  final static float[] titleSizeRatios = new float[] { 0.08f, 0.09632450f };
  final static float[] titlePosRatios = new float[] { 0.10000000f, 0.33460100f };

  final static float[] amountPosRatios = new float[] { 0.10000000f, 0.85931560f };

  final static float[] beforePosRatios = new float[] { 0.24687500f, 0.93536120f };

  /** Backdrop containing gradient and goal text. */
  private BackdropPanel backdrop;
  /** Label showing the current quarter. */
  private EllipsizedLabel titleLabel;
  /** Label showing the total value of the fund. */
  private PriceLabel valueLabel;
  /** Label showing the return percentage of the fund. */
  private EllipsizedLabel percentLabel;
  /** Pie chart for position breakdown. */
  private PieChart pieChart;
  /** Caption label before the returns chart. */
  private EllipsizedLabel captionLabel;
  /** Price change chart for the returns history. */
  private PriceChart returnsChart;
  /** Fund holdings shown by the panel, or null if none are bound. */
  private Bar goalData;
  /** ELement clicked in the last touch down, or null if none. */
  private Widget selectedChild;

  /** Format string for the goal */
  String goalFormat = "Goal: $%,d.%02d in profit";
  /** Format string for the deadline */
  String beforeFormat = "before %s";
  /** Typeface for labels. */
  Typeface semiboldFont, boldFont;

  public SummaryPanel(ElementView view, Widget parent) {
    super(view, parent);
    // Fonts are loaded before the children are created. The backdrop reads them through its owner
    // each time it draws.
    semiboldFont = Typeface.createFromAsset(view.getContext().getAssets(),
        "OpenSans-Semibold.ttf");
    boldFont = Typeface.createFromAsset(view.getContext().getAssets(),
        "OpenSans-Bold.ttf");
    // Create the child elemenets.
    backdrop = new BackdropPanel(this, view, this);
    titleLabel = new EllipsizedLabel(view, this);
    titleLabel.setPadding(0, 0);
    titleLabel.setWrap(true);
    titleLabel.setTypeface(boldFont);
    titleLabel.setColor(0xFFEFEFEF);
    valueLabel = new PriceLabel(view, this);
    valueLabel.setPadding(0, 0);
    valueLabel.setWrap(true);
    valueLabel.setTypeface(semiboldFont);
    valueLabel.setColor(0xFF909090);
    percentLabel = new EllipsizedLabel(view, this);
    percentLabel.setPadding(0, 0);
    percentLabel.setWrap(true);
    percentLabel.setTypeface(semiboldFont);
    percentLabel.setColor(0xFF909090);
    pieChart = new PieChart(view, this);
    captionLabel = new EllipsizedLabel(view, this);
    captionLabel.setTypeface(semiboldFont);
    captionLabel.setText("Quarterly Returns:");
    captionLabel.setColor(0xFFEFEFEF);
    returnsChart = new PriceChart(view, this);
    // No goal data initially.
    this.goalData = null;
  }

  /**
   * Rebuilds the pie slices from goalData and does nothing while no fund is bound. The counting
   * pass and the filling pass must test the same conditions, because the first pass sizes the
   * arrays the second one fills.
   */
  private void updateSlices() {
    long[] values = null;
    PieSlice[] slices = null;
    long total = 0L;
    int count = 0;
    if(goalData == null) {
      return;
    }
    // Count the number of values to show.
    for(int index = 0; index < goalData.getPositionCount(); ++index) {
      final Position position = goalData.getPosition(index);
      if(position.getExchange() == ExposureType.PROPORTIONAL) {
        if(position.getProfit() > 0L) {
          ++count;
        }
      } else if(position.getExchange() == ExposureType.MARGIN) {
        MarginPosition margin = (MarginPosition) position;
        if(margin.getProfit() > 0L) {
          ++count;
        }
      }
    }
    // Include the cash if it's positive.
    if(goalData.getOpen() > 0L) {
      ++count;
    }
    // Create slices objects and corresponding values.
    if(count > 0) {
      values = new long[count];
      slices = new PieSlice[count];
      count = 0;
      for(int index = 0; index < goalData.getPositionCount(); ++index) {
        final Position position = goalData.getPosition(index);
        if(position.getExchange() == ExposureType.PROPORTIONAL) {
          if(position.getProfit() > 0L) {
            values[count] = position.getProfit();
            slices[count] = new PieSlice(pieChart,position.getTypeName(),0,sliceColors[count]);
            ++count;
          }
        } else if(position.getExchange() == ExposureType.MARGIN) {
          final MarginPosition margin = (MarginPosition)position;
          if(margin.getProfit() > 0L) {
            values[count] = margin.getProfit();
            slices[count] = new PieSlice(pieChart,margin.getTypeName(),0,sliceColors[count]);
            ++count;
          }
        }
      }
      if(goalData.getOpen() > 0L) {
        values[count] = goalData.getOpen();
        slices[count] = new PieSlice(pieChart,"Cash",0,sliceColors[count]);
        ++count;
      }
    } else {
      // Nothing to show: clear the chart.
      pieChart.setSlices(null);
      return;
    }
    // Compute total for percentages.
    for(int index = 0; index < count; ++index) {
      total += values[index];
    }
    // Compute percentages.
    for(int index = 0; index < count; ++index) {
      // Each slice gets its share of the total as a whole percent, rounded half away from zero: 3
      // of 7 gives 42.857, stored as 43. The rounded shares need not add up to 100; three equal
      // slices give 33 each.
      float value = (float) values[index] / total * 100F;
      int itemValue = (int) (value + (value >= 0F ? +0.5F : -0.5F));
      slices[index].value = itemValue;
    }
    // Assign updated values.
    pieChart.setSlices(slices);
    pieChart.refreshBitmap();
  }

  /**
   * Return a Rect for the area inside which pie chart events are
   * sent to the pie chart.
   */
  public  Rect getPieBounds(){
    // Returns a copy, so callers can change it without moving the pie chart.
    return new Rect(pieChart.getBounds());
  }
  
  
  
  /**
   * Set the bounds of this element.
   *
   * @param left x-coordinate for the left edge.
   * @param top y-coordinate for the top edge.
   * @param right x-coordinate for the right edge.
   * @param bottom y-coordinate for the bottom edge.
   */
  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    // Read before super.setBounds so that a resize can be told apart from a plain move or a repeat
    // call with the same size.
    final int prevWidth = getContentWidth();
    final int prevHeight = getContentHeight();
    // Use standard method to update bounds.
    super.setBounds(left, top, right, bottom);
    // Get the width of the text area left of the pie chart.
    final int leftWidth = (int)(getContentWidth() * xRatios[0]);
    // Get the left edge of the pie chart.
    final int centerLeft = getLeft() + leftWidth;
    // Get the right edge of the pie chart.
    final int sideRight = getLeft() + (int)(getContentWidth() * xRatios[1]);
    // At height 400 this gives a 40-pixel caption strip, a 30-pixel caption font and (40 - 30 + 1)
    // / 2 = 5 pixels of vertical padding. The returns chart is inset by this same height on the
    // right and bottom.
    final int captionHeight = (int)(getContentHeight() * 0.10f);
    final int captionBottom = getTop() + captionHeight;
    // Update text sizes if the size has changed.
    if(prevWidth != getContentWidth() || prevHeight != getContentHeight()) {
      final int textSize1 = (int)(getContentHeight() * textSizeRatios[DeviceInfo.largeScreen]);
      titleLabel.setTextSize(textSize1);
      titleLabel.setPosition(0,textSize1 * 3 / 4);
      // These two sizes use fixed height ratios whatever DeviceInfo.largeScreen is.
      final int textSize2 = (int)(getContentHeight() * 0.07604563f);
      valueLabel.setTextSize(textSize2);
      valueLabel.setPosition(0, textSize2 * 3 / 4);
      final int textSize3 = (int)(getContentHeight() * 0.06083650f);
      percentLabel.setTextSize(textSize3);
      percentLabel.setPosition(0, textSize3 * 3 / 4);
      final int captionFont = captionHeight * 3 / 4;
      captionLabel.setTextSize(captionFont);
      captionLabel.setPadding(5, (captionHeight - captionFont + 1) / 2);
    } 
    // Update the title label bounds.
    int textLeft = getLeft() + (int)(leftWidth * paddingRatios[0]);
    int textTop = getTop() + (int)(getContentHeight() * paddingRatios[1]);
    int textWidth = (int)(getContentWidth() * 0.30f);
    titleLabel.setBounds(textLeft,textTop,textWidth, textTop + titleLabel.getTextSize());
    // Update the value label bounds.
    textLeft = getLeft() + (int)(leftWidth * rowRatios[0]);
    textTop = getTop() + (int)(getContentHeight() * rowRatios[1]);
    valueLabel.setBounds(textLeft,textTop,centerLeft,textTop + valueLabel.getTextSize());
    // Update the percent label bounds.
    textLeft = getLeft() + (int)(leftWidth * row2Ratios[0]);
    textTop = getTop() + (int)(getContentHeight() * row2Ratios[1]);
    percentLabel.setBounds(textLeft,textTop,centerLeft,textTop + percentLabel.getTextSize());
    // Update the pie chart bounds.
    pieChart.setBounds(centerLeft, getTop(), sideRight, getBottom());
   // Update the caption label bounds.
    captionLabel.setBounds(sideRight, getTop(), getRight(), captionBottom);
    // Update the returns chart bounds.
    returnsChart.setBounds(sideRight, captionBottom, getRight()-captionHeight, getBottom()-captionHeight);
    // Update the backdrop gradient bounds.
    backdrop.setBounds(getLeft(), getTop(), getRight(), getBottom());
    // Runs after every child has its new bounds, so the caption and the backdrop bitmap are
    // rebuilt at the new size.
    if(prevWidth != getContentWidth() || prevHeight != getContentHeight()) {
      captionLabel.refreshBitmap();
      backdrop.refreshBitmap();
    }
  }

  /**
   * Draw this element to a canvas.
   *
   * @param c the canvas to draw to.
   */
  @Override
  public void draw(Canvas c) {  
   // Children are clipped to the panel and drawn back to front. The backdrop goes first so the
   // labels and charts cover it.
   c.save();
   c.clipRect(getBounds());
   backdrop.draw(c);
   titleLabel.draw(c);
   valueLabel.draw(c);
   percentLabel.draw(c);
   pieChart.draw(c);
   captionLabel.draw(c);
   returnsChart.draw(c);
   c.restore();
  }

  /**
   * Bind the fund of an advance update to the panel.
   *
   * @param status advance update, or null to leave the panel
   * unchanged.
   */
  public void bindPosition(AdvanceUpdate status) {
    // A null update leaves the panel and the bound fund as they were.
    if(status != null) {
      goalData = status.getAccount().getPayload();
      titleLabel.setText(QuarterFormatter.formatQuarter(status.getMarkets().getPeriod()));
      titleLabel.refreshBitmap();
      // The fund value is the positions' total plus the open cash balance.
      valueLabel.setValueCents(goalData.getPositionTotal() + goalData.getOpen());
      valueLabel.refreshBitmap();
      // Prints two decimals and a literal percent sign. String.format uses the default locale, so
      // the decimal separator can vary.
      percentLabel.setText(String.format("%.02f%%", goalData.getReturnPercent()));
      percentLabel.refreshBitmap();
      returnsChart.setValues(status.getAccount().getPayload().getDeltas());
      returnsChart.redraw();
      updateSlices();
    }
  }

  /**
   * Ignored until a fund is bound. The order is applied to the bound holdings, then only the value
   * and the slices are recomputed; the title, percentage and returns chart stay as they were.
   */
  public void applyOrder(BuySellUpdate status) {
     if(goalData != null) {
      goalData.applyUpdate(status);
      valueLabel.setValueCents(goalData.getPositionTotal() + goalData.getOpen());
      valueLabel.refreshBitmap();
      updateSlices();
    }
  }
  
  /**
   * Performs the same refresh as bindPosition, but for a general update message.
   */
  public void bindSummary(UpdateMessage status) {
    if(status != null) {
      goalData = status.getAccount().getPayload();
      titleLabel.setText(QuarterFormatter.formatQuarter(status.getMarkets().getPeriod()));
      titleLabel.refreshBitmap();
      final long fundValue = goalData.getPositionTotal() + goalData.getOpen();
      valueLabel.setValueCents(fundValue);
      valueLabel.refreshBitmap();
      percentLabel.setText(String.format("%.02f%%", goalData.getReturnPercent()));
      percentLabel.refreshBitmap();
      returnsChart.setValues(status.getAccount().getPayload().getDeltas());
      returnsChart.redraw();
      updateSlices();
    } 
  }
  
  /**
   * Only the returns chart takes touches; the pie chart and labels never become the selected
   * child. The selection is cleared on every test, so a miss drops the previous one.
   */
  @Override
  public boolean hitTest(int x, int y) {
    boolean match = false;
    selectedChild = null;
    if(getBounds().contains(x, y)) {
      if(returnsChart.hitTest(x,y)) {
        match = true;
        selectedChild = returnsChart;
      }
    }
    return match;
  }

  /**
   * Release any resources allocated by this element. After this
   * method is called, the element should be ready for garbage
   * collection.
   */
  @Override
  public void release() {
    // The null checks make a second call skip the children already released.
    if(backdrop != null) {
      backdrop.release();
    }
    if(titleLabel != null) {
      titleLabel.release();
    }
    if(valueLabel != null) {
      valueLabel.release();
    }
    if(percentLabel != null) {
      percentLabel.release();
    }
    if(pieChart != null) {
      pieChart.release();
    }
    if(captionLabel != null) {
      captionLabel.release();
    }
    if(returnsChart != null) {
      returnsChart.release();
    }
    backdrop = null;
    titleLabel = null;
    valueLabel = null;
    percentLabel = null;
    pieChart = null;
    captionLabel = null;
    returnsChart = null;
    selectedChild = null;
    semiboldFont = null;
    boldFont = null;
    goalData = null;
    super.release();
  }

  @Override
  public void onTouchMove(int x, int y) {
    if(selectedChild != null) {
      selectedChild.onTouchMove(x, y);
    }
  }

  /**
   * Hands the touch-up to the child chosen by hitTest and ends the gesture. Returns null if no
   * child was selected.
   */
  @Override
  public Object onTouchUp(int x, int y) {     
    Object event = null;
    // Delegate if there is a selected child.
    if(selectedChild != null) {
      event = selectedChild.onTouchUp(x, y);
      selectedChild = null;
    }

    return event;
  }

  /**
   * Return the bounding Rect for the returns chart.
   */
  public Rect getReturnsBounds(){
    return new Rect(returnsChart.getBounds());
  }

  /**
   * Each child keeps its own bounds, so each one must be moved along with the panel.
   */
  @Override
  public void translate(int xOffset, int yOffset) {
    super.translate(xOffset, yOffset);
    backdrop.translate(xOffset, yOffset);
    titleLabel.translate(xOffset, yOffset);
    valueLabel.translate(xOffset, yOffset);
    percentLabel.translate(xOffset, yOffset);
    pieChart.translate(xOffset, yOffset);
    captionLabel.translate(xOffset, yOffset);
    returnsChart.translate(xOffset, yOffset);
  }
}
