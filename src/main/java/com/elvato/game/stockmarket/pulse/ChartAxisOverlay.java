/*
 * Draws the frame of the level screen's profit chart into its own bitmap. setBounds turns the
 * height into a unit, a corner radius and a plot rectangle, and drawContent clears the bitmap,
 * paints a vertical gradient, then lays the labels and the tick grid over it. LevelScreen places
 * this element inside its chart band and computes tickSpacing from the plot width right after
 * calling setBounds. It then draws its profit line at plot coordinates offset by this element's
 * left and top. Stroke width and the bold font come from LevelScreen, which sets strokeWidth in
 * its own setBounds just before sizing this element.
 */
package com.elvato.game.stockmarket.pulse;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Bitmap element that draws a rounded gradient panel with a "Loading..." title, 0% and 100%
 * labels, a rotated "Profits" label and the tick grid. plotArea is the plot area in local
 * coordinates, and LevelScreen reads it through getPlotArea.
 */
class ChartAxisOverlay extends BitmapElement
{
  private final int[] gradientColors = { 0xffefefef, 0xffa0a0a0 };
  private final float cornerRatio = 0.0212766f;
  /**
   * Set in setBounds; a height of 334 gives (int)(334 * cornerRatio) = 7.
   */
  private int cornerRadius;
  private final int textColor = 0xff202020;
  /**
   * Base for text size and spacing; a height of 334 gives (int)(334 * unitRatio) = 22, which also
   * fixes the margins and tick lengths.
   */
  private int unit;
  private final float unitRatio = 0.066667f;
  private Rect plotArea;
  final LevelScreen owner;
  
  public ChartAxisOverlay( LevelScreen owner, ElementView host, Widget parent )
  {
    super(host, parent);
    this.owner = owner;
    plotArea = new Rect();
  }

