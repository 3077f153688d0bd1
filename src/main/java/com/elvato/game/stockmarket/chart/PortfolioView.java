/*
 * Draws one collapsible portfolio card: a header strip, and below it a detail list whose rows
 * depend on whether the position is a FundPosition, ShortPosition or MarginPosition. setBounds
 * scales every size from the content width. rebuildBitmaps renders the header into pageBitmap and
 * the list into detailBitmap, and draw copies both to the screen with a horizontal slide offset
 * and a partial reveal of the list. stepHeight moves currentHeight toward the expanded or
 * collapsed height, and isValid drives the slide-in once the view is laid out. hitTest records
 * which row button was pressed so onTouchUp can open an order panel or a sell slider.
 */
package com.elvato.game.stockmarket.chart;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.elvato.cache.CacheScheduler;
import com.elvato.cache.Validatable;
import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.headlines.SecurityNames;
import com.elvato.game.stockmarket.layout.EllipsizedLabel;
import com.elvato.game.stockmarket.layout.FixedHeightElement;
import com.elvato.game.stockmarket.trade.SliderMode;
import com.elvato.game.stockmarket.trade.SliderScrollView;
import com.elvato.game.stockmarket.trade.TogglePanel;
import com.elvato.game.stockmarket.trade.order.OrderSelectionPanel;
import com.elvato.game.stockmarket.holdings.Lot;
import com.elvato.game.stockmarket.holdings.MarginPosition;
import com.elvato.game.stockmarket.holdings.FundPosition;
import com.elvato.game.stockmarket.holdings.Portfolio;
import com.elvato.game.stockmarket.holdings.Position;
import com.elvato.game.stockmarket.holdings.ShortPosition;
import com.elvato.game.stockmarket.holdings.Trade;
import com.elvato.game.stockmarket.marketdata.MarketSnapshot;
import com.elvato.game.stockmarket.portfolio.ExposureType;
import com.elvato.game.stockmarket.portfolio.AssetPosition;
import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Implements Validatable because setBounds registers the view with the CacheScheduler, which then
 * polls isValid to advance the slide-in.
 */
public class PortfolioView extends FixedHeightElement implements Validatable {
	/*
	 * Variables.
	 */
	private static final int SCROLL_UNIT = CacheScheduler.getTicksPerSecond() / 8;
	/**
	 * setBounds divides the height difference by SCROLL_UNIT to get scrollStep, so a full expand
	 * or collapse takes about SCROLL_UNIT calls to stepHeight. setScrollOffset divides the
	 * starting offset by SCROLL_DAMPING to get the slide speed.
	 */
	private static final int SCROLL_DAMPING = CacheScheduler.getTicksPerSecond() / 2;
	/**
	 * Divisors of the trade layout width used to size the sell slider. DeviceInfo.largeScreen
	 * indexes this array, so it must be 0 or 1.
	 */
	private static final float[] SELL_SCALES = new float[] { 7.5f, 10.0f };
	
	/**
	 * The position being shown. Its runtime subtype decides which detail layout drawDetail uses
	 * and how computeExpandedHeight sizes the list.
	 */
	private Position portfolio;
	/**
	 * ledger and timestamp are not used for drawing; they are only passed to the
	 * OrderSelectionPanel that onTouchUp creates.
	 */
	private MarketSnapshot ledger;
	private long timestamp;
	/**
	 * detailBitmap holds the whole expanded list at full height, and draw copies only its bottom
	 * slice; pageBitmap holds the header and is always collapsedHeight tall.
	 */
	private Bitmap detailBitmap;
	private Bitmap pageBitmap;
	private Typeface boldFont;
	private Typeface semiboldFont;
	/**
	 * expanded is the state the user asked for, while currentHeight is the animated height that
	 * stepHeight moves toward expandedHeight or collapsedHeight.
	 */
	private boolean expanded;	
	/**
	 * Horizontal shift in pixels applied to everything draw paints. It is negative while the card
	 * slides in and 0 once settled.
	 */
	private int slideOffset;
	/**
	 * isValid waits until animFrame reaches slideTarget before moving the card, which staggers the
	 * slide-in.
	 */
	private int slideTarget;
	private int animFrame;
	private Rect headerRect;
	private Rect sellRect;
	/**
	 * One holder per row that has a button, with bounds in detail-bitmap coordinates; hitTest and
	 * onTouchUp shift them by the header height to compare with touch points.
	 */
	private ItemHolder[] rowItems;
	/**
	 * Set by hitTest to the index of the row button under the touch, and reset to -1 by every
	 * return path of onTouchUp.
	 */
	private int selectedRow;
	private int expandedHeight;
	private int collapsedHeight;
	private int currentHeight;
	private int smallTextSize;
	private int largeTextSize;
	private float cornerRadius;
	private int rowHeight;
	private PositionListView listener;
	private TradeDetailPanel layout;
	private int scrollVelocity;
	/**
	 * Becomes true once the slide-in reaches offset 0, so later setBounds calls do not restart it.
	 */
	private boolean settled;
	private int scrollStep;
	
