package com.elvato.game.stockmarket.trade.order;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.chart.TradeDetailPanel;
import com.elvato.game.stockmarket.trade.TogglePanel;
import com.elvato.game.stockmarket.holdings.Position;
import com.elvato.game.stockmarket.marketdata.MarketSnapshot;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * @class OrderSelectionPanel
 * 
 * @desc
 * Shows the balance header of an account above its quantity panel.
 * 
 */
public class OrderSelectionPanel extends TogglePanel 
{
	private BalanceHeader balanceHeader;
	private AutoTrader quantityPanel;
	
	// Track the panel over which touch events are currently taking place
    private Widget activeChild;
    
    public OrderSelectionPanel(Position account, MarketSnapshot trade, long maxBudget, ElementView host, TradeDetailPanel overlay)
    {
        super(host, overlay, false);
                
        // The header and the quantity panel both take this panel as their parent.
        balanceHeader = new BalanceHeader(account.getType(), host, this);
        quantityPanel = new AutoTrader(account, trade, maxBudget, host, this);
    }
    
    @Override
    public void setBounds(int left, int top, int right, int bottom)
    {
    	// Starts at zero, so it ends up as the header bottom plus the content height.
    	int totalAdjustments = 0;
    	
    	// Arrange the Balance display at the top of the panel
    	balanceHeader.setBounds(left, top, right, bottom);
    	
    	// Then layout the quantity panel below
    	quantityPanel.setBounds(left, balanceHeader.getBottom(), right, bottom);		// set values that compensate for our lack of knowledge of the list length...
    	totalAdjustments += balanceHeader.getBottom() + quantityPanel.computeContentHeight();		// Implied bottom of the quantity panel
    	
    	// Example: header bottom 100, content 250, bottom 600. The panel is shrunk to end at 350;
    	// a taller list keeps the original bottom.
    	if ( totalAdjustments < bottom)	// Small list of rows...
    	{
    		quantityPanel.setBounds(left, balanceHeader.getBottom(), right, totalAdjustments);
    	}

        // Finally adjust for the panel's complete bounds
        super.setBounds(left, top, right, quantityPanel.getBottom());
    }
    
    @Override
    public void draw(Canvas canvas)
    {
        // Draw the header and the quantity panel clipped to the bounds
        canvas.save();
        // save/restore keeps this clip from leaking into later drawing by the caller.
        canvas.clipRect(getBounds());
        balanceHeader.draw(canvas);
        quantityPanel.draw(canvas);
        canvas.restore();
    }
    
    @Override
    public boolean hitTest(int x, int y)
    {
        boolean result = false;
        
        // Give the quantity panel the touch event first
        if(getBounds().contains(x, y) == true)
        {
            if(quantityPanel.hitTest(x, y) == true)
            {
                activeChild = quantityPanel;
            }
            else if(balanceHeader.hitTest(x, y) == true)
            {
                activeChild = balanceHeader;
            }
            else
            {
                activeChild = null;
            }
            
            result = true;
        }
        
        return result;
    }
    
    @Override
    public void release()
    {
        // The children are released before the base class. The null checks let a second call skip
        // them.
        if(balanceHeader != null)
        {
            balanceHeader.release();
        }
        
        if(quantityPanel != null)
        {
            quantityPanel.release();
        }
        
        balanceHeader = null;
        quantityPanel = null;
        
        super.release();
    }
    
    @Override
    public void onTouchMove(int x, int y)
    {
        if(activeChild != null)
        {
            activeChild.onTouchMove(x, y);
        }
    }
    
    @Override
    public Object onTouchUp(int x, int y)
    {
        // Only the active widget will get this event
        Object result = null;
        
        if(activeChild != null)
        {
            // Only the child that took the press sees the release.
            result = activeChild.onTouchUp(x, y);
        }
        
        // Release the event
        activeChild = null;
        
        // Close the overlay once a selection was made
        if(result != null)
        {
            // The parent must be a TradeDetailPanel. Clearing its overlay closes this panel once a
            // child returns a result.
            TradeDetailPanel parent = (TradeDetailPanel)getParent();
            parent.setOverlay((TogglePanel) null);
        }
        
        return result;
    }
    
    public Rect childRectAt(int x, int y)
    {
    	// Delegates to the quantity panel, so it must not be called after release.
    	return quantityPanel.getOrderBounds(x, y);
    }
    
}
