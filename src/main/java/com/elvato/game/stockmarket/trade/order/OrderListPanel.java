/*
 * Shows a BuyOrSellButton header above a list of order rows. Each row has the security name,
 * price, quantity and a Buy or Sell action button, and a tap on that button becomes a BuyCommand
 * or SellCommand for the account. setBounds lays out the header and renders every row once into a
 * bitmap whose row height equals the header height. It also converts each button rect to screen
 * coordinates, so draw only paints the header and that bitmap. hitTest records the touched row in
 * pressedRow, and onTouchUp issues a command only if the release lands in that row's button.
 */
package com.elvato.game.stockmarket.trade.order;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.elvato.game.stockmarket.command.BuyCommand;
import com.elvato.game.stockmarket.command.SellCommand;
import com.elvato.game.stockmarket.headlines.SecurityNames;
import com.elvato.game.stockmarket.layout.EllipsizedLabel;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.chart.PriceLabel;
import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.turnstate.OrderSide;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * @class OrderListPanel
 * 
 * @desc
 * Displays a list of orders below a Buy/Sell header; each row shows the security name,
 * its price, the quantity and a Buy or Sell button.
 * 
 */
public class OrderListPanel extends Widget
{
    /**
     * Each array holds left, top, right and bottom as fractions of the header's width and height,
     * placing one cell within a row. drawRows scales them by the header size.
     */
    public static final float[] symbolBounds = {0.0475f, 0.125f, 0.5703125f, 0.5f};
    public static final float[] priceBounds = {.0625f, .54167f, .5703125f, .89583f}; 
    public static final float[] quantityBounds = {0.5703125f, .354167f, .75f, .70833f};
    
    public static final float[] actionBounds = {0.7682292f, 0.0625f, 0.98958f, 0.895833f};
    
    /**
     * Row backgrounds alternate between these two colours by the parity of the row index.
     */
    public static final int[] rowColors = new int[] { 0xf3202020, 0xf3404040 };
    private float cornerRadius;
    
    private StrategyType account;
    private BuyOrSellButton sideButton;
    private Bitmap bitmap;
    private int rowCount;
    /**
     * One action-button rect per entry. drawRow stores each one in bitmap coordinates and
     * setBounds shifts it to screen coordinates; slots for null entries stay null.
     */
    private Rect[] rowRects;
    /**
     * -1 means no row is pressed. hitTest sets it, and every onTouchUp clears it.
     */
    private int pressedRow = -1;
    private Typeface headlineTypeface;
    private Typeface bodyTypeface;
    private Typeface labelTypeface;
    
    private String buyLabel = "Buy";
    private String sellLabel = "Sell";

    private OrderEntry[] entries;
    
    private OrderSide side;
    
    public OrderListPanel(OrderSide buyOrSell, StrategyType acct, OrderEntry[] rowData, ElementView host, Widget parent)
    {
        super(host, parent);
        
        bodyTypeface = Typeface.createFromAsset(host.getContext().getAssets(), "OpenSans-Bold.ttf");
        labelTypeface = Typeface.createFromAsset(host.getContext().getAssets(), "OpenSans-Bold.ttf");
        headlineTypeface = Typeface.createFromAsset(host.getContext().getAssets(), "OpenSans-ExtraBold.ttf");
        
        sideButton = new BuyOrSellButton(buyOrSell, host, this);
        side = buyOrSell;
        account = acct;
        
        entries = rowData;
        // With null rowData, rowCount stays 0 and rowRects stays null, so no bitmap is built and
        // touches never hit.
        if(entries != null)
        {
            rowCount = entries.length;
            rowRects = new Rect[rowCount];
        }
    }
    
