/*
 * Builds a panel with two labelled percent charts and, on large screens, a scrolling list of
 * headlines. The constructor takes the header and body series from the MarketRecord and feeds each
 * into a PercentChart titled GDP and CPI. It also creates one NewsItemView per name in the
 * NameTable inside a ScrollList. setBounds must run before draw, because it places the charts, the
 * title labels and the icon rectangle by fractions of the content height. When
 * DeviceInfo.largeScreen is 0 the headline list is neither laid out nor drawn. Touches go through
 * hitTest, onTouchMove and onTouchUp, and the widget chosen in hitTest is kept in selected until
 * the release.
 */
package com.elvato.game.stockmarket.trade;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.chart.PercentChart;
import com.elvato.game.stockmarket.chart.ScaleMode;
import com.elvato.game.stockmarket.chart.TradeDetailPanel;
import com.elvato.game.stockmarket.layout.Direction;
import com.elvato.game.stockmarket.layout.EllipsizedLabel;
import com.elvato.game.stockmarket.layout.ScrollList;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.lists.NameTable;
import com.elvato.game.stockmarket.marketdata.MarketRecord;
import com.elvato.game.stockmarket.marketdata.PriceSeries;
import com.elvato.game.stockmarket.marketdata.SeriesRecord;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * UI element displaying GDP, CPI, and news headlines.
 *
 */
public class MarketNewsPanel extends TogglePanel {

	/**
	 * Top-to-bottom gradient pair that RoundedPanelBackground reads for the panel fill.
	 */
	static final int[] GRADIENT_COLORS = new int[] {0xE6404040, 0xE6101010};
	/**
	 * Color pairs for the headline rows; row i uses entry i modulo 2, so the rows alternate.
	 */
	private static final int[][] BUTTON_COLORS = new int[][] {
		new int[] {0xFFEFEFEF, 0xFFB3B3B3}, {0xFFD0D0D0, 0xFF959595},
	};
	
	private RoundedPanelBackground background;
	private Typeface titleFont;
	/**
	 * Text size of the two chart titles, recomputed in setBounds as a fixed fraction of a chart's
	 * height.
	 */
	private int panelGap = 10;
	/**
	 * Headline text size; it starts at 10 and is replaced in setBounds on large screens whenever
	 * the derived row size changes.
	 */
	private int itemGap = 10;
	
	/**
	 * Widget that accepted the last hitTest; it receives the following move and release and is
	 * cleared in onTouchUp.
	 */
	private Widget selected;
	
	private PercentChart gdpValue;
	private EllipsizedLabel gdpLabel;
	private PercentChart cpiValue;
	private EllipsizedLabel cpiLabel;
	private EllipsizedLabel newsLabel;
	
	private ScrollList newsList;
	
	private NameTable news;
	private PriceSeries gdpSource;
	private SeriesRecord cpiSource;
	
	/**
	 * Destination rectangle for bitmap 23 from the host's bitmap cache; it stays empty until
	 * setBounds fills it.
	 */
	private Rect newsImageBounds;
	