	/*
	 * Shared methods.
	 */
	private void drawHoldings(Canvas c, MarginPosition portfolio) {
		if (portfolio == null) {
			return;
		}
		
		// All metrics come from collapsedHeight. For a width of 400, collapsedHeight is 100, so
		// guard is 6, adjusted is 9 and split is 260, the x where the Sell button column starts.
		int guard = (int)(collapsedHeight*0.0625f);
		int adjusted = guard*3/2;		
		int split = (int)(getContentWidth()*0.65234375f);
		long value;
		long available;
		Paint p = new Paint();
		int y;
		
		p.setColor(0xffeeeeee);
		p.setTextSize(smallTextSize);
		p.setAntiAlias(true);
		p.setTypeface(boldFont);
		
		Paint p2 = new Paint();
		p2.setColor(0xe60f2b64);
		p2.setAntiAlias(true);
		
		// Compute sub-baseline for large text.
		int largeBaseline = largeTextSize*3/8;
		// A baseline shifted by 3/8 of the text size puts the text roughly centred on the y it is
		// added to.
		int smallBaseline = smallTextSize*3/8;
		
		// Draw row background.
		c.drawRect(0, 0, c.getWidth(), rowHeight, p2);
		
		// Draw borders.
		p2.setColor(0xff000000);
		p2.setStyle(Style.STROKE);
		// Starting the stroke at y - 1 keeps the top edge of the border inside the bitmap, so the
		// border line between rows is drawn once.
		c.drawRect(0, -1, c.getWidth(), rowHeight, p2);
		
		// Draw information about value.
		value = portfolio.getValue();
		c.drawText(String.format("Total Value: $%,d.%02d", 
				value/100L, value % 100L), guard, rowHeight/4 + largeBaseline, p);
		
		// Calculate available loan.
		available = portfolio.getCash() - portfolio.getCost();
		
		c.drawText(String.format("Available Loan: $%,d.%02d", 
				available/100L, available % 100L), guard, rowHeight*2/3 + largeBaseline, p);
		
		// Release existing items.
		y = rowHeight;
		// Each redraw rebuilds the labels, so the old ones are released first to free their
		// bitmaps.
		if (rowItems != null) {
			for (int i = 0; i < rowItems.length; i++) {
				if (rowItems[i].view != null) {
					rowItems[i].view.release();
					rowItems[i].view = null;
				}

				rowItems[i] = null;
			}
			rowItems = null;
		}
		
		// Handle new rows.
		if (portfolio.getTradeCount() != 0) {
			// Trades start at y = rowHeight, below the summary row, which matches the extra
			// rowHeight added in computeExpandedHeight.
			rowItems = new ItemHolder[portfolio.getTradeCount()];
			for (int i = 0, j = 0; i < portfolio.getTradeCount(); i++) {
				Trade trade;
				
				// Draw row background.
				if (i % 2 == 0) {
					p2.setColor(0xe6202020);
				}
				else {				
					p2.setColor(0xe6414141);
				}
				p2.setStyle(Style.FILL);			
				c.drawRect(0, y, c.getWidth(), rowHeight + y, p2);
				
				// Draw borders.
				p2.setStyle(Style.STROKE);
				p2.setColor(0xff000000);
				c.drawRect(0, y - 1, c.getWidth(), rowHeight + y, p2);
				
				trade = portfolio.getTrade(i);
				
				// Store rect.
				rowItems[j] = new ItemHolder(this);
				rowItems[j].source = portfolio.getType();
				rowItems[j].tint = trade.getSecurity();
				rowItems[j].originX = 1;
				// For this layout originX is always 1 and originY is the trade quantity; onTouchUp
				// passes both to SliderScrollView.
				rowItems[j].originY = trade.getQuantity();
				// The button fills the column from split to the right guard, inset by guard at top
				// and bottom. The same rectangle is used for drawing, for hitTest and, through
				// getCellRect, for the fund layout.
				rowItems[j].bounds.set(split, y + guard, 
						c.getWidth() - guard, y + rowHeight - guard);
				rowItems[j].selected = true;
			
				// Draw action button.
				p2.setStyle(Style.FILL);
				p2.setColor(0xffb2b2b2);
				final RectF sellR = new RectF(rowItems[j].bounds);
				c.drawRoundRect(sellR, guard, guard, p2);
				p2.setStyle(Style.STROKE);
				p2.setColor(0xff000000);
				c.drawRoundRect(sellR, guard, guard, p2);
				p.setColor(0xff202020);
				p.setTypeface(boldFont);
				p.setTextSize(largeTextSize);
				p.setTextAlign(Align.CENTER);
				c.drawText("Sell", rowItems[j].bounds.left + 
						rowItems[j].bounds.width()/2, 
						y + rowHeight/4 + largeBaseline + guard, p);
							
				p.setTypeface(semiboldFont);
				p.setTextSize(smallTextSize);
				p.setTextAlign(Align.CENTER);
				c.drawText(String.format("%,d", 
						trade.getQuantity()), rowItems[j].bounds.left + 
						rowItems[j].bounds.width()/2, 
						y + rowHeight*2/3 + smallBaseline, p);
				
				// Create label and set name for security.
				rowItems[j].view = new EllipsizedLabel(getHost(), this);
				rowItems[j].view.setColor(0xffeeeeee);
				rowItems[j].view.setAlign(Align.LEFT);
				rowItems[j].view.setTextSize((largeTextSize));
				rowItems[j].view.setTypeface(boldFont);
				rowItems[j].view.setPadding(0, 0);
				rowItems[j].view.setWrap(true);
				rowItems[j].view.setText(SecurityNames.securityName(
						trade.getSecurity().fromMargin()));
				// The label stops one pixel before the button column so long names wrap or
				// ellipsize instead of running under it.
				rowItems[j].view.setBounds(guard + largeTextSize/2, y + adjusted, 
						split - 1, y + largeTextSize + adjusted);
				rowItems[j].view.refreshBitmap();
				
				rowItems[j].view.draw(c);
											
				long profit = trade.getProfit();
				
				p.setTypeface(semiboldFont);
				p.setTextSize(smallTextSize);
				p.setColor(0xffeeeeee);
				p.setTextAlign(Align.LEFT);
				// The sign is printed on its own and the absolute value is split, so -250 cents
				// shows as -$2.50.
				c.drawText(String.format("%s$%,d.%02d", profit < 0L ? "-" : "",
						Math.abs(profit)/100L, 
						Math.abs(profit) % 100L), guard*2 + largeTextSize/2, 
						y + rowHeight*2/3 + smallBaseline, p);	
						
				// Advance drawing position.
				y += rowHeight;
				j++;
			}
		}
	}
	
