/*
 * Runs the level intro screen: a full-size LevelOverlay behind a ChartAxisOverlay panel, over
 * which draw traces a profit curve segment by segment and places a pulsing marker at its tip.
 * setProgress and requestAdvance raise targetTicks and register this object with CacheScheduler.
 * Each isValid call then reveals one more segment until visibleCount reaches the target. When
 * visibleCount reaches maxTicks, one more than the bitmap cache count and so beyond what a
 * progress of 1.0 alone yields, isValid turns on the start prompt. That enables hitTest, and a
 * touch released inside the prompt area calls the listener's onReady. setBounds must run before
 * draw, because it sizes both overlays, the paints and tickSpacing.
 */
package com.elvato.game.stockmarket.pulse;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elvato.cache.CacheScheduler;
import com.elvato.cache.Validatable;
import com.elvato.game.stockmarket.GameStateListener;
import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class LevelScreen extends Widget
  implements Validatable
{
  /**
   * Text anchors used by LevelOverlay, each a pair of fractions of the content width and height.
   */
  final static float[] levelPosition = {0.016145833f, 0.047222223f};
  final static float[] numberPosition = {0.0375f, 0.1537037f};
  final static float[] pricePosition = {0.9328125f, 0.1537037f};
  final static float[] descriptionPosition = {0.0671875f, 0.2842593f};
  final static float[] wrapPosition = {0.08020833f, 0.34907407f};

  // Relative heights of the sample profit curve, one per tick
  private final static float[] chartLevels = {0.0f, 0.12f, 0.2f, 0.23f, 0.3f,
                                              0.5f, 0.4f, 0.35f, 0.45f, 0.3f,
                                              0.2f, 0.28f, 0.37f, 0.35f,
                                              0.48f, 0.45f, 0.48f, 0.54f, 0.59f,
                                              0.61f, 0.69f, 0.59f, 0.62f, 0.54f,
                                              0.50f, 0.58f, 0.53f, 0.69f, 0.63f,
                                              0.60f, 0.68f, 0.77f, 0.88f, 0.85f,
                                              0.78f, 0.85f };

  private final static float[] startTextRatio = {0.5f, 0.9111111f};

  private LevelOverlay backgroundOverlay;
  private ChartAxisOverlay chartAxes;
  /**
   * Number of segments currently drawn; it only grows, by one in each isValid call that finds it
   * below targetTicks.
   */
  private int visibleCount = 0;
  /**
   * One more than the bitmap cache count; tickSpacing divides the plot width by it, so maxTicks
   * segments reach the right edge.
   */
  private int maxTicks;
  private int targetTicks;

  private float tickSpacing;
  private Paint linePaint;
  private Paint axisPaint;
  float strokeWidth;
  private PulseRing marker;

  String levelLabel = "Level";
  String introA = "As a ", introAn = "As an ", goalText = ", your goal is to make ",
         deadlineText = " in profit before ", endPunctuation = ".";

  Typeface semiboldFont, boldFont, extraBoldFont;

  private int startTextSize;
  private Rect startBounds = new Rect();

  private boolean showStart = false;
  private String startText = "Click Here to Start the Game";
  private int[] startTextPos = new int[2];
  private GameStateListener listener;
  private boolean advanceRequested;

  int level;

  public LevelScreen( int level, ElementView host, Widget parent,
                      GameStateListener listener )
  {
    super( host, parent );
    
    this.level = level;
    // An out-of-range level falls back to 0, so the overlays can index LevelTable.levelConfigs
    // with it.
    if ( this.level < 0 || this.level >= LevelTable.levelConfigs.length )
      this.level = 0;
    maxTicks = host.getBitmapCache().getCount() + 1;
    targetTicks = 0;
    advanceRequested = false;
    
    tickSpacing = 0.0f;
    marker = new PulseRing();
    marker.setFillColor( -53200 );
    marker.setStrokeColor( -53200 );

    linePaint = new Paint();
    linePaint.setColor( 0xff800000 );
    linePaint.setAntiAlias( true );
    linePaint.setStrokeCap( Paint.Cap.ROUND );
    axisPaint = new Paint();
    axisPaint.setColor( 0xffa0a0a0 );

    semiboldFont = Typeface.createFromAsset( host.getContext().getAssets(),
                                             "OpenSans-Semibold.ttf" );
    boldFont = Typeface.createFromAsset( host.getContext().getAssets(),
                                         "OpenSans-Bold.ttf" );
    extraBoldFont = Typeface.createFromAsset( host.getContext().getAssets(),
                                              "OpenSans-ExtraBold.ttf" );    

    chartAxes = new ChartAxisOverlay( this, host, this );
    backgroundOverlay = new LevelOverlay( this, host, this );

    this.listener = listener;
  }

  public void setProgress(float progress)
  {
    // Progress is a fraction of the cache count, rounded to the nearest tick: with 20 cached
    // items, 0.5 gives 10 and 1.0 gives 20. An earlier requestAdvance keeps its extra tick, so the
    // target can reach maxTicks, 21 here.
    targetTicks = (int)( progress * getHost().getBitmapCache().getCount() + 0.5f );
    if ( true == advanceRequested )
      ++targetTicks;
    CacheScheduler.getInstance().add( this );
  }

  @Override
  public void setBounds( int left, int top, int right, int bottom )
  {
    super.setBounds( left, top, right, bottom );
    backgroundOverlay.setBounds( left, top, right, bottom );
    // Start prompt: the text is centred at half the width with its baseline at about 91% of the
    // height. Its touch area spans 83% to 95.5% of the height with 20.6% margins on each side, in
    // absolute coordinates taken from getLeft and getTop.
    startTextSize = (int)( 0.044444446f * getContentHeight() );
    startTextPos[0] = (int)( startTextRatio[0] * getContentWidth() );
    startTextPos[1] = (int)( startTextRatio[1] * getContentHeight() );
    final int sideMarginStart = (int)( 0.2057292f * getContentWidth() );
    startBounds.set( getLeft() + sideMarginStart,
                     getTop() + (int)( 0.83055556f * getContentHeight() ),
                     getRight() - sideMarginStart,
                     getTop() + (int)( 0.95462966f * getContentHeight() ) );

    // The chart panel is inset 16.875% of the width on each side and spans roughly 45% to 78.5% of
    // the height.
    final int sideMargin = (int)( 0.16875f * getContentWidth() );
    final int topMargin = (int)( 0.45185184f * getContentHeight() );
    final int bottomMargin = (int)( 0.78518516f * getContentHeight() );
    strokeWidth = 0.0039894f * getContentHeight();
    linePaint.setStrokeWidth( strokeWidth );
    axisPaint.setStrokeWidth( strokeWidth );
    chartAxes.setBounds( getLeft() + sideMargin, topMargin + getTop(),
                         getRight() - sideMargin,
                         bottomMargin + getTop() );

    // Must follow chartAxes.setBounds, which recomputes the plot area read here; with a plot width
    // of 630 and maxTicks 21, each tick is 30 pixels.
    tickSpacing = (float)chartAxes.getPlotArea().width() / maxTicks;
    marker.setRadiusRange( (int)( 0.013298f * getContentHeight() ),
                           (int)( 0.026596f * getContentHeight() ) );
    CacheScheduler.getInstance().add( marker );
  }

  @Override
  public void draw( Canvas canvas )
  {
    Rect bounds;
    int originX, baseY;
    int x, y, newY = 0, newX;
    int i;
    
    backgroundOverlay.draw( canvas );
    chartAxes.draw( canvas );

    bounds = chartAxes.getPlotArea();
    // Plot-area coordinates are local to chartAxes, so its left and top are added to reach this
    // widget's canvas coordinates.
    originX = chartAxes.getLeft() + bounds.left;
    baseY = chartAxes.getTop() + bounds.bottom;
    x = originX;
    y = baseY - (int)( chartLevels[0] * bounds.height() );
    for( i = 1; i <= visibleCount; ++i )
    {
      newX = originX + (int)( i * tickSpacing );
      // Indices from 36 on, past the end of chartLevels, plot at the top of the plot area.
      if ( i < chartLevels.length )
        newY = baseY - (int)( chartLevels[i] * bounds.height() );
      else
        newY = baseY - bounds.height();
      canvas.drawLine( x, y, newX, newY, linePaint );
      y = newY;
      x = newX;
    }
    // A vertical drop from the curve's tip to the baseline, shifted left by half a stroke, marks
    // the current position, and the marker is centred on the tip.
    newX = (int)( x - strokeWidth / 2.0f );
    canvas.drawLine( newX, y, newX, baseY - strokeWidth / 2.0f,
                     axisPaint );
    marker.setCenter( x, y );
    marker.draw( canvas );

    // The prompt text appears only after isValid has seen visibleCount reach maxTicks.
    if ( true == showStart )
    {
      Paint textPaint;

      textPaint = new Paint();
      textPaint.setTextSize( startTextSize );
      textPaint.setColor( -4144960 );
      textPaint.setTypeface( semiboldFont );
      textPaint.setAntiAlias( true );
      textPaint.setTextAlign( Paint.Align.CENTER );
      canvas.drawText( startText, startTextPos[0], startTextPos[1], textPaint );
    }
  }

  @Override
  public boolean isValid()
  {
    // showStart is set before the target check, so it turns on even in a call with no step left.
    // With maxTicks 21 and targetTicks 21, the call that finds 20 raises it to 21 and returns
    // true; the next call sets showStart and returns false.
    if ( visibleCount >= maxTicks )
      showStart = true;
    if ( visibleCount >= targetTicks )
      return false;
    ++visibleCount;
    return true;
  }

  @Override
  public boolean hitTest( int x, int y )
  {
    // A touch counts only once the start prompt is shown and only inside startBounds.
    return ( true == showStart && this.startBounds.contains( x, y ) );
  }

  @Override
  public void release()
  {
    super.release();
    // Each overlay is released once and its field nulled, so a second release call skips it.
    if ( null != backgroundOverlay )
    {
      backgroundOverlay.release();
      backgroundOverlay = null;
    }
    if ( null != chartAxes )
    {
      chartAxes.release();
      chartAxes = null;
    }
  }

  @Override
  public Object onTouchUp( int x, int y )
  {
    if ( startBounds.contains( x, y ) )
      listener.onReady();
    return null;
  }

  /**
   * Adds the single extra tick once, and later calls do nothing; setProgress reapplies the extra
   * tick each time it recomputes the target.
   */
  public void requestAdvance()
  {
    if ( false == advanceRequested )
    {
      advanceRequested = true;
      ++targetTicks;
      CacheScheduler.getInstance().add( this );
    }
  }
}