    private void drawRows()
    {
        // Draws into the panel's own bitmap, so every coordinate in this method is measured from
        // the bitmap's top-left corner.
        Canvas canvas = new Canvas(bitmap);
        Paint rowPaint = new Paint();
        
        // Create labels for the row items
        EllipsizedLabel symbolLabel = new EllipsizedLabel(getHost(), this);
        // The three labels are built once and reused for every row, moving down one row height
        // after each drawn row. Text sizes are fractions of the row height: 0.375 for name and
        // quantity, one third for price.
        symbolLabel.setAlign(Paint.Align.LEFT);
        symbolLabel.setAutoSize(false);
        symbolLabel.setColor(0xffefefef);
        symbolLabel.setTextSize((int)(sideButton.getContentHeight() * 0.375f));
        symbolLabel.setPadding(0, 0);
        symbolLabel.setWrap(true);
        symbolLabel.setTypeface(labelTypeface);
        symbolLabel.setBounds((int)(sideButton.getContentWidth() * symbolBounds[0]), (int)(sideButton.getContentHeight() * symbolBounds[1]),
                          (int)(sideButton.getContentWidth() * symbolBounds[2]), (int)(sideButton.getContentHeight() * symbolBounds[3]));
        
        PriceLabel priceLabel = new PriceLabel(getHost(), this);
        priceLabel.setAlign(Paint.Align.LEFT);
        priceLabel.setAutoSize(false);
        priceLabel.setColor(0xffefefef);
        priceLabel.setBold(false);
        priceLabel.setTextSize((int)(sideButton.getContentHeight() * 0.333333f));
        priceLabel.setPadding(0, 0);
        priceLabel.setWrap(true);
        priceLabel.setTypeface(bodyTypeface);
        priceLabel.setBounds((int)(sideButton.getContentWidth() * priceBounds[0]), (int)(sideButton.getContentHeight() * priceBounds[1]),
                          (int)(sideButton.getContentWidth() * priceBounds[2]), (int)(sideButton.getContentHeight() * priceBounds[3]));
        
        EllipsizedLabel quantityLabel = new EllipsizedLabel(getHost(), this);
        quantityLabel.setAlign(Paint.Align.RIGHT);
        quantityLabel.setAutoSize(false);
        quantityLabel.setColor(0xffefefef);
        quantityLabel.setTextSize((int)(sideButton.getContentHeight() * 0.375f));
        quantityLabel.setPadding(0, 0);
        quantityLabel.setWrap(true);
        quantityLabel.setTypeface(labelTypeface);
        quantityLabel.setBounds((int)(sideButton.getContentWidth() * quantityBounds[0]), (int)(sideButton.getContentHeight() * quantityBounds[1]),
                             (int)(sideButton.getContentWidth() * quantityBounds[2]), (int)(sideButton.getContentHeight() * quantityBounds[3]));
        
        // Set up the button paints
        Paint tickerPaint = new Paint();
        tickerPaint.setColor(0xff202020);
        tickerPaint.setAntiAlias(true);
        tickerPaint.setTextAlign(Paint.Align.CENTER);
        tickerPaint.setTextSize((int)(sideButton.getContentHeight() * .416667f));
        tickerPaint.setTypeface(headlineTypeface);
        
        Paint bgPaint = new Paint();
        bgPaint.setColor(0xffb2b2b2);
        
        Paint pen = new Paint();
        pen.setColor(Color.BLACK);
        pen.setAntiAlias(true);
        pen.setStyle(Paint.Style.STROKE);
        
        // Action button of the first row. For a 480 by 60 header it spans x 368.75 to about 475
        // and y 3.75 to 53.75, and it moves down one row height after each drawn row.
        RectF rowRect = new RectF(
        		sideButton.getContentWidth() * actionBounds[0], sideButton.getContentHeight() * actionBounds[1], 
        		sideButton.getContentWidth() * actionBounds[2], sideButton.getContentHeight() * actionBounds[3]);
        
        // Recomputed from the row height on every redraw and read by drawRow.
        cornerRadius = sideButton.getContentHeight() * 0.0833f;
        
        // Null entries are skipped: they get no background, labels or rowRect, so hitTest never
        // matches them.
        for(int i=0;i<rowCount;i++)
        {
            if(entries[i] != null)
            {
                // Draw the row background with alternating colors
                rowPaint.setColor(rowColors[i % 2]);
                canvas.drawRect(0, sideButton.getContentHeight() * i, canvas.getWidth(), (i + 1) * sideButton.getContentHeight(), rowPaint);
                // The frame starts one pixel above the row and ends one pixel above the next row,
                // so adjacent rows share a border line.
                canvas.drawRect(0, sideButton.getContentHeight() * i - 1, (float)(canvas.getWidth() - 1), (float)((i + 1) * sideButton.getContentHeight() - 1), pen);
                
                symbolLabel.setText(SecurityNames.securityName(entries[i].security));
                symbolLabel.refreshBitmap();
                symbolLabel.draw(canvas);
                
                priceLabel.setValueCents(entries[i].price);
                priceLabel.refreshBitmap();
                priceLabel.draw(canvas);
                
                // "%,d" inserts the default locale's grouping separators, so 12345 becomes 12,345
                // in an English locale.
                quantityLabel.setText(String.format("%,d", entries[i].quantity));
                quantityLabel.refreshBitmap();
                quantityLabel.draw(canvas);
                
                drawRow(i, tickerPaint, bgPaint, pen, rowRect, canvas);
    
                symbolLabel.translate(0, sideButton.getContentHeight());
                priceLabel.translate(0, sideButton.getContentHeight());
                quantityLabel.translate(0, sideButton.getContentHeight());
                rowRect.offset(0.0f, sideButton.getContentHeight());
            }
        }
        
        // The temporary labels are released once every row has been drawn.
        symbolLabel.release();
        priceLabel.release();
        quantityLabel.release();
    }
    
    private void drawRow(int index, Paint textPaint, Paint bgPaint, Paint pen, RectF bounds, Canvas canvas)
    {
        // Truncates the float bounds to ints and stores them in bitmap coordinates, replacing any
        // rect left from an earlier draw.
        rowRects[index] = new Rect((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
        
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, bgPaint);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, pen);
        
        // Any side other than BUY, null included, gets the sell label here, while onTouchUp issues
        // commands only for BUY and SELL.
        if ( side == OrderSide.BUY)
        {
        	// Centres the text horizontally and puts its baseline a quarter of the text size below
        	// the vertical middle; a 50-pixel-tall button with text size 25 gives top + 25 + 6.25.
        	canvas.drawText(buyLabel, bounds.left + bounds.width() / 2.0f, 
                    bounds.top + bounds.height() / 2.0f + textPaint.getTextSize() / 4.0f, textPaint);
        }
        else
        {
        	canvas.drawText(sellLabel, bounds.left + bounds.width() / 2.0f, 
                    bounds.top + bounds.height() / 2.0f + textPaint.getTextSize() / 4.0f, textPaint);
        }
    }
    
