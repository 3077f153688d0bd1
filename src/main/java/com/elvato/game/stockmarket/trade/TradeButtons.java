/*
 * Draws a Purchase and a Margin button at the bottom of a holding view and turns a completed tap
 * on either one into a SliderScrollView for the parent TradeDetailPanel. The constructor decides
 * once whether each button is enabled and how many shares margin allows. It works from
 * holding.levelAt(quoteIndex) and the getStartTime() and getEndTime() amounts. setBounds places
 * the two hit rectangles, and hitTest records which enabled button was pressed. onTouchUp acts
 * only if the release lands in that same rectangle, and returns the slider to the caller.
 */
package com.elvato.game.stockmarket.trade;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.chart.TradeDetailPanel;
import com.elvato.game.stockmarket.marketdata.StockSeries;
import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Implements Purchase and Margin buttons for a HoldingView.
 * 
 */
public class TradeButtons extends HoldingView
{
	/**
	 * Purchase is enabled only when getStartTime() covers at least one unit at the current level.
	 * A disabled button is neither drawn nor hit-tested. Both flags keep their initial true when
	 * holding is null.
	 */
	private boolean canPurchase = true;
    /**
     * Set by hitTest and read by onTouchUp; after a hit test at most one of the two pressed flags
     * is true.
     */
    private boolean purchasePressed = false;
    /**
     * Hit area in the same coordinates as setBounds, allocated in the constructor and positioned
     * only by setBounds.
     */
    private Rect purchaseRect;
    
    private boolean canMargin = true;
    private boolean marginPressed = false;
    private Rect marginRect;
    /**
     * Number of shares affordable on margin, computed once in the constructor and passed to the
     * margin slider as its upper limit.
     */
    private long marginQuantity;
    
	/**
     * Creates the trade buttons for a holding.
     * 
     * @param host The ElementView that contains all Drawable classes.
     */
    public TradeButtons(StockSeries data, short quoteIndex, long firstTime, long lastTime, ElementView host, Widget parent, int rightInset, int bottomInset)
    {
        super(data, quoteIndex, firstTime, lastTime, host, parent, rightInset, bottomInset);
        
        // With no holding, marginQuantity stays 0 and neither enable check runs.
        if(holding != null)
        {
        	// Integer division: 950 divided by a level of 300 gives 3, so purchase is enabled; 250
        	// gives 0 and disables it. The level must be nonzero, since long division by zero
        	// throws.
        	if(this.getStartTime() / holding.levelAt(quoteIndex) > 0)
    		{
    			canPurchase = true;
    		}
    		else
    		{
    			canPurchase = false;
    		}
		
    		// Margin base is twice the equity, or twice the cash when the cash is below the equity
			long maxAvailableToLeverage = (long) (getEndTime() / .5f);
    		// The base starts at twice getEndTime(). If getStartTime() is below getEndTime(), the
    		// base becomes twice getStartTime() instead. With getEndTime() 1000 and getStartTime()
    		// 600, the base is 2000; then 600 < 1000, so it drops to 1200.
    		if (getStartTime() < (long) (maxAvailableToLeverage * 0.5f))
    			maxAvailableToLeverage = (long) (getStartTime() / 0.5f);

    		// Continuing the example, a level of 300 gives 1200 / 300 = 4 margin shares. A result
    		// of 0 disables the button.
    		marginQuantity = maxAvailableToLeverage / holding.levelAt(quoteIndex);			// How many shares can be bought on margin
    		
    		if(marginQuantity > 0)
    			canMargin = true;
    		else
    			canMargin = false;
        }
        
        // The rects start empty until setBounds runs, so an empty Rect contains no point and a hit
        // test before layout matches nothing.
        purchaseRect = new Rect();
        marginRect = new Rect();
    }
    
    @Override
	public void setBounds(int left, int top, int right, int bottom)
	{
		// The superclass updates getRight and getBottom first; the button rects below are computed
		// from those new values.
		super.setBounds(left, top, right, bottom);
		
		// The purchase button is anchored to the right edge, and its width is scaled by
		// SCALE_FACTORS[DeviceInfo.largeScreen].
		int purchaseLeft = this.getRight() - (int)(getSize() * SCALE_FACTORS[DeviceInfo.largeScreen]) + sideInset;
		// Both buttons share this top and bottom: a strip buttonHeight tall that sits
		// buttonBottomMargin above the view's bottom edge.
		int purchaseTop = this.getBottom() - buttonHeight - buttonBottomMargin;
		int purchaseRight = this.getRight() - rightInset;
		int purchaseBottom = this.getBottom() - buttonBottomMargin;
		
		purchaseRect.set(purchaseLeft, purchaseTop, purchaseRight, purchaseBottom);

		// The margin button ends rightInset plus sideInset to the left of the purchase button,
		// which leaves a gap between the two.
		int marginRight = purchaseLeft - rightInset - sideInset;
		
		marginRect.set(getSize() + sideInset, purchaseTop, marginRight, purchaseBottom);
		
		// Redraws the cached content so the drawn buttons follow the new layout.
		refreshBitmap();
	}
    
    @Override
    public boolean hitTest(int x, int y)
    {
        boolean result = false;
        
        // Purchase is tested first, so a point inside it never reaches the margin test. Each
        // branch clears the other flag, so a press from an earlier touch cannot carry over.
        if(canPurchase && purchaseRect.contains(x, y))
        {
            purchasePressed = true;
            marginPressed = false;
            result = true;
        }
        else
        {
            purchasePressed = false;
            
            if(canMargin && marginRect.contains(x, y))
            {
                marginPressed = true;
                result = true;
            }
            else
            {
                marginPressed = false;
            }
        }
        
        return result;
    }
    
