package com.elvato.game.stockmarket.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.Toast;

import com.elvato.cache.CacheScheduler;
import com.elvato.cache.Validatable;
import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.billing.BillingManager;
import com.elvato.game.stockmarket.trade.OutOfTransactionsPanel;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.messages.MessageBatch;
import com.elvato.game.stockmarket.messages3.ActionError;
import com.elvato.game.stockmarket.messages3.AdvanceUpdate;
import com.elvato.game.stockmarket.messages3.BuySellUpdate;
import com.elvato.game.stockmarket.messages3.ErrorMessage;
import com.elvato.game.stockmarket.messages3.FundError;
import com.elvato.game.stockmarket.messages3.ParameterError;
import com.elvato.game.stockmarket.messages3.RemovalError;
import com.elvato.game.stockmarket.messages3.TransactionError;
import com.elvato.game.stockmarket.messages3.TransactionUpdate;
import com.elvato.game.stockmarket.messages3.TransferError;
import com.elvato.game.stockmarket.messages3.TransferUpdate;
import com.elvato.game.stockmarket.messages3.UpdateMessage;
import com.elvato.game.stockmarket.view.ElementView;
import com.elvato.game.stockmarket.widgets.AdManager;
import com.elvato.game.stockmarket.widgets.TransactionPanel;

/**
 * Root panel holding seven child widgets laid out by screen-size fraction tables. As a Validatable
 * it is handed to CacheScheduler, which steps the notification list's slide animation through
 * isValid.
 */
public class Frame extends Widget implements Validatable {
	private StockChartPanel chartPanel;
	private NotificationBadge notificationBadge;
	private NotificationList notificationList;
	private TransactionPanel transactionPanel;
	private TradeDetailPanel tradeDetailPanel;
	private HeaderLabel statusLine;
	private PriceTicker footer;
	private Widget[] children;
	private Widget focused;
	private boolean cacheDirty = false;
	private boolean usingCachedImage = false;
	private int backgroundColor = 0xA0202020;
	private Bitmap cachedBitmap = null;
	private boolean scrolling = false;

	// layout sections for: notificationBadge, chartPanel, transactionPanel, notificationList, footer, statusLine, tradeDetailPanel
	private static final float[][][] xFractions =
		{{
			{ 0.90f, 1.0f }, { 0.0f, 1.0f }, { 0.45f, 0.95f }, { 0.50f, 1.0f }, { 0.0f, 1.0f }, { 0.0f, 1.0f }, { 0.0f, 1.0f } },
		{
			{ 0.90f, 1.0f }, { 0.0f, 1.0f }, { 0.50f, 0.90f }, { 0.70f, 1.0f }, { 0.0f, 1.0f }, { 0.0f, 1.0f }, { 0.0f, 1.0f } } };

	/**
	 * Both tables are indexed as [DeviceInfo.largeScreen][child][start, end]. Child order must
	 * match the children array built in the constructor, and each table needs one row set per
	 * screen size value.
	 */
	private static final float[][][] yFractions =
		{{
			{ 0.00f, 0.10f }, { 0.00f, 0.60f }, { 0.10f, 0.70f }, { 0.10f, 0.70f }, { 0.90f, 0.95f }, { 0.95f, 1.00f }, { 0.10f, 0.90f } },
		{
			{ 0.00f, 0.05f }, { 0.00f, 0.40f }, { 0.05f, 0.55f }, { 0.05f, 0.50f }, { 0.92f, 0.96f }, { 0.96f, 1.00f }, { 0.05f, 0.92f } } };

