package com.elvato.game.stockmarket.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

import com.elvato.cache.CacheScheduler;
import com.elvato.cache.Validatable;
import com.elvato.game.stockmarket.billing.BillingManager;
import com.elvato.game.stockmarket.billing.BillingResult;
import com.elvato.game.stockmarket.billing.ConnectionState;
import com.elvato.game.stockmarket.billing.ErrorCode;
import com.elvato.game.stockmarket.billing.Inventory;
import com.elvato.game.stockmarket.layout.ScrollList;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Panel that slides down from the top of its bounds. It shows either the message panel or the
 * product list. CacheScheduler drives the slide through isValid.
 */
public class TransactionPanel extends Widget implements Validatable, TargetListener, AdButtonListener, Slidable
{
	// total number of ticks it should take to slide out
	private static final int unitHeight = CacheScheduler.getTicksPerSecond() / 4;

	private static final int[] gradientColors = { 0xF6404040, 0xF6202020 };

	private AdManager owner;

	private String title = "Transactions";
	private Rect clipBounds;
	private RectF panelBounds;
	private float cornerRadius;
	private float strokeWidth;

	private PanelState state = PanelState.UP;
	/**
	 * Visible height in pixels measured from the top. 0 means fully up and getContentHeight() means
	 * fully down.
	 */
	private float offset = 0;
	private float stepSize;

	private Path clipPath;

	private Widget activeView;
	private AdButton messagePanel;
	private ScrollList listView;
	private BillingManager source;
	/**
	 * Set when the inventory is already retrieved at construction. Building the list needs the
	 * widget bounds, so the load waits for the first setBounds.
	 */
	private boolean needsLoad = false;

	/**
	 * Default constructor.
	 * 
	 * @param billing
	 *            - Billing manager providing the products, may be null.
	 * @param adManager
	 *            - Ad manager handed to the info panel.
	 * @param owner
	 *            - ElementView that owns this instance.
	 * @param host
	 *            - Host widget for this instance.
	 */
	public TransactionPanel(BillingManager billing, AdManager adManager, ElementView owner, Widget host)
	{
		super(owner, host);

		messagePanel = new AdButton(this, owner, this);
		listView = new ScrollList(owner, this);
		listView.setBounce(false);
		listView.setItemSpacing(0);

		activeView = messagePanel;

		clipBounds = new Rect();
		panelBounds = new RectF();
		clipPath = null;

		this.source = billing;
		if (this.source != null)
		{
			// Registers this panel so billing callbacks such as showList and showErrorMessage
			// reach it.
			this.source.setCallback(this);

			if (this.source.getState() == ConnectionState.INVENTORY_RETRIEVED)
			{
				needsLoad = true;
			}
		}

		this.owner = adManager;
	}

	/**
	 * This method adds the info panel to the list.
	 */
	private void showInfoPanel()
	{
		SponsorBanner banner = new SponsorBanner(this.owner, getHost(), this);

		banner.setBounds(getLeft(), getTop(), getRight(), getBottom());
		listView.add(banner, listView.getSize() * -1);
	}

	/**
	 * This method recalculates the clip area and the bounds of the child views
	 * from the current slide offset.
	 */
	private void updateBounds()
	{
		// The clip covers only the top offset pixels, so the part of the panel still above the top
		// stays hidden.
		clipBounds.set(getLeft(), getTop(), getRight(), getTop() + (int) offset);

		panelBounds.set(clipBounds);
		// Insets by half the stroke width, because a stroke is centred on the path and would
		// otherwise be cut by the clip.
		panelBounds.left += strokeWidth / 2;
		panelBounds.top += strokeWidth / 2;
		panelBounds.right -= strokeWidth / 2;
		panelBounds.bottom -= strokeWidth / 2;

		clipPath = new Path();
		// Radii run top-left, top-right, bottom-right, bottom-left. Only the bottom corners are
		// rounded, since the top edge sits flush with the top of the widget.
		clipPath.addRoundRect(panelBounds, new float[] { 0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius,
				cornerRadius }, Path.Direction.CW);

		// Children move up by the hidden amount so their bottom edge meets the bottom of the
		// visible strip. For example, height 400 and offset 100 shift them up 300.
		int adjustedHeight = getContentHeight() - (int) offset;
		messagePanel.setBounds(getLeft(), getTop() - adjustedHeight, getRight(), getBottom() - adjustedHeight);
		listView.setBounds(getLeft(), getTop() - adjustedHeight, getRight(), getBottom() - adjustedHeight);
	}