	/**
	 * Fund layout: for each group, a header row shows its name, balance and total, followed by one
	 * row per asset lot. Only lot rows get holders, so rowItems is sized to the total lot count
	 * and j advances only in the inner loop.
	 */
	private void drawSectorGroups(Canvas c, FundPosition portfolio) {
		if (portfolio == null) {
			return;
		}
		
		int guard = (int)(collapsedHeight*0.0625f);
		int adjusted = guard*3/2;		
		int split = (int)(getContentWidth()*0.65234375f);
		int y;
		int count;
		Paint p = new Paint();
		Paint p2 = new Paint();
		Portfolio group;
		
		p.setColor(0xffeeeeee);
		p.setAntiAlias(true);
		
		// Compute sub-baseline for large text.
		int largeBaseline = largeTextSize*3/8;
		int smallBaseline = smallTextSize*3/8;
		
		// Count total children.
		count = 0;
		// The holder count must equal the number of lot rows across all groups, or the inner loop
		// would index past rowItems.
		for (int i = 0; i < portfolio.getLotCount(); i++) {		
			count += portfolio.getLot(i).getLotCount();
		}

		// Release existing items.
		y = 0;
		if (rowItems != null) {
			for (int i = 0; i < rowItems.length; i++) {
				if (rowItems[i].view != null) {
					rowItems[i].view.release();
					rowItems[i].view = null;
				}

				rowItems[i] = null;
			}
			rowItems = null;
		}
		
		// Allocate new rows.
		if (count > 0) {
			rowItems = new ItemHolder[count];
		} else {
			rowItems = null;
		}
		
		// Handle new rows.
		for (int i = 0, j = 0; i < portfolio.getLotCount(); i++) {
			group = portfolio.getLot(i);
					
			// Draw row background.
			p2.setStyle(Style.FILL);
			p2.setColor(0xe60f2b64);
			p2.setAntiAlias(true);
			c.drawRect(new Rect(0, y, c.getWidth(), rowHeight + y), p2);
			
			// Draw borders.
			p2.setColor(0xff000000);
			p2.setStyle(Style.STROKE);
			c.drawRect(new Rect(0, y - 1, c.getWidth(), rowHeight + y), p2);
			
			// Set text drawing flags.
			p.setTextAlign(Align.LEFT);
			p.setTextSize(largeTextSize);
			p.setTypeface(boldFont);
			
			// Draw information about security.
			c.drawText(SecurityNames.securityName(
					group.getSecurity()), guard, 
					y + rowHeight/4 + largeBaseline, p);
			
			// Draw information about sector percentages.	
			p.setTypeface(semiboldFont);
			p.setTextAlign(Align.RIGHT);
			
			// Balance divided by 10 is rounded half up, so a balance of 456 shows as 46%; the kind
			// is printed in parentheses next to it.
			c.drawText(String.format("%d%% (%d%%)", 
					(int)((group.getBalance()/10.0f) + 0.5f), 
					group.getKind()), c.getWidth() - guard, 
					y + rowHeight/4 + largeBaseline, p);
			
			// Draw total purchase price.
			p.setTextAlign(Align.LEFT);
			p.setTextSize(smallTextSize);
			c.drawText(String.format("$%,d.%02d", 
					group.getTotalQuantity()/100L, 
					group.getTotalQuantity() % 100L), 
					guard + largeTextSize/2, 
					y + rowHeight*2/3 + smallBaseline, p);	
			
			// Advance drawing position.
			y += rowHeight;
			
			for (int k = 0; k < group.getLotCount(); k++, j++) {
				// Draw row background.
				if (k % 2 == 0) {
					p2.setColor(0xe6202020);
				}
				else {				
					p2.setColor(0xe6414141);
				}
				p2.setStyle(Style.FILL);			
				c.drawRect(0, y, c.getWidth(), rowHeight + y, p2);
				
				// Draw borders.
				p2.setStyle(Style.STROKE);
				p2.setColor(0xff000000);
				c.drawRect(0, y - 1, c.getWidth(), rowHeight + y, p2);

				// Store rect.
				final AssetPosition pos = group.getLot(k);
				
				rowItems[j] = new ItemHolder(this);
				rowItems[j].source = portfolio.getType();
				rowItems[j].tint = pos.asset;
				rowItems[j].originX = 1;
				rowItems[j].originY = pos.transactionCount;
				rowItems[j].bounds.set(split, y + guard, 
						c.getWidth() - guard, y + rowHeight - guard);
				
				// Lots with a transaction count of 0 get no Sell button and are marked unselected,
				// so hitTest skips them.
				if (rowItems[j].originY > 0) {
					rowItems[j].selected = true;
				
					// Draw action button.
					p2.setStyle(Style.FILL);
					p2.setColor(0xffb2b2b2);
					final RectF sellR = new RectF(rowItems[j].bounds);
					c.drawRoundRect(sellR, guard, guard, p2);
					p2.setStyle(Style.STROKE);
					p2.setColor(0xff000000);
					c.drawRoundRect(sellR, guard, guard, p2);
					// The text colour is switched for the button caption here; both branches set
					// it before the count is drawn below it.
					p.setColor(0xff202020);
					p.setTypeface(boldFont);
					p.setTextSize(largeTextSize);
					p.setTextAlign(Align.CENTER);
					c.drawText("Sell", rowItems[j].bounds.left + 
							rowItems[j].bounds.width()/2, 
							y + rowHeight/4 + largeBaseline + guard, p);
				}
				else {
					rowItems[j].selected = false;
					p.setColor(0xffeeeeee);
				}
				
				p.setTypeface(semiboldFont);
				p.setTextSize(smallTextSize);
				p.setTextAlign(Align.CENTER);
				c.drawText(String.format("%,d", 
						pos.transactionCount), rowItems[j].bounds.left + 
						rowItems[j].bounds.width()/2, 
						y + rowHeight*2/3 + smallBaseline, p);
				
				// Create label and set name for security.
				rowItems[j].view = new EllipsizedLabel(getHost(), this);
				rowItems[j].view.setColor(0xffeeeeee);
				rowItems[j].view.setAlign(Paint.Align.LEFT);
				rowItems[j].view.setTextSize((largeTextSize));
				rowItems[j].view.setTypeface(boldFont);
				rowItems[j].view.setPadding(0, 0);
				rowItems[j].view.setWrap(true);
				rowItems[j].view.setText(SecurityNames.securityName(pos.asset));
				// Without a button, the name label may use the full width up to the right guard.
				if (rowItems[j].originY > 0) {
					rowItems[j].view.setBounds(guard + largeTextSize/2, 
							y + adjusted, 
							split - 1, y + largeTextSize + adjusted);
				} else {
					rowItems[j].view.setBounds(guard + largeTextSize/2, 
							y + adjusted, 
							c.getWidth() - guard, y + largeTextSize + adjusted);
				}
				rowItems[j].view.refreshBitmap();
				
				rowItems[j].view.draw(c);
				
				// The colour is reset because the button branch left it dark.
				p.setColor(0xffeeeeee);
				p.setTypeface(semiboldFont);
				p.setTextSize(smallTextSize);
				p.setTextAlign(Align.LEFT);
				c.drawText(String.format("$%,d.%02d", 
						pos.value/100L, 
						pos.value % 100L), guard*2 + largeTextSize/2, 
						y + rowHeight*2/3 + smallBaseline, p);	

				// Advance drawing position.
				y += rowHeight;
			}
		}
	}
	