	/**
	 * Each show*Error method maps the detail byte to a toast. An unknown code gives the generic
	 * text, and a known code not listed below shows nothing.
	 */
	private void showFormatError(byte detail) {
		ParameterError pe = ParameterError.fromCode(detail);

		if (pe == null) {
			Toast.makeText(getHost().getContext(), "Invalid Format", Toast.LENGTH_SHORT).show();
		} else if (pe == ParameterError.FUND_NOT_IN_PORTFOLIO) {
			Toast.makeText(getHost().getContext(), "The fund is not in your portfolio.", Toast.LENGTH_SHORT).show();
		} else if (pe == ParameterError.INDEX_OUT_OF_RANGE) {
			Toast.makeText(getHost().getContext(), "The index is out of range.", Toast.LENGTH_SHORT).show();
		} else if (pe == ParameterError.INVALID_PARAMETER) {
			Toast.makeText(getHost().getContext(), "Invalid Format - Invalid Parameter", Toast.LENGTH_SHORT).show();
		} else if (pe == ParameterError.MARKET_NOT_IN_EXCHANGE) {
			Toast.makeText(getHost().getContext(), "The market is not in the exchange", Toast.LENGTH_SHORT).show();
		} else if (pe == ParameterError.NOT_ENOUGH_PARAMETERS) {
			Toast.makeText(getHost().getContext(), "Invalid Format - Not Enough Parameters", Toast.LENGTH_SHORT).show();
		} else if (pe == ParameterError.PLAYER_INDEX_OUT_OF_RANGE) {
			Toast.makeText(getHost().getContext(), "Invalid Format - Player Index Out Of Range", Toast.LENGTH_SHORT).show();
		} else if (pe == ParameterError.SECURITY_NOT_IN_MARKET) {
			Toast.makeText(getHost().getContext(), "The security is not in the market.", Toast.LENGTH_SHORT).show();
		}
	}

	private void showAdvanceError(byte detail) {
		FundError fe = FundError.fromCode(detail);

		if (fe == null) {
			Toast.makeText(getHost().getContext(), "Unable To Advance", Toast.LENGTH_SHORT).show();
		} else if (fe == FundError.CASH_IS_LESS_THAN_ZERO) {
			Toast.makeText(getHost().getContext(), "Cannot advance while cash is less than zero.", Toast.LENGTH_SHORT).show();
		} else if (fe == FundError.FUND_NOT_BALANCED) {
			Toast.makeText(getHost().getContext(), "Cannot advance while a fund is not balanced.", Toast.LENGTH_SHORT).show();
		}
	}

	private void showBuyError(byte detail) {
		TransactionError te = TransactionError.fromCode(detail);

		if (te == null) {
			Toast.makeText(getHost().getContext(), "Unable To Buy", Toast.LENGTH_SHORT).show();
		} else if (te == TransactionError.CANT_CREATE_RECEIPT) {
			Toast.makeText(getHost().getContext(), "Unable To Buy - Error Creating Receipt", Toast.LENGTH_SHORT).show();
		} else if (te == TransactionError.INSUFFICIENT_TRANSACTIONS) {
			// Running out of transactions opens the out-of-transactions overlay on the trade detail panel
			// instead of a toast.
			showTransactionDialog();
		} else if (te == TransactionError.MARGIN_NOT_AVAILABLE) {
			Toast.makeText(getHost().getContext(), "Not enough margin is available.", Toast.LENGTH_SHORT).show();
		} else if (te == TransactionError.NOT_ENOUGH_MONEY) {
			Toast.makeText(getHost().getContext(), "Not enough money.", Toast.LENGTH_SHORT).show();
		} else if (te == TransactionError.SECURITY_DOES_NOT_MATCH_FUND_REQUIREMENTS) {
			Toast.makeText(getHost().getContext(), "The security does not match the fund's requirements.", Toast.LENGTH_SHORT).show();
		} else if (te == TransactionError.SECURITY_IS_BANKRUPT) {
			Toast.makeText(getHost().getContext(), "Cannot buy a security when it is bankrupt.", Toast.LENGTH_SHORT).show();
		}
	}

	private void showSellError(byte detail) {
		RemovalError re = RemovalError.fromCode(detail);

		if (re == null) {
			Toast.makeText(getHost().getContext(), "Unable To Sell", Toast.LENGTH_SHORT).show();
		} else if (re == RemovalError.INSUFFICIENT_TRANSACTIONS) {
			showTransactionDialog();
		} else if (re == RemovalError.SECURITY_NOT_IN_FUND) {
			Toast.makeText(getHost().getContext(), "The security is not in the fund.", Toast.LENGTH_SHORT).show();
		}
	}

