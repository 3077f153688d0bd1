/*
 * Paints the static parts of the level screen into one bitmap: a stretched background image, the
 * large level number with its caption, a right-aligned quarter text, and a sentence giving the
 * level's title, profit goal and deadline. drawContent runs these steps in order, so all text
 * lands on top of the background. Text and placement come from the owning LevelScreen. Its static
 * position arrays are fractions of this element's content size, and its strings, fonts and level
 * index decide what is written. Level data is looked up in LevelTable.levelConfigs, and the number
 * and the sentence are skipped when the index is outside that table.
 */
package com.elvato.game.stockmarket.pulse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.R;
import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.headlines.MarketSnapshot;
import com.elvato.game.stockmarket.headlines.PlayerTitles;
import com.elvato.game.stockmarket.headlines.QuarterFormatter;
import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

class LevelOverlay extends BitmapElement
{
  final LevelScreen owner;
  
  public LevelOverlay( LevelScreen owner, ElementView host, Widget parent )
  {
    super( host, parent );
    this.owner = owner;
  }

  private void drawBackground( Canvas canvas )
  {
    BitmapFactory.Options opts = new BitmapFactory.Options();
    Bitmap bitmap;
    Paint paint;

    // Lower memory classes decode at a reduced size: 64 and up at full size, 32 to 63 at half
    // width and height, below that at a quarter, so a smaller bitmap is held while drawing.
    if ( DeviceInfo.memoryClassMb >= 64 )
      opts.inSampleSize = 1;
    else if ( DeviceInfo.memoryClassMb >= 32 )
      opts.inSampleSize = 2;
    else
      opts.inSampleSize = 4;

    bitmap = BitmapFactory.decodeResource( getHost().getResources(),
                                           R.drawable.bckgnd_loading, opts );
    // A failed decode returns null and leaves the canvas untouched; otherwise the image is
    // stretched over the canvas with filtering and recycled at once, since it is needed only for
    // this one draw.
    if ( null != bitmap )
    {
      paint = new Paint();
      paint.setFilterBitmap( true );
      canvas.drawBitmap( bitmap, null,
                         new Rect( 0, 0, canvas.getWidth(), canvas.getHeight() ),
                         paint );
      bitmap.recycle();
    }
  }

  private void drawLevelLabel( Canvas canvas )
  {
    Paint paint;
    float newX, newY;
    
    paint = new Paint();
    paint.setColor( 0xcc606060 );
    paint.setTypeface( owner.extraBoldFont );
    paint.setAntiAlias(true);
    // Sizes and positions scale with the content size, so the layout keeps its proportions on any
    // screen; for a content height of 1080 the number is about 176 pixels tall.
    paint.setTextSize( 0.16296296f * getContentHeight() );
    newX = LevelScreen.numberPosition[0] * getContentWidth();
    newY = LevelScreen.numberPosition[1] * getContentHeight();
    // The number is drawn only for an index inside the table; the caption drawn after it appears
    // in every case.
    if ( owner.level < LevelTable.levelConfigs.length &&
         owner.level >= 0 )
    {
      canvas.drawText( Integer.toString( LevelTable.levelConfigs[owner.level].number ),
                       newX, newY, paint );
    }
    paint.setColor( 0xe6909090 );
    paint.setTextSize( 0.04197531f * getContentHeight() );
    newX = LevelScreen.levelPosition[0] * getContentWidth();
    newY = LevelScreen.levelPosition[1] * getContentHeight();
    canvas.drawText( owner.levelLabel, newX, newY, paint );    
  }

  private void drawPrice( Canvas canvas )
  {
    Paint paint;
    float newX, newY;
    
    if ( owner.level < LevelTable.levelConfigs.length ||
         owner.level >= 0 )
    {
      paint = new Paint();
      paint.setColor( 0xffd0d0d0 );
      paint.setTypeface( owner.boldFont );
      paint.setAntiAlias( true );
      paint.setTextSize( 0.044444446f * getContentHeight() );
      // Right alignment makes pricePosition the right end of the text.
      paint.setTextAlign( Paint.Align.RIGHT );
      newX = LevelScreen.pricePosition[0] * getContentWidth();
      newY = LevelScreen.pricePosition[1] * getContentHeight();
      canvas.drawText( QuarterFormatter.formatQuarter( (short)0 ), newX, newY, paint );
    }
}