	private void populateTransactions()
	{
		if (source == null)
			return;

		Inventory inventory = source.getInventory();
		if (inventory == null)
			return;

		// One slot per product ID. A product whose title or description is null leaves its slot
		// null and is dropped when the array is compacted below.
		TradeRow[] transactions = new TradeRow[BillingManager.PRODUCT_IDS.length];
		for (int i = 0; i < BillingManager.PRODUCT_IDS.length; i++)
		{
			String name = inventory.getSkuDetails(BillingManager.PRODUCT_IDS[i]).getTitle();
			String description = inventory.getSkuDetails(BillingManager.PRODUCT_IDS[i]).getDescription();
			if (name != null && description != null)
			{
				transactions[i] = new TradeRow(name, description, BillingManager.PRODUCT_IDS[i], this, getHost(), this);
			}
		}

		int count = 0;
		for (int i = 0; i < transactions.length; i++)
		{
			if (transactions[i] != null)
				count++;
		}

		if (count > 0)
		{
			TradeRow[] array = new TradeRow[count];

			int skipCount = 0;
			for (int i = 0; i < transactions.length; i++)
			{
				if (transactions[i] != null)
				{
					array[skipCount] = transactions[i];
					skipCount++;
				}
			}

			StackPanel panel = new StackPanel(title, array, getHost(), this);
			// Scales 50 against a reference width of 1024. For example, a width of 768 gives 37.
			panel.layoutChildren((int) (50 / 1024f * getContentWidth()));
			panel.setBounds(getLeft(), getTop(), getRight(), getBottom());
			listView.add(panel, listView.getSize() * -1);
		}
	}