	/**
	 * Short layout: one row per lot with a Sell button, the name and a gain line, or a single
	 * "Empty" row when there are no lots, which matches the one-row minimum in
	 * computeExpandedHeight.
	 */
	private void drawTransactionList(Canvas c, ShortPosition portfolio) {
		if (portfolio == null) {
			return;
		}
		
		// guard, adjusted and split use the same formulas as the other layouts, so rows line up
		// whichever layout is drawn.
		int guard = (int)(collapsedHeight*0.0625f);
		int adjusted = guard*3/2;		
		int split = (int)(getContentWidth()*0.65234375f);
		int y;
		Paint p = new Paint();
		Paint p2 = new Paint();
		
		p.setTextSize(largeTextSize);
		p.setAntiAlias(true);
		
		p2.setAntiAlias(true);
		
		// Compute sub-baseline for large text.
		int largeBaseline = largeTextSize*3/8;
		int smallBaseline = smallTextSize*3/8;
		
		// Release existing items.
		y = 0;
		if (rowItems != null) {
			for (int i = 0; i < rowItems.length; i++) {
				if (rowItems[i].view != null) {
					rowItems[i].view.release();
					rowItems[i].view = null;
				}

				rowItems[i] = null;
			}
			rowItems = null;
		}
		
		// Handle empty portfolios.
		if (portfolio.getLotCount() == 0) {
			p2.setColor(0xe6202020);
			c.drawRect(0, 0, c.getWidth(), rowHeight, p2);
			p2.setColor(0xff000000);
			p2.setStyle(Style.STROKE);
			c.drawRect(0, - 1, c.getWidth(), rowHeight, p2);
			p.setTextAlign(Align.LEFT);
			p.setTypeface(boldFont);
			p.setColor(0xffeeeeee);
			c.drawText("Empty", guard, rowHeight/4 + largeBaseline, p);
			// rowItems stays null for an empty list, so hitTest and onTouchUp find no row buttons.
			rowItems = null;
		}
		else {
			rowItems = new ItemHolder[portfolio.getLotCount()];
			for (int i = 0, j = 0; i < portfolio.getLotCount(); i++, j++) {
				// Draw row background.
				if (i % 2 == 0) {
					p2.setColor(0xe6202020);
				}
				else {				
					p2.setColor(0xe6414141);
				}
				p2.setStyle(Style.FILL);			
				c.drawRect(0, y, c.getWidth(), rowHeight + y, p2);
				
				// Draw borders.
				p2.setStyle(Style.STROKE);
				p2.setColor(0xff000000);
				c.drawRect(0, y - 1, c.getWidth(), rowHeight + y, p2);
				
				final Lot lot = portfolio.getLot(i);
				
				// Store rect.
				rowItems[j] = new ItemHolder(this);
				rowItems[j].source = portfolio.getType();
				rowItems[j].tint = lot.getSymbol();
				// Both origins come from the lot quantity here, unlike the other layouts, which use 1
				// and a quantity.
				rowItems[j].originX = lot.getQuantity();
				rowItems[j].originY = lot.getQuantity();
				rowItems[j].bounds.set(split, y + guard, 
						c.getWidth() - guard, y + rowHeight - guard);
				rowItems[j].selected = true;
			
				// Draw action button.
				p2.setStyle(Style.FILL);
				p2.setColor(0xffb2b2b2);
				final RectF sellR = new RectF(rowItems[j].bounds);
				c.drawRoundRect(sellR, guard, guard, p2);
				p2.setStyle(Style.STROKE);
				p2.setColor(0xff000000);
				c.drawRoundRect(sellR, guard, guard, p2);
				p.setColor(0xff202020);
				p.setTypeface(boldFont);
				p.setTextSize(largeTextSize);
				p.setTextAlign(Align.CENTER);
				c.drawText("Sell", rowItems[j].bounds.left + 
						rowItems[j].bounds.width()/2, 
						y + rowHeight/4 + largeBaseline + guard, p);
							
				p.setTypeface(semiboldFont);
				p.setTextSize(smallTextSize);
				p.setTextAlign(Align.CENTER);
				c.drawText(String.format("%,d", 
						lot.getQuantity()), rowItems[j].bounds.left + 
						rowItems[j].bounds.width()/2, 
						y + rowHeight*2/3 + smallBaseline, p);
				
				// Create label and set name for security.
				rowItems[j].view = new EllipsizedLabel(getHost(), this);
				rowItems[j].view.setColor(0xffeeeeee);
				rowItems[j].view.setAlign(Paint.Align.LEFT);
				rowItems[j].view.setTextSize((largeTextSize));
				rowItems[j].view.setTypeface(boldFont);
				rowItems[j].view.setPadding(0, 0);
				rowItems[j].view.setWrap(true);
				rowItems[j].view.setText(SecurityNames.securityName(
						lot.getSymbol().fromShort()));
				rowItems[j].view.setBounds(guard + largeTextSize/2, y + adjusted, 
						split - 1, y + largeTextSize + adjusted);
				rowItems[j].view.refreshBitmap();
				
				rowItems[j].view.draw(c);
											
				// Gain is cost minus proceeds, so it is positive when the lot was covered for less
				// than it brought in.
				long gain = lot.getCost() - lot.getProceeds();
				
				p.setTypeface(semiboldFont);
				p.setTextSize(smallTextSize);
				p.setColor(0xffeeeeee);
				p.setTextAlign(Align.LEFT);
				
				// Negative gains are formatted from the absolute value so the minus sign comes
				// before the dollar sign.
				if (gain >= 0L) {
					c.drawText(String.format("$%,d.%02d",
							gain/100L, 
							gain % 100L), guard*2 + largeTextSize/2, 
							y + rowHeight*2/3 + smallBaseline, p);
				}
				else {
					c.drawText(String.format("-$%,d.%02d",
							Math.abs(gain)/100L, 
							Math.abs(gain) % 100L), guard*2 + largeTextSize/2, 
							y + rowHeight*2/3 + smallBaseline, p);
				}
						
				// Advance drawing position.
				y += rowHeight;
			}
		}
	}

	@Override
	public void onTouchMove(int x, int y) {
	}
	
	@Override
	public int getContentHeight() {		
		return currentHeight;
	}	
	
	/**
	 * Derives every size from one base value. With a base of 100, the large text is 27, the small
	 * text is 22 and a row is 75 tall. It also snaps the card to its collapsed state.
	 */
	private void setBaseSize(int size) {
		// Adjust text sizes.
		collapsedHeight = size;
		largeTextSize = (int)(size*0.275f);
		rowHeight = (int)(size*0.75f);		
		smallTextSize = (int)(size*0.225f);
		currentHeight = collapsedHeight;
		expanded = false;
	}
	