	public MarketNewsPanel(MarketRecord data, NameTable news, ElementView host, TradeDetailPanel panel) {
		super(host, panel, true);
		
		this.news = news;
		// A null MarketRecord leaves both sources null, so both charts are created without data.
		if(data!=null) {
			gdpSource = data.getHeader();
			cpiSource = data.getBody();
		}
		selected = null;
		
		background = new RoundedPanelBackground(this, host, this);
		newsImageBounds = new Rect();
		
		titleFont = Typeface.createFromAsset(host.getContext().getAssets(), "OpenSans-Bold.ttf");
		gdpLabel = new EllipsizedLabel(host, this);
		gdpLabel.setText("Gross Domestic Product (GDP)");
		gdpLabel.setColor(0xFF202020);
		gdpLabel.setAlign(Paint.Align.RIGHT);
		gdpLabel.setPadding(0, 0);
		gdpLabel.setWrap(false);
		gdpLabel.setAutoSize(false);
		gdpLabel.setTypeface(titleFont);
		cpiLabel = new EllipsizedLabel(host, this);
		cpiLabel.setText("Consumer Price Index (CPI)");
		cpiLabel.setColor(0xFF202020);
		cpiLabel.setAlign(Paint.Align.RIGHT);
		cpiLabel.setPadding(0, 0);
		cpiLabel.setWrap(false);
		cpiLabel.setAutoSize(false);
		cpiLabel.setTypeface(titleFont);
		newsLabel = new EllipsizedLabel(host, this);
		newsLabel.setText("News Headlines:");
		newsLabel.setColor(0xFFEFEFEF);
		newsLabel.setAlign(Paint.Align.LEFT);
		newsLabel.setPadding(0, 0);
		newsLabel.setWrap(false);
		newsLabel.setAutoSize(false);
		newsLabel.setTypeface(titleFont);
		
		gdpValue = new PercentChart(host, this);
		gdpValue.setScaleMode(ScaleMode.THOUSANDTHS);
		if(gdpSource!=null) {
			gdpValue.setData(gdpSource.getPrices(), gdpSource.getExtras());
		}
		
		cpiValue = new PercentChart(host, this);
		cpiValue.setScaleMode(ScaleMode.THOUSANDTHS);
		if(cpiSource!=null) {
			cpiValue.setData(cpiSource.getValues(), cpiSource.getTrailer());
		}
		
		newsList = new ScrollList(host, this);
		newsList.setItemSpacing(0);
		NewsItemView item;
		// Adds one row per name. Row i reads "i+1: name", so the first shows "1: ...". Each row
		// starts at the default itemGap text size.
		if(news!=null) {
			for(int i = 0; i < news.getCount(); i++) {
				item = new NewsItemView(getHost(), newsList, titleFont, 5, 5);
				item.setColors(BUTTON_COLORS[i % 2]);
				item.setHeadline(String.format("%d: %s", i + 1, news.getName(i)), itemGap);
				newsList.add(item, -i);
			}
		}
		
		// On small screens both charts get a fixed 0.15 axis fraction.
		if(DeviceInfo.largeScreen==0) {
			gdpValue.setAxisFraction(.15f);
			cpiValue.setAxisFraction(.15f);
		}
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// The background bitmap covers the whole panel, so it has to follow the panel's own
		// bounds.
		background.setBounds(getLeft(), getTop(), getRight(), getBottom());

		// Small-screen layout: the GDP chart spans 10 to 50 percent of the content height and the
		// CPI chart 55 to 95 percent, each inset 10 pixels per side. The headline list is not
		// placed.
		if(DeviceInfo.largeScreen==0) {
			int valueLeft = getLeft() + 10;
			int valueRight = getRight() - 10;
			int valueTop = getTop() + (int) (getContentHeight() * .10f);
			int valueBottom = getTop() + (int) (getContentHeight() * .50f);
			gdpValue.setBounds(valueLeft, valueTop, valueRight, valueBottom);

			Bitmap icon = getHost().getBitmapCache().getBitmap(23);
			if(icon!=null) {
				// The icon keeps its aspect ratio: its height scales from the gap above the GDP
				// chart and its width follows. Example: content height 400 puts valueTop 40 below
				// the top, so idealHeight is 38. A 56x28 icon then gets actualHeight 38*28/28 = 38
				// and width 2*38 = 76.
				float rescale = (float) icon.getWidth() / icon.getHeight();
				float idealHeight = valueTop - getTop() - 2;
				int actualHeight = (int) ((idealHeight * icon.getHeight()) / 28);
				newsImageBounds.set(
						getLeft() + 10, getTop() + 2,
						getLeft() + 10 + (int) (rescale * actualHeight), getTop() + 2 + actualHeight);
			}

			// The title size is a fixed fraction of the chart height, e.g. a 160 pixel chart gives
			// (int)(160*0.11333334) = 18. The CPI label reuses the same value.
			panelGap = (int) ((valueBottom - valueTop) * 0.11333334f);
			gdpLabel.setTextSize(panelGap);
			// Each label sits in the right half of its chart's top strip, 2 pixels inside the
			// edges.
			gdpLabel.setBounds(valueRight - (valueRight - valueLeft) / 2, valueTop + 2, valueRight - 2, valueTop + panelGap + 2);
			gdpLabel.refreshBitmap();

			valueTop = getTop() + (int) (getContentHeight() * .55f);
			valueBottom = getTop() + (int) (getContentHeight() * .95f);
			cpiValue.setBounds(valueLeft, valueTop, valueRight, valueBottom);
			cpiLabel.setTextSize(panelGap);
			cpiLabel.setBounds(valueRight - (valueRight - valueLeft) / 2, valueTop + 2, valueRight - 2, valueTop + panelGap + 2);
			cpiLabel.refreshBitmap();
		} else {
			int valueLeft = getLeft() + 10;
			int valueRight = getRight() - 10;
			int valueTop = getTop() + (int) (getContentHeight() * .0625f);
			int valueBottom = getTop() + (int) (getContentHeight() * .3125f);
			gdpValue.setBounds(valueLeft, valueTop, valueRight, valueBottom);

			Bitmap icon = getHost().getBitmapCache().getBitmap(23);
			if(icon!=null) {
				float rescale = (float) icon.getWidth() / icon.getHeight();
				float idealHeight = valueTop - getTop() - 2;
				int actualHeight = (int) ((idealHeight * icon.getHeight()) / 28);
				newsImageBounds.set(
						getLeft() + 10, getTop() + 2,
						getLeft() + 10 + (int) (rescale * actualHeight), getTop() + 2 + actualHeight);
			}

			panelGap = (int) ((valueBottom - valueTop) * 0.11333334f);
			gdpLabel.setBounds(valueRight - (valueRight - valueLeft) / 2, valueTop + 2, valueRight - 2, valueTop + panelGap + 2);
			gdpLabel.setTextSize(panelGap);
			gdpLabel.refreshBitmap();

			valueTop = getTop() + (int) (getContentHeight() * .325f);
			valueBottom = getTop() + (int) (getContentHeight() * .575f);
			cpiValue.setBounds(valueLeft, valueTop, valueRight, valueBottom);
			cpiLabel.setBounds(valueRight - (valueRight - valueLeft) / 2, valueTop + 2, valueRight - 2, valueTop + panelGap + 2);
			cpiLabel.setTextSize(panelGap);
			cpiLabel.refreshBitmap();

			int newsTop = getTop() + (int) (getContentHeight() * .625f);
			int newsBottom = getTop() + (int) (getContentHeight() * .98f);
			int labelHeight = (int) (getContentHeight() * .035f);
			newsLabel.setBounds(valueLeft + 10, newsTop - labelHeight, getLeft() + getContentWidth() / 2, newsTop);
			newsLabel.setTextSize(labelHeight);
			newsLabel.refreshBitmap();

			// The row text size is a fixed fraction of the list height, e.g. 300 pixels gives 33.
			// Only a changed, positive size triggers the per-row work, so repeated calls with the
			// same height skip it.
			int itemHeight = (int) ((newsBottom - newsTop) * 0.11214953f);
			if(itemHeight!=itemGap && itemHeight > 0) {
				itemGap = itemHeight;
				Widget widget;
				// Each row's setBounds is re-run with its current rectangle so that it recomputes
				// its height from the newly sized wrapped text. The list is refreshed once all
				// rows are done.
				for(int i = 0; i < newsList.getSize(); i++) {
					widget = newsList.getAt(i, Direction.DOWN);
					if(widget instanceof NewsItemView) {
						((NewsItemView) widget).setTextSize(itemGap);
						((NewsItemView) widget).setBounds(widget.getLeft(), widget.getTop(), widget.getRight(), widget.getBottom());
					}
				}
				newsList.refresh();
			}
			// The list bounds are set on every large-screen call, after any row resizing.
			newsList.setBounds(valueLeft, newsTop, valueRight, newsBottom);
		}
	}