  private void drawDescription( Canvas canvas )
  {
    Paint priceFont, descFont;
    float newX, newY, maxWidth, oldX;
    MarketSnapshot level;
    String text, text2;
    float textWidth, descWidth, width2;
    boolean jumped;

    if ( owner.level < LevelTable.levelConfigs.length &&
         owner.level >= 0 )
    {
      priceFont = new Paint();
      priceFont.setColor( 0xffefefef );
      priceFont.setTypeface( owner.boldFont );
      priceFont.setAntiAlias( true );
      priceFont.setTextSize( 0.054320987f * getContentHeight() );
      descFont = new Paint();
      descFont.setColor( 0xff808080 );
      descFont.setTypeface( owner.semiboldFont );
      descFont.setAntiAlias( true );
      descFont.setTextSize( 0.044444446f * getContentHeight() );
      // newX and newY give the start of the current line and oldX the pen offset along it.
      // maxWidth bounds that offset, so for a content width of 1000, a piece whose end would pass
      // 865.6 moves to the second line.
      newX = LevelScreen.descriptionPosition[0] * getContentWidth();
      newY = LevelScreen.descriptionPosition[1] * getContentHeight();
      maxWidth = 0.865625f * getContentWidth();
      oldX = 0.0f;

      level = LevelTable.levelConfigs[owner.level];
      jumped = false;
      // The promotion flag for the tier chooses "As an " over "As a ".
      if ( true == PlayerTitles.takesAn[level.tier] )
      {
        text = owner.introAn;
      }
      else
      {
        text = owner.introA;
      }
      // The intro is drawn on the first line before any width check.
      canvas.drawText( text, newX + oldX, newY, descFont );
      textWidth = descFont.measureText( text );
      oldX += textWidth;
      text = PlayerTitles.getTitle( level.tier );
      descWidth = priceFont.measureText( text );
      // The sentence can wrap only once. The first piece that would overflow restarts at
      // wrapPosition with oldX reset, and jumped then disables every later check, so the rest
      // follows on that second line whatever its length.
      if ( oldX + descWidth > maxWidth )
      {
        newX = LevelScreen.wrapPosition[0] * getContentWidth();
        newY = LevelScreen.wrapPosition[1] * getContentHeight();
        oldX = 0.0f;
        jumped = true;
      }
      // The title, the goal amount and the quarter use the brighter bold paint; the joining
      // phrases use the grey semibold one.
      canvas.drawText( text, newX + oldX, newY, priceFont );
      oldX += descWidth;
      text = owner.goalText;
      textWidth = descFont.measureText( text );
      if ( false == jumped && oldX + textWidth > maxWidth )
      {
        newX = LevelScreen.wrapPosition[0] * getContentWidth();
        newY = LevelScreen.wrapPosition[1] * getContentHeight();
        oldX = 0.0f;
        jumped = true;
      }
      canvas.drawText( text, newX + oldX, newY, descFont );
      oldX += textWidth;
      // The goal is in cents, so 1234567 prints as "$12,345.67". The grouping separator
      // follows the default locale.
      text = String.format(
          new String( "$%,d.%02d" ), level.goal / 100,
          level.goal % 100 );
      textWidth = priceFont.measureText( text );
      if ( false == jumped && oldX + textWidth > maxWidth )
      {
        newX = LevelScreen.wrapPosition[0] * getContentWidth();
        newY = LevelScreen.wrapPosition[1] * getContentHeight();
        oldX = 0.0f;
        jumped = true;
      }
      canvas.drawText( text, newX + oldX, newY, priceFont );
      oldX += textWidth;
      text = owner.deadlineText;
      textWidth = descFont.measureText( text );
      if ( false == jumped && oldX + textWidth > maxWidth )
      {
        newX = LevelScreen.wrapPosition[0] * getContentWidth();
        newY = LevelScreen.wrapPosition[1] * getContentHeight();
        oldX = 0.0f;
        jumped = true;
      }
      canvas.drawText( text, newX + oldX, newY, descFont );
      oldX += textWidth;
      // The quarter count is narrowed to short, so values outside -32768..32767 wrap around.
      text = QuarterFormatter.formatQuarter( (short)level.quarterCount );
      width2 = priceFont.measureText( text );
      text2 = owner.endPunctuation;
      textWidth = descFont.measureText( text2 );
      // The quarter and the closing punctuation are measured together, so they move to the second
      // line as a pair and the punctuation never starts a line on its own.
      if ( false == jumped && oldX + width2 + textWidth > maxWidth )
      {
        newX = LevelScreen.wrapPosition[0] * getContentWidth();
        newY = LevelScreen.wrapPosition[1] * getContentHeight();
        oldX = 0.0f;
        jumped = true;
      }
      canvas.drawText( text, newX + oldX, newY, priceFont );
      canvas.drawText( text2, newX + oldX + width2, newY, descFont );
    }
  }

  @Override
  public void drawContent( Canvas canvas )
  {
    // The background goes first so that every piece of text is drawn over the image.
    drawBackground( canvas );
    drawLevelLabel( canvas );
    drawPrice( canvas );
    drawDescription( canvas );
  }
}