	private void showTransferError(byte detail) {
		TransferError te = TransferError.fromCode(detail);

		if (te == null) {
			Toast.makeText(getHost().getContext(), "Unable To Transfer", Toast.LENGTH_SHORT).show();
		} else if (te == TransferError.CANNOT_TRANSFER_FROM_MARGIN) {
			Toast.makeText(getHost().getContext(), "Securities bought with margin cannot be transferred.", Toast.LENGTH_SHORT).show();
		} else if (te == TransferError.CANNOT_TRANSFER_FROM_SHORT) {
			Toast.makeText(getHost().getContext(), "Securities that were sold short cannot be transferred.", Toast.LENGTH_SHORT).show();
		} else if (te == TransferError.CANNOT_TRANSFER_TO_MARGIN) {
			Toast.makeText(getHost().getContext(), "Securities cannot be transferred into a fund containing securities bought with margin.", Toast.LENGTH_SHORT).show();
		} else if (te == TransferError.CANNOT_TRANSFER_TO_SHORT) {
			Toast.makeText(getHost().getContext(), "Securities cannot be transferred into a fund containing securities that were sold short.", Toast.LENGTH_SHORT).show();
		} else if (te == TransferError.DESTINATION_CANNOT_ACCEPT_SECURITY) {
			Toast.makeText(getHost().getContext(), "The destination fund cannot accept the security being transferred.", Toast.LENGTH_SHORT).show();
		} else if (te == TransferError.SOURCE_CANNOT_ACCEPT_SECURITY) {
			Toast.makeText(getHost().getContext(), "The source fund does not contain the security being transferred.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Flips the list between compact and not compact and schedules the slide. isValid then moves
	 * the list until scrolling becomes false. Entering compact also marks the list expanded.
	 */
	private void toggleDragDirection() {
		if (notificationList.getCompact()) {
			notificationList.setCompact(false);
			scrolling = true;
			CacheScheduler.getInstance().add(this);
		} else {
			notificationList.setCompact(true);
			notificationList.setExpanded(true);
			scrolling = true;
			CacheScheduler.getInstance().add(this);
		}

		invalidate();
	}

	public Frame(BillingManager billingManager, AdManager adManager, ElementView host, Widget parent) {
		super(host, parent);
		chartPanel = new StockChartPanel(host, this);
		notificationBadge = new NotificationBadge(host, this);
		notificationList = new NotificationList(host, this);
		transactionPanel = new TransactionPanel(billingManager, adManager, host, this);
		tradeDetailPanel = new TradeDetailPanel(host, this);
		statusLine = new HeaderLabel(host, this);
		footer = new PriceTicker(host, this);
		chartPanel.setDetailPanel(transactionPanel);

		// This order is the row order of the fraction tables and the index order used by draw,
		// hitTest and onTouchUp. Index 0 is the notification badge and 6 is the trade detail panel.
		children = new Widget[7];
		children[0] = notificationBadge;
		children[1] = chartPanel;
		children[2] = transactionPanel;
		children[3] = notificationList;
		children[4] = footer;
		children[5] = statusLine;
		children[6] = tradeDetailPanel;
	}

	@Override
	public void setBounds(int newLeft, int newTop, int newRight, int newBottom) {
		super.setBounds(newLeft, newTop, newRight, newBottom);

		int height = getContentHeight();
		// The trade detail panel's top fraction times the frame height is the base unit for text size, chart panel
		// width and row height. Example: screenSize 0 and height 800 give 80, so badge text and
		// list rows are 40.
		int scaledHeight = (int) (yFractions[DeviceInfo.largeScreen][6][0] * height);
		notificationBadge.setTextSize((int) (scaledHeight * 0.50f));
		chartPanel.setRange(notificationBadge.getLeft() - getLeft());
		chartPanel.setOffset(scaledHeight);
		notificationList.setRowHeight((int) (scaledHeight * 0.50f));

		for (int i = 0; i < 7; ++i) {
			// reapply the chart panel's range and width right before laying it out
			if (i == 1) {
				// Children are laid out in index order, so the badge (index 0) already has its
				// new bounds here and its left is current.
				chartPanel.setRange(notificationBadge.getLeft() - getLeft());
				chartPanel.setOffset(scaledHeight);
			}

			// Fractions scale the frame's own width and height and are offset from its left and
			// top. Example: screenSize 0, width 1000 and i = 2 put the transaction panel from left + 450
			// to left + 950.
			int left = getLeft() + (int) (xFractions[DeviceInfo.largeScreen][i][0] * getContentWidth());
			int top = getTop() + (int) (yFractions[DeviceInfo.largeScreen][i][0] * height);
			int right = getLeft() + (int) (xFractions[DeviceInfo.largeScreen][i][1] * getContentWidth());
			int bottom = getTop() + (int) (yFractions[DeviceInfo.largeScreen][i][1] * height);
			children[i].setBounds(left, top, right, bottom);
		}

		// when not compact, shift the list up by the smaller of its collapsed height and its height
		if (!notificationList.getCompact()) {
			int left = notificationList.getLeft();
			int top = notificationList.getTop();
			int right = notificationList.getRight();
			int bottom = notificationList.getBottom();
			int collapsedHeight = notificationList.computeContentHeight();
			int expandedHeight = notificationList.getContentHeight();

			if (collapsedHeight < expandedHeight) {
				notificationList.setBounds(left, top - collapsedHeight, right, bottom - collapsedHeight);
			} else {
				notificationList.setBounds(left, top - expandedHeight, right, bottom - expandedHeight);
			}
		}

		// Places the transaction panel so its centre sits at the value from getVisibleCount, keeping its
		// current top.
		transactionPanel.moveTo(chartPanel.getVisibleCount() - (transactionPanel.getContentWidth() / 2), transactionPanel.getTop());
	}

	@Override
	public void draw(Canvas canvas) {
		// With a cached image, only the bitmap and a translucent dark tint are drawn. Children are
		// skipped, and hitTest rejects touches.
		if (usingCachedImage) {
			canvas.drawBitmap(cachedBitmap, 0.0f, 0.0f, null);
			canvas.drawColor(backgroundColor);
		} else {
			canvas.save();
			canvas.clipRect(getBounds());
			// Children are drawn back to front, so the notification badge, drawn last, lies on top. The
			// notification list is drawn only while isExpanded reports true.
			children[6].draw(canvas);
			children[5].draw(canvas);
			children[4].draw(canvas);

			if (notificationList.isExpanded()) {
				notificationList.draw(canvas);
			}

			transactionPanel.draw(canvas);
			children[1].draw(canvas);
			children[0].draw(canvas);
			canvas.restore();
		}

		// resume the scheduler if requested
		if (cacheDirty) {
			CacheScheduler.getInstance().resume();
			// The flag is cleared after one resume, so each setCacheDirty(true) resumes the
			// scheduler once, on the next draw.
			cacheDirty = false;
		}
	}

	/**
	 * Binds the child panels and refreshes the notification list. The badge shows the batch's
	 * flagged count, or 0 with no batch, and a compact list is expanded. handlePriceUpdate does
	 * the same but never toggles the list.
	 */
	public void handleFundUpdate(AdvanceUpdate msg) {
		tradeDetailPanel.bindAdvance(msg);
		chartPanel.bindSnapshot(msg);
		statusLine.addEntries(msg);
		footer.onMarketUpdate(msg);

		// bind the messagebatch to the notification list - update the number of notifications
		MessageBatch m = msg.getOrigin();
		notificationList.populate(m, true);

		if (m != null) {
			notificationBadge.setCount(m.countFlagged());
		} else {
			notificationBadge.setCount(0);
		}

		if (notificationList.getCompact()) {
			toggleDragDirection();
		}
	}

	public void handleTransactionUpdate(BuySellUpdate msg) {
		chartPanel.bindTick(msg);
		tradeDetailPanel.bindBuySell(msg);

		// bind the messagebatch to the notification list and update the number of notifications
		MessageBatch m = msg.getOrigin();
		notificationList.populate(m, true);

		if (m != null) {
			notificationBadge.setCount(m.countFlagged());
		} else {
			notificationBadge.setCount(0);
		}

		if (notificationList.getCompact()) {
			toggleDragDirection();
		}

		// No transactions of either kind left is taken as an out-of-transactions reply and opens the
		// dialog.
		if (msg.getTimestamp() == 0L && msg.getTurn() == 0) {
			showTransactionDialog();
		}
	}

	/**
	 * A null message is ignored, and error kinds not listed show nothing.
	 */
	public void handleError(ErrorMessage msg) {
		if (msg != null) {
			ActionError ae = msg.getError();

			switch (ae) {
				case INVALID_COMMAND:
					Toast.makeText(getHost().getContext(), "Invalid Command", Toast.LENGTH_SHORT).show();
					break;
				case INVALID_FORMAT:
					showFormatError(msg.getDetail());
					break;
				case UNABLE_TO_BUY:
					showBuyError(msg.getDetail());
					break;
				case UNABLE_TO_SELL:
					showSellError(msg.getDetail());
					break;
				case UNABLE_TO_TRANSFER:
					showTransferError(msg.getDetail());
					break;
				case UNABLE_TO_ADVANCE:
					showAdvanceError(msg.getDetail());
					break;
				case UNABLE_TO_UNDO:
					Toast.makeText(getHost().getContext(), "Unable To Undo", Toast.LENGTH_SHORT).show();
					break;
				case UNABLE_TO_REDO:
					Toast.makeText(getHost().getContext(), "Unable To Redo", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

	public void handleMarketUpdate(TransactionUpdate msg) {
		chartPanel.bindSummary(msg);
	}

	public void handleSecurityUpdate(TransferUpdate msg) {
		chartPanel.bindHistory(msg);
		tradeDetailPanel.bindTransfer(msg);

		// bind the messagebatch to the notification list and update the number of notifications
		MessageBatch m = msg.getOrigin();
		notificationList.populate(m, true);

		if (m != null) {
			notificationBadge.setCount(m.countFlagged());
		} else {
			notificationBadge.setCount(0);
		}

		if (notificationList.getCompact()) {
			toggleDragDirection();
		}
	}

	public void handlePriceUpdate(UpdateMessage msg) {
		tradeDetailPanel.bindUpdate(msg);
		chartPanel.bindQuote(msg);
		statusLine.showUpdate(msg);
		footer.onPortfolioUpdate(msg);

		// bind the messagebatch to the notification list - update the number of notifications
		MessageBatch m = msg.getOrigin();
		notificationList.populate(m, true);

		if (m != null) {
			notificationBadge.setCount(m.countFlagged());
		} else {
			notificationBadge.setCount(0);
		}
	}

	public void setUsingCachedImage(boolean usingCachedImage) {
		this.usingCachedImage = usingCachedImage;
	}

	// moves the notification list one step; returns whether it is still sliding
	@Override
	public boolean isValid() {
		int threshold;

		// When compact, the list slides down by its corner radius on each call and snaps to the
		// trade detail panel's top once the next step would reach it. Example: top 100, radius 12 and panel top
		// 130 give 112, then 124, then 130, and scrolling ends.
		if (notificationList.getCompact()) {
			threshold = notificationList.getTop() + notificationList.getCornerRadius();

			if (threshold >= children[6].getTop()) {
				notificationList.moveTo(notificationList.getLeft(), children[6].getTop());
				scrolling = false;
			} else {
				notificationList.moveTo(notificationList.getLeft(), threshold);
			}
		} else {
			// Otherwise it slides up by the corner radius until it reaches the trade detail panel's top minus
			// the smaller of its collapsed height and its height. There it is marked not expanded
			// and scrolling ends.
			threshold = notificationList.getTop() - notificationList.getCornerRadius();
			int limit;

			if (notificationList.getContentHeight() > notificationList.computeContentHeight()) {
				limit = children[6].getTop() - notificationList.computeContentHeight();
			} else {
				limit = children[6].getTop() - notificationList.getContentHeight();
			}

			if (threshold <= limit) {
				notificationList.moveTo(notificationList.getLeft(), limit);
				notificationList.setExpanded(false);
				scrolling = false;
			} else {
				notificationList.moveTo(notificationList.getLeft(), threshold);
			}
		}

		invalidate();
		return scrolling;
	}

	@Override
	public boolean hitTest(int x, int y) {
		if (usingCachedImage) {
			return false;
		} else {
			// Any touch inside the frame is consumed, even when no child is hit. The list is tried
			// early only while compact; otherwise the loop reaches it at index 3, after the
			// transaction panel.
			if (getBounds().contains(x, y)) {
				if (children[0].getBounds().contains(x, y)) {
					// Touching the badge closes the chart panel's side panel and the transaction
					// panel. The toggle itself happens on touch-up.
					chartPanel.snapClosed();
					transactionPanel.slideUp();
					focused = children[0];
					return true;
				} else if (children[1].hitTest(x, y)) {
					focused = children[1];

					// Touching the chart panel expands a compact list.
					if (notificationList.getCompact()) {
						toggleDragDirection();
					}

					return true;
				} else if (notificationList.getCompact() && notificationList.hitTest(x, y)) {
					focused = notificationList;
					return true;
				} else {
					for (int i = 2; i < 7; ++i) {
						if (children[i].hitTest(x, y)) {
							focused = children[i];
							return true;
						}
					}

					return true;
				}
			}

			return false;
		}
	}

	@Override
	public void release() {
		if (notificationBadge != null) {
			notificationBadge.release();
		}

		if (chartPanel != null) {
			chartPanel.release();
		}

		if (transactionPanel != null) {
			transactionPanel.release();
		}

		if (notificationList != null) {
			notificationList.release();
		}

		if (tradeDetailPanel != null) {
			tradeDetailPanel.release();
		}

		if (statusLine != null) {
			statusLine.release();
		}

		if (footer != null) {
			footer.release();
		}

		// The bitmap comes from the host's drawing cache, so that cache is destroyed before the
		// bitmap is recycled.
		if (cachedBitmap != null) {
			getHost().destroyDrawingCache();
			cachedBitmap.recycle();
		}

		// After release every child is null, so no other method may be called on this frame.
		notificationBadge = null;
		chartPanel = null;
		transactionPanel = null;
		notificationList = null;
		tradeDetailPanel = null;
		statusLine = null;
		footer = null;
		cachedBitmap = null;

		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				children[i] = null;
			}

			children = null;
		}

		focused = null;
		super.release();
	}

	@Override
	public void onTouchMove(int x, int y) {
		if (focused != null) {
			focused.onTouchMove(x, y);
		}
	}

	public void setCacheDirty(boolean cacheDirty) {
		this.cacheDirty = cacheDirty;
	}

	@Override
	public Object onTouchUp(int x, int y) {
		Object ret = null;

		if (focused != null) {
			if (focused == children[0]) {
				// Badge focus toggles the list only if the finger is lifted inside the badge,
				// and returns null. Results from other children are passed through.
				if (focused.getBounds().contains(x, y)) {
					toggleDragDirection();
				}
			} else {
				ret = focused.onTouchUp(x, y);
			}
		}

		return ret;
	}

	/**
	 * Lets the scheduler drive the status line and footer as well.
	 */
	public void registerListeners() {
		CacheScheduler.getInstance().add(statusLine);
		CacheScheduler.getInstance().add(footer);
	}

	public void captureBackground() {
		if (cachedBitmap != null) {
			// The previous capture is dropped first. The new bitmap is owned by the host's drawing
			// cache and is not scaled.
			getHost().destroyDrawingCache();
			cachedBitmap.recycle();
			cachedBitmap = null;
		}

		getHost().buildDrawingCache();
		cachedBitmap = getHost().getDrawingCache(false);
	}

	public void showTransactionDialog() {
		final OutOfTransactionsPanel p = new OutOfTransactionsPanel(transactionPanel, this, getHost(), tradeDetailPanel);
		tradeDetailPanel.setOverlay(p);
	}

	public StockCard getStockCard() {
		return chartPanel.getStockCard();
	}

	public SummaryPanel getSummaryPanel() {
		return chartPanel.getSummaryPanel();
	}

	public TradeDetailPanel getMenu() {
		return tradeDetailPanel;
	}

	public HeaderLabel getStatusLine() {
		return statusLine;
	}

	/**
	 * The price ticker, the upper of the two scrolling rows at the bottom (the status line lies
	 * under it).
	 */
	public PriceTicker getTopPanel() {
		return footer;
	}

	public Rect getHeaderBounds() {
		// Returns a copy, so callers cannot move the badge by editing the result.
		return new Rect(notificationBadge.getBounds());
	}
}