	@Override
	public void draw(Canvas c) {
		// Drawing is clipped to the panel bounds, and save and restore keep that clip from
		// affecting later drawing on the canvas.
		c.save();
		c.clipRect(getBounds());

		// The background is painted first so the charts, labels and icon land on top of it.
		background.draw(c);
		gdpValue.draw(c);
		gdpLabel.draw(c);
		
		Paint imagePaint = new Paint();
		imagePaint.setFilterBitmap(true);
		// newsImageBounds comes from setBounds; before that call it is an empty rectangle.
		c.drawBitmap(getHost().getBitmapCache().getBitmap(23), null, newsImageBounds, imagePaint);
		
		cpiValue.draw(c);
		cpiLabel.draw(c);
		
		// The list and its title are drawn only on large screens, matching the layout, which only
		// the large-screen branch gives them.
		if(DeviceInfo.largeScreen!=0) {
			newsList.draw(c);
			newsLabel.draw(c);
		}
		
		c.restore();
	}

	@Override
	public boolean hitTest(int x, int y) {
		// Children are tested in a fixed order: GDP chart, CPI chart, then headline list. The
		// first that accepts the point becomes the target, and the result reports whether any did.
		selected = null;
		if(gdpValue.hitTest(x, y)) {
			selected = gdpValue;
		} else if(cpiValue.hitTest(x, y)) {
			selected = cpiValue;
		} else if(newsList.hitTest(x, y)) {
			selected = newsList;
		}
		return selected!=null;
	}

	@Override
	public void release() {
		// Each child is released once and its field nulled, so a second call does nothing. draw,
		// setBounds and the touch methods dereference these fields directly, so release has to
		// come after every other call.
		if(background!=null) {
			background.release();
			background = null;
		}
		if(gdpLabel!=null) {
			gdpLabel.release();
			gdpLabel = null;
		}
		if(cpiLabel!=null) {
			cpiLabel.release();
			cpiLabel = null;
		}
		if(gdpValue!=null) {
			gdpValue.release();
			gdpValue = null;
		}
		if(cpiValue!=null) {
			cpiValue.release();
			cpiValue = null;
		}
		if(newsList!=null) {
			newsList.release();
			newsList = null;
		}
		if(newsLabel!=null) {
			newsLabel.release();
			newsLabel = null;
		}
		titleFont = null;
	}

	@Override
	public void onTouchMove(int x, int y) {
		if(selected!=null) {
			selected.onTouchMove(x, y);
		}
	}

	@Override
	public Object onTouchUp(int x, int y) {
		// The child's result is passed up unchanged and the target is cleared, so moves after the
		// release go nowhere until the next hitTest.
		if(selected!=null) {
			Object result = selected.onTouchUp(x, y);
			selected = null;
			return result;
		}
		return null;
	}

}
