package com.elvato.game.stockmarket.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.headlines.PlayerTitles;
import com.elvato.game.stockmarket.headlines.QuarterFormatter;
import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Pre-rendered bitmap behind the summary. It holds the gradient, the bottom edge lines, and the
 * level title, goal and deadline text.
 */
class BackdropPanel extends BitmapElement {
  /** Summary panel which owns the backdrop. */
  final SummaryPanel owner;

  /**
   * Create a summary panel backdrop assigned to an element view
   * and parent element.
   *
   * @param owner summary panel which owns the backdrop.
   * @param view the element view that renders this element.
   * @param parent the parent element.
   */
  public BackdropPanel(SummaryPanel owner, ElementView view, Widget parent) {
    super(view, parent);
    this.owner = owner;
  }

  /**
   * Draw the the gradient background.
   *
   * @param c the canvas to draw to.
   */
  private void drawBackground(Canvas c) {
    // Drawn in the bitmap's own coordinates, from 0,0 to the canvas size.
    GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SummaryPanel.gradientColors);
    gradientDrawable.setDither(true);
    gradientDrawable.setBounds(0, 0, c.getWidth(), c.getHeight());
    gradientDrawable.draw(c);
    // Draw the edge lines along the bottom.
    final Paint paint = new Paint();
    paint.setColor(0xFF646464);
    // Three one-pixel lines run along the bottom: light on the last and third-to-last rows, with a
    // darker one between them.
    c.drawLine(0f,c.getHeight()-1,c.getWidth(),c.getHeight()-1,paint);
    c.drawLine(0f,c.getHeight()-3,c.getWidth(),c.getHeight()-3,paint);
    paint.setColor(0xFF414141);
    c.drawLine(0f, c.getHeight()-2, c.getWidth(), c.getHeight()-2, paint);
  }

  private void drawLabels(Canvas c){
    final Paint paint = new Paint();
    paint.setColor(0xFFD0D0D0);
    paint.setAntiAlias(true);
    paint.setTextSize(getContentHeight()*SummaryPanel.titleSizeRatios[DeviceInfo.largeScreen]);
    paint.setTypeface(owner.boldFont);
    // The x positions are fractions of this text column width and the y positions are fractions of
    // the height. At width 800 the title sits at x 0.1 * 200 = 20.
    final float left = c.getWidth()*SummaryPanel.xRatios[0];
    final float top = c.getHeight();
    c.drawText(PlayerTitles.getTitle(LevelTable.levelConfigs[Toggles.levelIndex].tier),SummaryPanel.titlePosRatios[0]*left,SummaryPanel.titlePosRatios[1]*top,paint);
     // Draw the goal and deadline labels.
    paint.setTypeface(owner.semiboldFont);
    paint.setTextSize(0.06590621f*c.getHeight());
    paint.setColor(0xFF606060);
    // The goal is held in cents: 1234567 prints as $12,345.67.
    long goal = LevelTable.levelConfigs[Toggles.levelIndex].goal;
    c.drawText(String.format(owner.goalFormat, goal/100L, goal%100L),SummaryPanel.amountPosRatios[0]*left,SummaryPanel.amountPosRatios[1]*top,paint);
    // The deadline must fit in a short for this cast to keep its value.
    short qtr = (short) LevelTable.levelConfigs[Toggles.levelIndex].quarterCount;
    c.drawText(String.format(owner.beforeFormat, QuarterFormatter.formatQuarter(qtr)),left*SummaryPanel.beforePosRatios[0],top*SummaryPanel.beforePosRatios[1],paint);
 }
 
  @Override
  public void drawContent(Canvas c) {
      drawBackground(c);
      drawLabels(c);
  }
}
