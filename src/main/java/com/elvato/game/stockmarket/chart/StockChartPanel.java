package com.elvato.game.stockmarket.chart;

import android.graphics.Canvas;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.messages3.AdvanceUpdate;
import com.elvato.game.stockmarket.messages3.BuySellUpdate;
import com.elvato.game.stockmarket.messages3.TransactionUpdate;
import com.elvato.game.stockmarket.messages3.TransferUpdate;
import com.elvato.game.stockmarket.messages3.UpdateMessage;
import com.elvato.game.stockmarket.layout.SwipePanel;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.widgets.Slidable;
import com.elvato.game.stockmarket.view.ElementView;

/*
 Swipe panel with a stock card, a summary panel and animated amount changes
*/
public class StockChartPanel extends SwipePanel {
	private StockCard stockCard;
	private SummaryPanel summaryPanel;
	private SlidingAmountPanel revenueLine;
	private SlidingAmountPanel volumeLine;
	private Slidable detailPanel;
	/**
	 * Baseline for revenueLine deltas. Set by bindSnapshot, bindTick and bindQuote, so each delta
	 * is measured against whichever ran last.
	 */
	private long lastTimestamp;
	/**
	 * Baseline for volumeLine deltas, where total = timestamp + turn.
	 */
	private long lastTotal;
	
	/*
	 Initialize panel, price, volume and animation panels
	*/
	public StockChartPanel(ElementView host, Widget parent) {
		super(host, parent);
		detailPanel = null;
		stockCard = new StockCard(host, this);		
		setMainPanel(stockCard);
		
		summaryPanel = new SummaryPanel(host, this);
		setSidePanel(summaryPanel);
		
		revenueLine = new SlidingAmountPanel(host, this);
		volumeLine = new SlidingAmountPanel(host, this);
		volumeLine.setLive(false);
		// The volume animation starts three quarters of a second late, e.g. 40 ticks per second
		// gives 30 ticks.
		volumeLine.setStartOffset(CacheScheduler.getTicksPerSecond() * 3 / 4);
	}
	
	@Override
	/*
	 Sets the animation panels bounds
	*/
	public void setBounds(int left, int top, int right, int bottom)
	{
		// Runs first so the card's bounds are current before the lines are placed below it.
		super.setBounds(left, top, right, bottom);
		
		int textSize = stockCard.getTextSize(); 
		revenueLine.setTextSize(textSize);
		// Each line sits directly under the card and matches the card's height.
		revenueLine.setBounds(
			getLeft() + stockCard.getCardLeft(), 
			stockCard.getBottom(), 
			getLeft() + stockCard.getCardRight(), 
			stockCard.getBottom() + stockCard.getContentHeight());
		volumeLine.setTextSize(textSize);
		volumeLine.setBounds(
			getLeft() + stockCard.getTitleLeft(), 
			stockCard.getBottom(),
			getLeft() + stockCard.getAddMoreLeft(), 
			stockCard.getBottom() + stockCard.getContentHeight());
	}
	
	@Override
	/*
	 Draws animation panels
	*/
	public void draw(Canvas canvas) 
	{
		super.draw(canvas);
		
		// Drawn after the panel so the amounts appear on top.
		revenueLine.draw(canvas);
		volumeLine.draw(canvas);
	}
	
	/*
	 Updates the chart labels and details with the current asset data and animates the change
	*/
	public void bindSnapshot(AdvanceUpdate message) {
		stockCard.bindAsset(message);
		summaryPanel.bindPosition(message);
		
		long revenue = message.getAccount().getPayload().getOpen();
		long delta = revenue - lastTimestamp;
		// Only a nonzero change animates. Until bindQuote seeds the baseline, it is 0.
		if (delta != 0) {
			revenueLine.setAmount(delta);
			revenueLine.refreshBitmap();
			// Reset restarts the animation before the line is handed to the scheduler.
			revenueLine.reset();
			CacheScheduler.getInstance().add(revenueLine);
		}
		lastTimestamp = revenue;
		
		long total = message.getTimestamp() + message.getTurn();
		long deltaTotal = total - lastTotal;
		if (deltaTotal != 0) {
			volumeLine.setAmount(deltaTotal);
			volumeLine.refreshBitmap();
			volumeLine.reset();
			CacheScheduler.getInstance().add(volumeLine);
		}
		lastTotal = total;
	}
	