	/**
	 * Height of the fully expanded card: collapsedHeight plus all detail rows. Fund adds a header
	 * row per group plus its lots, Short adds its lots or one row if there are none, and Margin
	 * adds its trades plus the summary row. currentHeight is clamped so a shrinking list never
	 * leaves the card taller than its content.
	 */
	private void computeExpandedHeight() {
		expandedHeight = collapsedHeight;

		if (portfolio == null) {
			// With no position, or an unknown type, the expanded height is one pixel more than the
			// collapsed height.
			expandedHeight++;
		}
		else if (portfolio instanceof FundPosition) {
			final FundPosition portfolio = (FundPosition)this.portfolio;
			int subHeight = 0;
			
			for (int i = 0; i < portfolio.getLotCount(); i++) {
				// For example, two groups with 2 and 3 lots give (75 + 150) + (75 + 225) = 525
				// with a 75-pixel row.
				subHeight += rowHeight + portfolio.getLot(i).getLotCount()*rowHeight;
			}
			expandedHeight = collapsedHeight + subHeight;
			if (currentHeight > expandedHeight) {
				currentHeight = expandedHeight;
			}
		} else if (portfolio instanceof ShortPosition) {
			final ShortPosition portfolio = (ShortPosition)this.portfolio;
			int subHeight = portfolio.getLotCount()*rowHeight;
			if (subHeight == 0) {
				subHeight = rowHeight;
			}
			expandedHeight = collapsedHeight + subHeight;
			if (currentHeight > expandedHeight) {
				currentHeight = expandedHeight;
			}
		} else if (portfolio instanceof MarginPosition) {
			final MarginPosition portfolio = (MarginPosition)this.portfolio;
			int subHeight = portfolio.getTradeCount()*rowHeight;
			subHeight += rowHeight;
			expandedHeight = collapsedHeight + subHeight;
			if (currentHeight > expandedHeight) {
				currentHeight = expandedHeight;
			}			
		}
		else {
			expandedHeight++;
		}
	}
	
	/**
	 * Recycles and redraws both bitmaps after the size or position changes. The detail bitmap is
	 * created only if the card is currently open; otherwise draw creates it the first time the
	 * card grows.
	 */
	private void rebuildBitmaps() {
		if (portfolio == null) {
			return;
		}
		
		// Must run before the bitmaps are created because the detail bitmap's height is
		// expandedHeight minus collapsedHeight.
		computeExpandedHeight();
		
		if (pageBitmap != null) {
			pageBitmap.recycle();
			pageBitmap = null;
		}
		if (detailBitmap != null) {
			detailBitmap.recycle();
			detailBitmap = null;
		}
		// Bitmap.createBitmap rejects zero sizes, so nothing is created until the view has been
		// laid out.
		if (getContentWidth() == 0 || getContentHeight() == 0) {
			return;
		}
		
		pageBitmap = Bitmap.createBitmap(getContentWidth(), collapsedHeight, Config.ARGB_8888);
		drawHeader();
		
		if (currentHeight > collapsedHeight) {
			detailBitmap = Bitmap.createBitmap(getContentWidth(), 
				expandedHeight - collapsedHeight, Config.ARGB_8888);
			drawDetail();
		}
	}
	
	/**
	 * Paints the header into pageBitmap: a box with rounded right corners, the type name, the
	 * profit, the percentage change and, for open positions, an icon at the top right. The left
	 * square of collapsedHeight is left free for the status icon that draw adds.
	 */
	private void drawHeader() {
		Canvas c = new Canvas(pageBitmap);
		
		// CLEAR mode wipes the reused bitmap to transparent, so the unrounded corners show what
		// lies behind.
		c.drawColor(0x0, PorterDuff.Mode.CLEAR);
		
		Paint p = new Paint();
		p.setColor(0xcd1b4fb9);
		p.setAntiAlias(true);
		
		// Draw main box.
		Path h = new Path();
		// The eight radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left
		// corners, so only the right side is rounded.
		h.addRoundRect(new RectF(0, 0, c.getWidth() - 1, c.getHeight() - 1), 
				new float[] { 0.0f, 0.0f, cornerRadius, cornerRadius, cornerRadius, 
			 cornerRadius, 0.0f, 0.0f}, Path.Direction.CW);		
		c.drawPath(h, p);
		
		// Draw borders.
		p.setColor(0xff000000);		
		p.setStrokeWidth(1.5f);
		p.setStyle(Style.STROKE);		
		c.drawPath(h, p);	
		
		// Draw main identifying text.
		p.setStyle(Style.FILL);
		p.setColor(0xffeeeeee);
		p.setTextSize(largeTextSize);
		p.setTypeface(boldFont);
		p.setAntiAlias(true);
				
		// The text starts at x = collapsedHeight, just right of the icon square.
		c.drawText(portfolio.getTypeName(), collapsedHeight, 
				collapsedHeight/3 + largeTextSize*3/8, p);
	
		// Draw profit text.
		p.setTypeface(semiboldFont);
		p.setTextSize(smallTextSize);
		final long profit = portfolio.getProfit();

		if (profit >= 0) {
			c.drawText(String.format("$%,d.%02d", 
					profit/100L, 
					profit % 100L), collapsedHeight + largeTextSize/2, 
					collapsedHeight*2/3 + smallTextSize/2, p);
		}
		else {
			c.drawText(String.format("-$%,d.%02d", 
					Math.abs(profit)/100L, 
					Math.abs(profit) % 100L), collapsedHeight + smallTextSize/2, 
					collapsedHeight*2/3 + smallTextSize/2, p);
		}

		// Draw percentage change.
		p.setTextAlign(Paint.Align.RIGHT);
		// The percentage compares against the period before the current one.
		float change = portfolio.percentChange((short)(portfolio.getPeriod() - 1));
		// Treat the -32768 marker as no change.
		if (change == -32768.0f) {
			change = 0.0f;
		}
				
		// Zero counts as a gain and gets the positive colour.
		if (change >= 0.0f) {
			p.setColor(0xff2cff2c);
		}
		else {
			p.setColor(0xffff3c3c);
		}
		c.drawText(String.format("%+.02f%%", 
				change), c.getWidth() - largeTextSize/2, 
				collapsedHeight*2/3 + smallTextSize/2, p);
				
		// Draw info graphic if open.
		if (portfolio.isOpen()) {
			Paint p2 = new Paint();
			p2.setFilterBitmap(true);
			
			final Bitmap img = getHost().getBitmapCache().getBitmap(17);		
			if (img != null) {
				// The icon fills the top-right quarter of the header, the same area as sellRect
				// and getCloseRect.
				c.drawBitmap(img, null, new Rect(c.getWidth() - collapsedHeight/2, 
						0, c.getWidth(), collapsedHeight/2), p2);
			}
		}
	}
	