	/**
	 * This method changes the bounds of the widget and causes a reconfiguration
	 * of the display area appropriate for the context of the widget bounds.
	 * 
	 * @param left
	 *            - Left hand coordinate of the new bounds.
	 * @param top
	 *            - Top coordinate of the new bounds.
	 * @param right
	 *            - Right hand coordinate of the new bounds.
	 * @param bottom
	 *            - Bottom coordinate of the new bounds.
	 */
	@Override
	public void setBounds(int left, int top, int right, int bottom)
	{
		// Sizes are captured before super changes them, so a resize can be detected.
		int previousWidth = getContentWidth();
		int previousHeight = getContentHeight();

		super.setBounds(left, top, right, bottom);

		// if changing width or height, recompute the slide step and the
		// border sizes
		if (previousWidth != getContentWidth() || previousHeight != getContentHeight())
		{
			// For example, a height of 600 gives a corner radius of 12 and a stroke width of 3.
			stepSize = (float) (bottom - top) / unitHeight;
			cornerRadius = getContentHeight() * 0.02f;
			strokeWidth = getContentHeight() * 0.005f;
		}

		// Runs on every call, not only on resize, so the clip and children follow a move as well.
		updateBounds();

		// the transactions pending from construction are loaded on the
		// first layout
		if (needsLoad)
		{
			// The flag is cleared only once the load has actually run.
			if (source != null)
			{
				loadTransactions();
				needsLoad = false;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elvato.game.stockmarket.layout.Widget#draw(android.graphics .Canvas)
	 */
	@Override
	public void draw(Canvas surface)
	{
		if (state != PanelState.UP) // nothing is visible while fully up
		{
			surface.save();
			surface.clipRect(clipBounds);

			GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
			gradient.setDither(true);
			// The gradient moves up with the children, so it slides in with them and the clip
			// hides the rest.
			gradient.setBounds(getLeft(), getTop() - (getContentHeight() - (int) offset), getRight(), getBottom()
					- (getContentHeight() - (int) offset));
			gradient.setCornerRadius(cornerRadius);
			gradient.draw(surface);

			Paint stroke = new Paint();
			stroke.setColor(0xFF000000);
			stroke.setStyle(Paint.Style.STROKE);
			stroke.setStrokeWidth(strokeWidth);
			stroke.setAntiAlias(true);
			surface.drawPath(clipPath, stroke);

			if (activeView != null)
				activeView.draw(surface);
			surface.restore();
		}
	}

	/**
	 * This method displays the transaction list.
	 */
	@Override
	public void showList(BillingResult result)
	{
		activeView = listView;
	}

	/**
	 * This method starts the purchase of the given SKU.
	 * 
	 * @param id
	 *            - Identifier of the SKU to purchase.
	 */
	@Override
	public void onTargetSelected(String id)
	{
		if (source != null)
			source.purchase(id);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elvato.cache.Validatable#isValid()
	 */
	@Override
	public boolean isValid()
	{
		boolean result = false;

		// Advances one tick. Returns true only while the slide is still moving, and false at rest
		// or once an end is reached.
		if (state == PanelState.GOING_DOWN)
		{
			offset += stepSize;

			// Clamps, because a fractional step can overshoot the end.
			if (offset >= getContentHeight())
			{
				offset = getContentHeight();
				state = PanelState.DOWN;
			} else
			{
				result = true;
			}

			// Also runs on the final tick, so the clip matches the clamped offset.
			updateBounds();
		} else if (state == PanelState.GOING_UP)
		{
			offset -= stepSize;

			if (offset <= 0)
			{
				offset = 0;
				state = PanelState.UP;
			} else
			{
				result = true;
			}

			updateBounds();
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.elvato.game.stockmarket.layout.Widget#hitTest(int, int)
	 */
	@Override
	public boolean hitTest(int x, int y)
	{
		boolean result = true;

		// A touch outside the panel, or with no active view, starts sliding the panel up and
		// reports the touch as not handled.
		if (getBounds().contains(x, y) && activeView != null)
		{
			result = activeView.hitTest(x, y);
		} else
		{
			slideUp();
			result = false;
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elvato.game.stockmarket.layout.Widget#release()
	 */
	@Override
	public void release()
	{
		if (messagePanel != null)
			messagePanel.release();
		if (listView != null)
			listView.release();

		// After this, loadTransactions and the show methods dereference null, so they must not be
		// called after release.
		messagePanel = null;
		listView = null;
		activeView = null;

		super.release();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.elvato.game.stockmarket.layout.Widget#onTouchMove(int, int)
	 */
	@Override
	public void onTouchMove(int x, int y)
	{
		if (activeView != null)
			activeView.onTouchMove(x, y);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.elvato.game.stockmarket.layout.Widget#onTouchUp(int, int)
	 */
	@Override
	public Object onTouchUp(int x, int y)
	{
		return activeView != null ? activeView.onTouchUp(x, y) : null;
	}

	/**
	 * This method starts sliding the panel down.
	 */
	public void slideDown()
	{
		// Prevents a repeated call from adding this to the scheduler again while the panel is
		// already moving down or down.
		if (state != PanelState.DOWN && state != PanelState.GOING_DOWN)
		{
			state = PanelState.GOING_DOWN;
			CacheScheduler.getInstance().add(this);
		}
	}

	/**
	 * This method starts sliding the panel up.
	 */
	@Override
	public void slideUp()
	{
		if (state != PanelState.UP && state != PanelState.GOING_UP)
		{
			state = PanelState.GOING_UP;
			CacheScheduler.getInstance().add(this);
		}
	}

	/**
	 * This method toggles the panel up and down animating the transitions to
	 * the new state.
	 */
	@Override
	public void toggle()
	{
		// A slide in progress reverses from the current offset.
		if (state == PanelState.DOWN || state == PanelState.GOING_DOWN)
		{
			slideUp();
		} else
		{
			slideDown();
		}
	}

	/**
	 * This method displays the "Initializing..." message in the message panel.
	 */
	@Override
	public void showInitializing()
	{
		messagePanel.setMessage("Initializing connection...");
		messagePanel.setButtonVisible(false);
		messagePanel.invalidate();
	}

	/**
	 * This method displays the "Connecting..." message in the message panel.
	 */
	@Override
	public void showConnecting()
	{
		messagePanel.setMessage("Connecting with Google Play...");
		messagePanel.setButtonVisible(false);
		messagePanel.invalidate();
	}

	/**
	 * This method refills the list with the transactions and the info panel
	 * and shows it.
	 */
	@Override
	public void loadTransactions()
	{
		// Clears first so repeated loads do not duplicate rows. The transactions are added before
		// the info panel.
		listView.clear();
		populateTransactions();
		showInfoPanel();
		activeView = listView;
	}

	/**
	 * This method prepares the appropriate error message as a function of the
	 * error code.
	 */
	@Override
	public void showErrorMessage()
	{
		// Requires a non-null source. NO_ERROR and the default case leave the button visibility
		// unchanged.
		switch (source.getError())
		{
		case NO_ERROR:
			messagePanel.setMessage("No error.");
			messagePanel.invalidate();
			break;
		case INVALID_ACTIVITY:
			messagePanel.setMessage("Invalid parameter.");
			messagePanel.setLabel("Retry");
			messagePanel.setButtonVisible(true);
			messagePanel.invalidate();
			break;
		case UNABLE_TO_CONNECT_WITH_PLAY_STORE_APP:
			messagePanel.setMessage("Couldn't connect to store app.");
			messagePanel.setLabel("Retry");
			messagePanel.setButtonVisible(true);
			messagePanel.invalidate();
			break;
		case UNABLE_TO_CONNECT_WITH_PLAY_STORE:
			messagePanel.setMessage("Couldn't connect to store.");
			messagePanel.setLabel("Retry");
			messagePanel.setButtonVisible(true);
			messagePanel.invalidate();
			break;
		default:
			messagePanel.setMessage("Unknown error.");
			messagePanel.invalidate();
			break;
		}
	}

	/**
	 * This method retries the billing step that failed, returning false when
	 * there is nothing to retry.
	 */
	@Override
	public boolean retryConnection()
	{
		// Returns true only when a retry was started. A store-app failure reconnects, and a store
		// failure queries the inventory again.
		boolean result = true;

		if (source != null && source.getError() != null)
		{
			if (source.getError() == ErrorCode.UNABLE_TO_CONNECT_WITH_PLAY_STORE_APP)
			{
				source.connect();
			} else if (source.getError() == ErrorCode.UNABLE_TO_CONNECT_WITH_PLAY_STORE)
			{
				source.queryInventory();
			} else
			{
				result = false;
			}
		} else
		{
			result = false;
		}

		return result;
	}

	/**
	 * This method is called to display a message indicating the purchase is
	 * taking place.
	 */
	@Override
	public void showPurchasing()
	{
		messagePanel.setMessage("Purchase Initiated...");
		messagePanel.invalidate();
		// Shows purchase progress in place of the list until returnToList switches back.
		activeView = messagePanel;
	}

	/**
	 * This method is called to display a message indicate that the purchase is
	 * going through the consumption phase.
	 */
	@Override
	public void showConsuming()
	{
		messagePanel.setMessage("Consuming Purchase...");
		messagePanel.invalidate();
		activeView = messagePanel;
	}

	/**
	 * This method returns the active view back to the list.
	 */
	@Override
	public void returnToList()
	{
		activeView = listView;
	}
}