	/*
	 Updates the panels with a buy or sell update and animates the change
	*/
	public void bindTick(BuySellUpdate message) {
		stockCard.bindOption(message);
		summaryPanel.applyOrder(message);
		
		long price = message.getPrice();
		long delta = price - lastTimestamp;
		if (delta != 0) {
			revenueLine.setAmount(delta);
			revenueLine.refreshBitmap();
			revenueLine.reset();
			CacheScheduler.getInstance().add(revenueLine);
		}
		lastTimestamp = price;

		long total = message.getTimestamp() + message.getTurn();
		long deltaTotal = total - lastTotal;
		if (deltaTotal != 0) {
			volumeLine.setAmount(deltaTotal);
			volumeLine.refreshBitmap();
			volumeLine.reset();
			CacheScheduler.getInstance().add(volumeLine);
		}
		lastTotal = total;
	}
	
	/*
	 Updates summary of trades received
 	*/
	public void bindSummary(TransactionUpdate message) {		
		stockCard.bindFund(message);
		
		long total = message.getTimestamp() + message.getTurn();
		long deltaTotal = total - lastTotal;
		if (deltaTotal != 0) {
			volumeLine.setAmount(deltaTotal);
			volumeLine.refreshBitmap();
			volumeLine.reset();
			CacheScheduler.getInstance().add(volumeLine);
		}
		lastTotal = total;
	}
	
	/*
	 Passes a transfer update to the card panel
	*/
	public void bindHistory(TransferUpdate message) {
		stockCard.bindBond(message);
	}
	
	/*
	 Updates the initial asset and fund data, with no animation
	*/
	public void bindQuote(UpdateMessage message) {
		// Seeds both baselines without animating, so later updates animate only real changes.
		stockCard.bindTrade(message);
		summaryPanel.bindSummary(message);
		
		lastTimestamp = message.getAccount().getPayload().getOpen();
		lastTotal = message.getTimestamp() + message.getTurn();
	}
	
	/*
	 Sets detail panel to be slid up when the panel snaps open
	*/
	public void setDetailPanel(Slidable panel) {
		detailPanel = panel;
		stockCard.setListener(panel);
	}
	
	@Override
	/*
	 Releases panel and animation boxes
	*/
	public void release() {
		// Null checks let a repeated release skip lines already freed.
		if (revenueLine != null) {
			revenueLine.release();
			revenueLine = null;
		}
		
		if (volumeLine != null) {
			volumeLine.release();
			volumeLine = null;
		}
		
		stockCard = null;
		summaryPanel = null;
		detailPanel = null;
		
		super.release();
	}

	/*
	 Sets the current selection in the card panel
	*/
	public void setRange(int range) {
		stockCard.setSelection(range);
	}
	
	@Override	
	/*
	 Slides up the detail panel, if set, then snaps open
	*/
	public void snapOpen() {
		// The detail panel slides up before the swipe panel opens.
		if (detailPanel != null) {
			detailPanel.slideUp();
		}
		
		super.snapOpen();
	}
	
	/*
	 Returns the visible count of the card panel
	*/
	public int getVisibleCount() {
		return stockCard.getCountCenter();
	}

	/*
	 Returns the Stock Card panel
	*/
	public StockCard getStockCard() { 
		return stockCard; 
	}
	
	/*
	 Returns the Summary panel 
	*/
	public SummaryPanel getSummaryPanel() { 
		return summaryPanel; 
	}
}