	/**
	 * Chooses the detail layout from the position's runtime type; any other type leaves the bitmap
	 * blank.
	 */
	private void drawDetail() {
		Canvas c = new Canvas(detailBitmap);
		
		if (portfolio instanceof FundPosition) {
			drawSectorGroups(c, (FundPosition)portfolio);
		} else if (portfolio instanceof ShortPosition) {
			drawTransactionList(c, (ShortPosition)portfolio);
		} else if (portfolio instanceof MarginPosition) {
			drawHoldings(c, (MarginPosition)portfolio);
		}
	}
	
	/**
	 * Number of isValid calls to wait before the slide-in starts.
	 */
	public void setSlideTarget(int time) {
		slideTarget = time;
	}
	
	/*
	 * Properties.
	 */
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// The old width is read before super.setBounds so a change in width can be detected; sizes
		// and bitmaps are rebuilt only when it actually changes.
		final int size = getContentWidth();
		super.setBounds(left, top, right, bottom);
		
		// Resize text, rebuild if needed.
		final boolean resized = size != getContentWidth() && getContentWidth() > 0;
		if (resized) {
			// The collapsed height is a quarter of the width, so a 400-pixel card gets a 100-pixel
			// header.
			setBaseSize((int)(getContentWidth()*0.25f));
		}
		
		// Compute corner radius.
		cornerRadius = collapsedHeight*0.15f;
		if (resized) {
			rebuildBitmaps();
		}
		
		// Update touch regions.
		headerRect.set(getLeft(), getTop(), 
				getLeft() + collapsedHeight, getTop() + collapsedHeight);
		sellRect.set(getRight() - collapsedHeight/2, getTop(), 
				getRight(), getTop() + collapsedHeight/2);
		
		// Compute scroll step.
		scrollStep = (expandedHeight - collapsedHeight)/SCROLL_UNIT; 