    private void rebuildBitmap(int rowHeight)
    {
        // Needs a positive row height and at least one row; otherwise the old bitmap, possibly
        // null, is kept. Five rows of height 60 at width 480 give a 480 by 300 ARGB_8888 bitmap.
        if ((rowHeight > 0) && (rowCount > 0)) 
        {
            if (bitmap != null) 
            {
                // The previous bitmap is recycled before it is replaced, which frees its pixel
                // memory.
                bitmap.recycle();
            }
            
            bitmap = Bitmap.createBitmap(sideButton.getContentWidth(), rowCount * rowHeight, Bitmap.Config.ARGB_8888);
            
            if (bitmap != null) 
            {
                drawRows();
            }
        }       
    }
    
    /**
     * Returns a copy of the stored action-button rect so callers cannot move the original. It
     * returns null for an index out of range or before rowRects exists.
     */
    public Rect rowRect(int index)
    {
        Rect result = null;
        
        if ((rowRects != null) 
                && (index >= 0) 
                && (index < rowRects.length)) 
        {
            result = new Rect(rowRects[index]);
        }
        
        return result;
    }
    
	@Override
	public void setBounds(int left, int top, int right, int bottom) 
	{
		// The header is laid out first because its content size sets the row height and bitmap
		// width that rebuildBitmap uses.
		sideButton.setBounds(left, top, right, bottom);
		rebuildBitmap(sideButton.getContentHeight());		
		// The panel ends at the header's bottom plus the bitmap height, whatever bottom was
		// requested; with no bitmap it ends at the header's bottom.
		super.setBounds(left, top, right, ((bitmap != null) ? bitmap.getHeight() : 0) + sideButton.getBottom());
		
		if(rowRects != null)	// Tuck them in under the Side/Description...
		{
			for(int i=0; i<rowRects.length; i++)
			{
				if (rowRects[i] != null)
				{
					// When rebuildBitmap has just redrawn, these are fresh bitmap-coordinate
					// rects. This moves them to where draw puts the bitmap: at the panel's left,
					// just below the header.
					rowRects[i].offset(this.getLeft(), sideButton.getBottom());
				}
			}
		}
	}
	
	@Override
	public void draw(Canvas canvas)
	{
	    canvas.save();
	    // Clipping to the panel's bounds keeps the header and bitmap from painting outside them.
	    canvas.clipRect(getBounds());
	    
	    sideButton.draw(canvas);
	    
	    if (bitmap != null)
        {
            canvas.drawBitmap(bitmap, sideButton.getLeft(), sideButton.getBottom(), null);
        }

	    canvas.restore();
	}
	
    @Override
    public boolean hitTest(int x, int y)
    {
        boolean result = false;
        
        // Cleared first so a touch outside every row leaves no stale selection. The first rect
        // that contains the point wins.
        pressedRow = -1;
        
        if(rowRects != null)
        {
            for(int i=0;i<rowRects.length;i++)
            {
                if((rowRects[i] != null) && (rowRects[i].contains(x, y) == true))
                {
                    pressedRow = i;
                    result = true;
                    break;
                }
            }
        }
        
        return result;
    }
    
    @Override
    public void release()
    {
        // Once sideButton is nulled here, setBounds and draw can no longer run on this panel.
        if(sideButton != null)
        {
            sideButton.release();
        }
        
        if (bitmap != null)
        {
            bitmap.recycle();
        }
         
        sideButton = null;
        bitmap = null;
        
        super.release();
    }
    
    @Override
    public Object onTouchUp(int x, int y)
    {
        Object result = null;
        
        // A command is produced only when the release falls inside the same row button that
        // hitTest recorded. Every path resets pressedRow.
        if(rowRects == null)
        {
            pressedRow = -1;
        }
        else if((pressedRow >= 0)
                && (pressedRow < rowRects.length)
                && (rowRects[pressedRow].contains(x, y) == true)
                )
        {
        	Log.e("Bulls and Bears", "Clicked");
        	
        	if ( side == OrderSide.BUY)
        	{
        		// The command carries the entry's security and its full quantity for this panel's
        		// account, and reaches the caller as the return value.
        		result = new BuyCommand(entries[pressedRow].security, entries[pressedRow].quantity, account);
        	}
        	else if ( side == OrderSide.SELL)
        	{
        		result = new SellCommand(entries[pressedRow].security, entries[pressedRow].quantity, account);
        	}
            
            pressedRow = -1;
        }
        else
        {
            pressedRow = -1;
        }
        
        return result;
    }    
}