  /**
   * The gradient covers the full canvas with rounded corners; dithering reduces visible banding.
   */
  private void drawBackground( Canvas canvas )
  {
    GradientDrawable gd;

    gd = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM,
                               gradientColors );
    gd.setDither( true );
    gd.setBounds( 0, 0, canvas.getWidth(), canvas.getHeight() );
    gd.setCornerRadius( this.cornerRadius );
    gd.draw( canvas );
  }

  private void drawLabels( Canvas canvas )
  {
    Paint paint;
    
    paint = new Paint();
    paint.setColor( this.textColor );
    paint.setTextSize( this.unit );
    paint.setAntiAlias( true );
    paint.setTypeface( this.owner.boldFont );
    paint.setTextAlign( Paint.Align.CENTER );
    // Centred title with its baseline one unit from the top, inside the 1.5-unit top margin.
    canvas.drawText( "Loading...", canvas.getWidth() / 2, this.unit, paint );
    paint.setTextAlign( Paint.Align.LEFT );
    // Left and right alignment pin "0%" and "100%" to the plot edges; both baselines sit a quarter
    // unit above the canvas bottom.
    canvas.drawText( "0%", this.plotArea.left,
                     canvas.getHeight() - unit / 4, paint );
    paint.setTextAlign( Paint.Align.RIGHT );
    canvas.drawText( "100%", this.plotArea.right,
                     canvas.getHeight() - unit / 4, paint );
    paint.setTextAlign( Paint.Align.CENTER );
    // Translating and then rotating -90 degrees draws "Profits" upward along the left margin,
    // centred on the height; restore undoes the transform before drawGrid runs.
    canvas.save();
    canvas.translate( this.unit, canvas.getHeight() / 2 );
    canvas.rotate( -90.0f );
    canvas.drawText( "Profits", 0.0f, 0.0f, paint );
    canvas.restore();
  }

  private void drawGrid(Canvas canvas)
  {
    Paint paint = new Paint();
    paint.setColor( this.textColor );
    paint.setStrokeWidth( owner.strokeWidth );

    // For unit 22 these are 16, 11, 5 and 8 pixels.
    final int bigLength = 3 * unit / 4;
    final int halfLength = unit / 2;
    final int quarterLength = halfLength / 2;
    final int smallLength = bigLength / 2;
    // Both axes overshoot the plot: the vertical one by halfLength below it, the horizontal one by
    // bigLength to its left.
    canvas.drawLine( plotArea.left, plotArea.top, plotArea.left,
                     plotArea.bottom + halfLength, paint );
    canvas.drawLine( plotArea.left - bigLength, plotArea.bottom,
                     plotArea.right, plotArea.bottom, paint );

    // Bottom ticks sit at the quarters (halfLength long) and the eighths (quarterLength long),
    // each moved left by half a stroke so the right-edge tick stays inside plotArea.
    float newX = plotArea.right - owner.strokeWidth / 2.0f;
    canvas.drawLine( newX, plotArea.bottom, newX, plotArea.bottom + halfLength,
                     paint );

    newX = plotArea.left + 0.5f * plotArea.width() - owner.strokeWidth / 2.0f;
    canvas.drawLine( newX, plotArea.bottom, newX, plotArea.bottom + halfLength,
                     paint );

    newX = plotArea.left + 0.75f * plotArea.width() - owner.strokeWidth / 2.0f;
    canvas.drawLine( newX, plotArea.bottom, newX, plotArea.bottom + halfLength,
                     paint );

    newX = plotArea.left + 0.25f * plotArea.width() - owner.strokeWidth / 2.0f;
    canvas.drawLine( newX, plotArea.bottom, newX, plotArea.bottom + halfLength, paint );
  
    newX = plotArea.left + 0.125f * plotArea.width() - owner.strokeWidth / 2.0f;
    canvas.drawLine( newX, plotArea.bottom, newX, plotArea.bottom + quarterLength, paint ); 
    
    newX = plotArea.left + 0.375f * plotArea.width() - owner.strokeWidth / 2.0f;
    canvas.drawLine( newX, plotArea.bottom, newX, plotArea.bottom + quarterLength, paint ); 
    newX = plotArea.left + 0.625f * plotArea.width() - owner.strokeWidth / 2.0f;
    canvas.drawLine( newX, plotArea.bottom, newX, plotArea.bottom + quarterLength, paint ); 
    newX = plotArea.left + 0.875f * plotArea.width() - owner.strokeWidth / 2.0f;
    canvas.drawLine( newX, plotArea.bottom, newX, plotArea.bottom + quarterLength, paint );
  
    // Left ticks at the top and the middle are bigLength long and those at the quarter heights
    // smallLength; the half-stroke shift keeps the top tick inside the plot.
    float newY = plotArea.top + owner.strokeWidth / 2.0f;
    canvas.drawLine( plotArea.left - bigLength, newY, plotArea.left, newY, paint );
    newY = plotArea.bottom - 0.5f * plotArea.height() + owner.strokeWidth / 2.0f;
    canvas.drawLine( plotArea.left - bigLength, newY, plotArea.left, newY, paint );
    newY = plotArea.bottom - 0.25f * plotArea.height() + owner.strokeWidth / 2.0f;
    canvas.drawLine( plotArea.left - smallLength, newY, plotArea.left, newY, paint );
    newY = plotArea.bottom - 0.75f * plotArea.height() + owner.strokeWidth / 2.0f;
    canvas.drawLine( plotArea.left - smallLength, newY, plotArea.left, newY, paint ); 
  }

  /**
   * Returns the field itself; its values only mean something after setBounds has run, which is
   * when LevelScreen reads it.
   */
  public Rect getPlotArea()
  {
    return plotArea;
  }

  @Override
  public void setBounds( int left, int top, int right, int bottom )
  {
    // Only the height drives unit and radius. With bounds 600 by 334, unit is 22 and plotArea
    // becomes (44, 33, 578, 301) in local coordinates.
    final int height = bottom - top;
    this.cornerRadius = (int)( height * cornerRatio );
    this.unit = (int)( height * unitRatio );
    plotArea.set( unit * 2, unit * 3 / 2, right - left - unit,
                 height - unit * 3 / 2 );

    super.setBounds(left, top, right, bottom);
  }
  
  @Override
  public void drawContent( Canvas canvas )
  {
    // Clearing the bitmap first leaves the corners outside the rounded gradient transparent.
    canvas.drawColor( 0, PorterDuff.Mode.CLEAR );
    drawBackground( canvas );
    drawLabels( canvas );
    drawGrid( canvas );
  }
}