    @Override
    public void release()
    {
        super.release();
        
        // After release both rects are null, so this view must not be laid out, hit-tested or
        // drawn again.
        purchaseRect = null;
        marginRect = null;
    }
    
    @Override
    public void drawContent(Canvas canvas)
    {
        super.drawContent(canvas);
        
        // One RectF is reused for both buttons. It is copied from purchaseRect for its size, then
        // moved with offsets measured from the canvas's own width and height.
        RectF buttonRect = new RectF();
        
        if(canPurchase == true)
        {
	        buttonRect.set(purchaseRect);
	        buttonRect.offsetTo(canvas.getWidth() - (int)(getSize() * SCALE_FACTORS[DeviceInfo.largeScreen]) + sideInset, canvas.getHeight() - buttonHeight - buttonBottomMargin);
	        
	        Paint buttonPaint = new Paint();
	        buttonPaint.setColor(0xffb2b2b2);
	        buttonPaint.setAntiAlias(true);
	        canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, buttonPaint);
	        
	        buttonPaint.setColor(Color.BLACK);
	        buttonPaint.setStyle(Paint.Style.STROKE);
	        canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, buttonPaint);
	        
	        buttonPaint.setStyle(Paint.Style.FILL);
	        buttonPaint.setColor(0xff202020);
	        buttonPaint.setTypeface(extraBoldTypeface);
	        buttonPaint.setTextSize(buttonTextSize);
	        buttonPaint.setTextAlign(Paint.Align.CENTER);
	        
	        String buttonName = "Purchase";
	        
	        // Places the text baseline near the vertical centre. With buttonHeight 60 and
	        // buttonTextSize 24, the offset is (60 - 24) / 2 + 24 / 4 = 24 pixels above the rect's
	        // bottom.
	        canvas.drawText(buttonName, (int)buttonRect.left + (int)buttonRect.width() / 2, (int)buttonRect.bottom - ((buttonHeight - buttonTextSize) / 2 + buttonTextSize / 4), buttonPaint);
        }
      
        if(canMargin == true)
        {
	        // The margin button is drawn with the purchase button's size
	        buttonRect.set(purchaseRect);
	        // The left edge getSize() + sideInset matches the left edge that setBounds gives
	        // marginRect.
	        buttonRect.offsetTo(getSize() + sideInset, canvas.getHeight() - buttonHeight - buttonBottomMargin);
	        
	        Paint buttonPaint = new Paint();
	        buttonPaint.setColor(0xffb2b2b2);
	        buttonPaint.setAntiAlias(true);
	        canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, buttonPaint);
	        
	        buttonPaint.setColor(Color.BLACK);
	        buttonPaint.setStyle(Paint.Style.STROKE);
	        canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, buttonPaint);
	        
	        buttonPaint.setStyle(Paint.Style.FILL);
	        buttonPaint.setColor(0xff202020);
	        buttonPaint.setTypeface(extraBoldTypeface);
	        buttonPaint.setTextSize(buttonTextSize);
	        buttonPaint.setTextAlign(Paint.Align.CENTER);
	        
	        String buttonName = "Margin";
	        
	        canvas.drawText(buttonName, (int)buttonRect.left + (int)buttonRect.width() / 2, (int)buttonRect.bottom - ((buttonHeight - buttonTextSize) / 2 + buttonTextSize / 4), buttonPaint);
        }
    }
    
    @Override
    public Object onTouchUp(int x, int y)
    {
        Object result = null;
        
        // Needs both the press recorded by hitTest and a release inside the same rect, so sliding
        // off a button before lifting produces nothing.
        if(purchasePressed && purchaseRect.contains(x, y))
        {
            // Buy every share... with all available Cash
        	if (holding != null)
			{
            	long buyQuantity;
            	long buyPrice = holding.levelAt(quoteIndex);
            	
    			// Whole shares affordable from getStartTime(), for example 950 / 300 = 3. The
    			// slider then ranges from 1 to that count.
    			buyQuantity = this.getStartTime() / buyPrice;
    			
    			// The parent must be a TradeDetailPanel, or this cast throws ClassCastException.
    			TradeDetailPanel parent = (TradeDetailPanel)this.getParent();
    			
    			SliderScrollView slider = new SliderScrollView(
    					1, (int)buyQuantity, buyPrice, holding.getMarketId(), 
    					SliderMode.BUY_MULTIPLE, null, this.getHost(), parent, this.getSize()
    			); 
    			
    			// The slider covers the whole parent panel and is returned to the caller rather
    			// than shown here.
    			slider.setBounds(parent.getLeft(), parent.getTop(), parent.getRight(), parent.getBottom());
                
                result = slider;
			}
        }
        else if(marginPressed && marginRect.contains(x, y))
        {
            // Buy on margin
        	if (holding != null)
			{
            	long buyPrice = holding.levelAt(quoteIndex);
                
                TradeDetailPanel parent = (TradeDetailPanel)this.getParent();
                
                // Unlike purchase, this uses the constructor's marginQuantity, the margin form of
                // the market id, BUY_SINGLE mode and the MARGIN strategy.
                SliderScrollView slider = new SliderScrollView(
                		1, (int)marginQuantity, buyPrice, holding.getMarketId().toMargin(),
                		SliderMode.BUY_SINGLE, StrategyType.MARGIN, this.getHost(), parent, this.getSize()
                ); 
    			
    			slider.setBounds(parent.getLeft(), parent.getTop(), parent.getRight(), parent.getBottom());
                
                result = slider;
			}
        }
        
        return result;
    }
}