		if (!settled && getContentWidth() > 0) {
			// Places the card one full width to the left so it slides in; setScrollOffset derives
			// the speed from this offset.
			setScrollOffset(getContentWidth()*-1);
			CacheScheduler.getInstance().add(this);
		}
	}
	
	public void setTimestamp(long time) {
		timestamp = time;
	}
	
	/**
	 * Paints the visible slice of the detail list first and the header on top, all shifted by
	 * slideOffset and clipped to the view bounds.
	 */
	@Override
	public void draw(Canvas c) {
		if (pageBitmap == null) {
			return;
		}
		
		c.save();
		c.clipRect(getBounds());
		
		// Draw lower panel.
		if (currentHeight > collapsedHeight) {
			// Recreate missing detail region.
			if (detailBitmap == null) {
				detailBitmap = Bitmap.createBitmap(getContentWidth(), 
					expandedHeight - collapsedHeight, Config.ARGB_8888);
				drawDetail();
			}
			
			// Draw transition subregion.
			if (detailBitmap != null) {
				// The slice is taken from the bottom of the detail bitmap. With a 300-pixel list
				// and currentHeight 60 above collapsedHeight, source rows 240 to 300 fill the 60
				// pixels under the header, so the list appears to slide down out of the header.
				final Rect sourceR = new Rect(0, 
					detailBitmap.getHeight() - (currentHeight - collapsedHeight), 
					detailBitmap.getWidth(), detailBitmap.getHeight());
				final Rect targetR = new Rect(getLeft() + slideOffset, getTop() + collapsedHeight, 
					getRight() + slideOffset, getTop() + currentHeight);
				
				c.drawBitmap(detailBitmap, sourceR, targetR, null);
			}
		}
		// Free detail bitmap if no longer needed.
		else if (detailBitmap != null) {
			detailBitmap.recycle();
			detailBitmap = null;
		}
		
		// Draw header.
		c.drawBitmap(pageBitmap, getLeft() + slideOffset, getTop(), null);
		
		// Draw status icon.
		Bitmap img;
		// The status icon differs between the open and closed states and covers the left square of
		// the header.
		if (currentHeight > collapsedHeight) {
			img = getHost().getBitmapCache().getBitmap(19);
		}
		else {
			img = getHost().getBitmapCache().getBitmap(18);
		}
		
		Paint p = new Paint();
		p.setFilterBitmap(true);
		
		if (img != null) {
			c.drawBitmap(img, null, new Rect(getLeft() + slideOffset, getTop(), 
					getLeft() + slideOffset + collapsedHeight, 
					getTop() + collapsedHeight), p);
		}

		c.restore();
	}
	
	public void setLedgerAndTime(MarketSnapshot ledger, long time) {
		this.ledger = ledger;
		timestamp = time;
	}
	
	/**
	 * Bitmaps are rebuilt only after layout has given the view a width; the listener is told so it
	 * can lay the list out again.
	 */
	public void setPortfolio(Position portfolio) {
		this.portfolio = portfolio;
		if (getContentWidth() > 0) {
			rebuildBitmaps();

			if (listener != null) {
				listener.addItem(this);
			}
		}
	}

	public void setPortfolioAndTime(Position portfolio, long time) {
		setPortfolio(portfolio);		
		setTimestamp(time);
	}

	public void setPortfolioLedgerAndTime(Position portfolio, MarketSnapshot ledger, long time) {
		setPortfolio(portfolio);		
		setLedgerAndTime(ledger, time);
	}
	
	/*
	 * Construction.
	 */
	public PortfolioView(ElementView host, PositionListView listener, 
			TradeDetailPanel layout) {
		// The sizes set below are placeholders until the first setBounds scales them from the real
		// width.
		super(0, host, listener);
		
		this.portfolio = null;
		pageBitmap = null;
		detailBitmap = null;
		expanded = false;		
		slideOffset = 0;
		this.layout = layout;
		headerRect = new Rect();
		sellRect = new Rect();
		rowItems = null;
		this.selectedRow = -1;
		this.settled = false;
		
		// Initialize size-dependant constants.
		this.listener = listener;
		scrollStep = 2;
		collapsedHeight = 100;
		expandedHeight = 400;
		this.currentHeight = collapsedHeight;
		
		// Reset slide animation.
		slideOffset = 0;
		slideTarget = 0;
		
		// Load fonts.
		boldFont = Typeface.createFromAsset(host.getContext().getAssets(), 
				"OpenSans-Bold.ttf");
		
		semiboldFont = Typeface.createFromAsset(host.getContext().getAssets(),
				"OpenSans-Semibold.ttf");
	}

	/**
	 * Called repeatedly while registered with the CacheScheduler. It first counts animFrame up to
	 * slideTarget, then adds scrollVelocity to slideOffset, and returns false once the offset
	 * reaches 0. With a width of 400 and a damping of 15, the speed is 26, and the offset goes
	 * from -400 past 0 on the 16th move and is clamped there.
	 */
	@Override
	public boolean isValid() {
		boolean result = true;
		
		if (animFrame < slideTarget) {
			animFrame++;
		}
		else {
			slideOffset += scrollVelocity;
			if (slideOffset >= 0) {
				slideOffset = 0;
				settled = true;
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Accepts the header square, the top-right order area, and, while expanded, any row button
	 * marked selected. A row hit is stored in selectedRow for onTouchUp.
	 */
	@Override
	public boolean hitTest(int x, int y) {
		boolean result = false;
		
		if (headerRect.contains(x, y)) {
			result = true;
		}
		else if (sellRect.contains(x, y)) {
			result = true;
		}
		else if (expanded && rowItems != null) {
			final Rect rect = new Rect();
			for (int i = 0; i < rowItems.length; i++) {
				if (!rowItems[i].selected) {
					continue;				
				}
				
				rect.set(rowItems[i].bounds);
				// Row bounds are relative to the detail bitmap, which starts right under the
				// header, so they are shifted by the header height.
				rect.offset(getLeft(), getTop() + pageBitmap.getHeight());
				if (rect.contains(x, y)) {
					selectedRow = i;
					return true;
				}
			}		
		}
		
		return result;
	}

	/**
	 * Frees both bitmaps and drops references after the superclass has released its own state.
	 */
	@Override
	public void release() {
		super.release();
		
		headerRect = null;
		listener = null;
		boldFont = null;
		semiboldFont = null;
		portfolio = null;
		
		if (pageBitmap != null) {
			pageBitmap.recycle();
			pageBitmap = null;
		}
		if (detailBitmap != null) {
			detailBitmap.recycle();
			detailBitmap = null;
		}
		if (rowItems != null) {
			for (int i = 0; i < rowItems.length; i++) {
				rowItems[i].bounds = null;
				rowItems[i].tint = null;
				rowItems[i] = null;
			}
			rowItems = null;
		}
	}

	/**
	 * The speed is the negated offset over SCROLL_DAMPING, so isValid moves the card back toward 0
	 * in about SCROLL_DAMPING steps.
	 */
	public void setScrollOffset(int offset) {
		slideOffset = offset;
		scrollVelocity = -offset/SCROLL_DAMPING;
	}

	/**
	 * Screen rectangle around the name text of fund group row. Rows before it are counted as one
	 * header plus its lots per group. With groups of 2 and 3 lots and row 2, the count is 3 + 4 =
	 * 7, so the top is 7 * rowHeight below the header. Returns null when there is no position or
	 * it is not proportional.
	 */
	public Rect getRowHeaderRect(int row) {
		if (portfolio == null) {
			return null;
		}
		// A PROPORTIONAL position is assumed to be a FundPosition, and the cast below fails
		// otherwise.
		if (portfolio.getExchange() != ExposureType.PROPORTIONAL) {
			return null;
		}
		
		final FundPosition portfolio = (FundPosition)this.portfolio;
		final Portfolio pos = portfolio.getLot(row);
		if (pos == null) {
			return null;
		}

		// Calculate row height up to provided index.
		int y = 0;
		int count = 0;
		for (int i = 0; i < row; i++) {		
			final Portfolio group = portfolio.getLot(i);
			if (group != null) {
				count += 1 + group.getLotCount();
			}
		}
		y = rowHeight*count;
		
		// Calculate rectangle.		
		int guard = (int)(collapsedHeight*0.0625f);
		final int split = (int)(getContentWidth()*0.65234375f);
		// The band is one large text size tall and centred where the group name's baseline is
		// placed.
		final int top = y + rowHeight/4 - largeTextSize/2;
		final int bottom = top + largeTextSize;
		
		final Rect r = new Rect(guard, top, split, bottom);
		// The offset moves the rectangle into screen coordinates under the header; it does not
		// include slideOffset or the current reveal.
		r.offset(getLeft(), getTop() + collapsedHeight);
		
		return r;
	}
	
	/*
	 * Event handling.
	 */
	@Override
	public Object onTouchUp(int x, int y) {
		// Handle header touch events.
		if (headerRect.contains(x, y)) {
			if (expanded) {
				expanded = false;
			} else {
				expanded = true;
			}
			
			listener.addItem(this);
		}
		
		// Create order window.
		TogglePanel result = null;		
		// portfolio must be set before touches arrive, because isOpen is called on it here. Only
		// open positions get the order panel.
		if (portfolio.isOpen() && sellRect.contains(x, y)) {
			selectedRow = -1;
			
			final OrderSelectionPanel order = new OrderSelectionPanel(portfolio, ledger, 
					timestamp, getHost(), layout);
			// The panel is placed just right of this card, 1.5 times its width, and spans the
			// trade layout's full height.
			order.setBounds(getRight(), layout.getTop(), 
					getRight() + (int)(getContentWidth()*1.5), layout.getBottom());
			return order;
		} 
		
		// Handle ticket transitions.
		if (expanded && rowItems != null && selectedRow >= 0) {
			final Rect squareRect2 = new Rect(rowItems[selectedRow].bounds);
			squareRect2.offset(getLeft(), getTop() + pageBitmap.getHeight());
		
			if (squareRect2.contains(x, y)) {
				// originX and originY come from the row holder, so their meaning depends on which
				// layout built the row. The slider fills the trade layout.
				final SliderScrollView panel = new SliderScrollView(rowItems[selectedRow].originX, 
						rowItems[selectedRow].originY, 0L, 
						rowItems[selectedRow].tint, SliderMode.SELL_TRANSFER, 
						rowItems[selectedRow].source, getHost(), layout, 
						(int)(layout.getContentWidth()/SELL_SCALES[DeviceInfo.largeScreen]));
				panel.setBounds(layout.getLeft(), layout.getTop(), layout.getRight(), 
						layout.getBottom());
				selectedRow = -1;
	
				return panel;
			} 
		}
			
		selectedRow = -1;			
		return result;
	}

	/**
	 * Screen rectangle in the group's header row, three large text widths wide and ending three
	 * text widths before the right guard. With a width of 400, large text 27 and guard 6, it spans
	 * x 232 to 313. Returns null for non-proportional positions.
	 */
	public Rect getRowActionRect(int row) {
		if (portfolio == null) {
			return null;
		}
		if (portfolio.getExchange() != ExposureType.PROPORTIONAL) {
			return null;
		}
		
		final FundPosition portfolio = (FundPosition)this.portfolio;
		final Portfolio pos = portfolio.getLot(row);
		if (pos == null) {
			return null;
		}

		// Calculate row height up to provided index.
		int y = 0;
		int count = 0;
		for (int i = 0; i < row; i++) {		
			final Portfolio group = portfolio.getLot(i);
			if (group != null) {
				count += 1 + group.getLotCount();
			}
		}
		y = rowHeight*count;
		
		// Calculate rectangle.		
		int guard = (int)(collapsedHeight*0.0625f);
		final int top = y + rowHeight/4 - largeTextSize/2;
		final int bottom = top + largeTextSize;
		
		final Rect r = new Rect(getContentWidth() - guard - largeTextSize*6, 
				top, getContentWidth() - guard - largeTextSize*3, bottom);
		r.offset(getLeft(), getTop() + collapsedHeight);
		
		return r;
	}

	/**
	 * Screen rectangle of the Sell button for lot column in group row. count starts at 1 to skip
	 * the group's own header row, so with groups of 2 and 3 lots, row 1 and column 0 land at (1 +
	 * 3 + 0) * rowHeight, matching the bounds drawSectorGroups stores.
	 */
	public Rect getCellRect(int row, int column) {
		if (portfolio == null) {
			return null;
		}
		if (portfolio.getExchange() != ExposureType.PROPORTIONAL) {
			return null;
		}
		
		final FundPosition portfolio = (FundPosition)this.portfolio;
		final Portfolio group = portfolio.getLot(row);
		if (group == null) {
			return null;
		}
		// Columns past the group's lot count have no row, so null is returned instead of a
		// rectangle below the group.
		if (column < 0 || column >= group.getLotCount()) {
			return null;
		}

		// Calculate row height up to provided index.
		int y = 0;
		int count = 1;
		for (int i = 0; i < row; i++) {		
			final Portfolio group2 = portfolio.getLot(i);
			if (group2 != null) {
				count += group2.getLotCount() + 1;
			}
		}
		y = rowHeight*(count + column);
		
		// Calculate rectangle.		
		int guard = (int)(collapsedHeight*0.0625f);
		final int left = (int)(getContentWidth()*0.65234375f);
		final int top = y + guard;
		final int bottom = y + rowHeight - guard;
		
		final Rect r = new Rect(left, top,
				getContentWidth() - guard, bottom);
		r.offset(getLeft(), getTop() + collapsedHeight);
		
		return r;
	}

	/**
	 * Returns the position type, or null before a position is set.
	 */
	public StrategyType getOwner() {
		if (portfolio != null) {
			return portfolio.getType();
		} else {
			return null;
		}
	}

	/**
	 * Screen rectangle at the right end of the group's header row, next to getRowActionRect's
	 * area. With a width of 400, large text 27 and guard 6, it spans x 313 to 394.
	 */
	public Rect getRowEditRect(int row) {
		if (portfolio == null) {
			return null;
		}
		if (portfolio.getExchange() != ExposureType.PROPORTIONAL) {
			return null;
		}
		
		final FundPosition portfolio = (FundPosition)this.portfolio;
		final Portfolio pos = portfolio.getLot(row);
		if (pos == null) {
			return null;
		}

		// Calculate row height up to provided index.
		int y = 0;
		int count = 0;
		for (int i = 0; i < row; i++) {		
			final Portfolio group = portfolio.getLot(i);
			if (group != null) {
				count += 1 + group.getLotCount();
			}
		}
		y = rowHeight*count;
		
		// Calculate rectangle.		
		int guard = (int)(collapsedHeight*0.0625f);
		final int top = y + rowHeight/4 - largeTextSize/2;
		final int bottom = top + largeTextSize;
		
		final Rect r = new Rect(getContentWidth() - guard - largeTextSize*3, 
				top, getContentWidth() - guard, bottom);
		r.offset(getLeft(), getTop() + collapsedHeight);
		
		return r;
	}

	/**
	 * Moves currentHeight one scrollStep toward the target and returns true while it still needs
	 * more calls. Expanding from 100 to 400 by 20 takes 15 calls, and the last one lands exactly
	 * on 400 and returns false.
	 */
	public boolean stepHeight() {
		if (expanded) {
			currentHeight += scrollStep;
			if (currentHeight >= expandedHeight) {
				// An overshoot smaller than one step snaps to the target. A larger overshoot, such
				// as after the list shrank, steps back by two steps, so the height walks down
				// toward the new target until it crosses it.
				if (currentHeight - expandedHeight < scrollStep) {
					currentHeight = expandedHeight;
					return false;
				}
				else {
					currentHeight -= scrollStep*2;
					if (currentHeight <= expandedHeight) {
						currentHeight = expandedHeight;
						return false;
					}
				}
			}
		}
		else {
			currentHeight -= scrollStep;
			if (currentHeight <= collapsedHeight) {
				currentHeight = collapsedHeight;
				return false;
			}
		}
		return true;
	}

	/**
	 * Screen rectangle spanning the title text band from the icon square to the right edge.
	 */
	public Rect getHeaderRect() {
		final int baseline = collapsedHeight/3 + largeTextSize/2;
		Rect rect = new Rect(collapsedHeight, baseline - largeTextSize, getContentWidth(), 
				baseline);
		rect.offset(getLeft(), getTop());
		
		return rect;
	}

	/**
	 * Screen rectangle starting at the profit text, five small text sizes wide, on the profit
	 * line.
	 */
	public Rect getSummaryRect() {
		final int left = collapsedHeight + largeTextSize/2;
		final int baseline = collapsedHeight*2/3 + smallTextSize/2;
		Rect rect = new Rect(left, baseline - smallTextSize, 
				left + smallTextSize*5, baseline);
		rect.offset(getLeft(), getTop());
		
		return rect;
	}

	/**
	 * Screen rectangle ending where the right-aligned percentage ends, three small text sizes
	 * wide.
	 */
	public Rect getValueRect() {
		final int right = getContentWidth() - largeTextSize/2;
		final int baseline = collapsedHeight*2/3 + smallTextSize/2;
		Rect rect = new Rect(right - smallTextSize*3, baseline - smallTextSize, 
				right, baseline);
		rect.offset(getLeft(), getTop());
		
		return rect;
	}

	/**
	 * The left square of the header, the same area that toggles expansion.
	 */
	public Rect getIconRect() {
		Rect rect = new Rect(0, 0, collapsedHeight, collapsedHeight);
		rect.offset(getLeft(), getTop());
		
		return rect;
	}

	/**
	 * The top-right quarter square of the header, the same area as sellRect and the open icon.
	 */
	public Rect getCloseRect() {
		Rect rect = new Rect(getContentWidth() - collapsedHeight/2, 0, 
				getContentWidth(), collapsedHeight/2);
		rect.offset(getLeft(), getTop());
		
		return rect;
	}
}
