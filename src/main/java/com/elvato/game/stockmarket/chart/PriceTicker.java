/*
 * Turns a market snapshot into scrolling ticker entries and paints a row of bitmap tiles behind
 * them. onMarketUpdate and onPortfolioUpdate both clear the items and rebuild them through
 * addMarketLines, which adds three entries per instrument: a colored change item, the price text
 * and the name. refreshBitmaps sets sourceRect to the cached bitmap and destRect to the first
 * tile, and draw repeats that tile across the view before the superclass paints the text.
 * setBounds recomputes the scroll speed from the new content width, replacing the constructor's
 * width-independent value.
 */
package com.elvato.game.stockmarket.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.marketdata.BondMarket;
import com.elvato.game.stockmarket.marketdata.BondQuote;
import com.elvato.game.stockmarket.marketdata.CommodityMarket;
import com.elvato.game.stockmarket.marketdata.CommodityQuote;
import com.elvato.game.stockmarket.marketdata.EquityMarket;
import com.elvato.game.stockmarket.marketdata.MarketSnapshot;
import com.elvato.game.stockmarket.marketdata.StockSeries;
import com.elvato.game.stockmarket.messages3.AdvanceUpdate;
import com.elvato.game.stockmarket.messages3.UpdateMessage;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Scrolling ticker that lists mid-cap stocks, then commodities, then large-cap stocks, then bonds,
 * drawn over a row of square tiles cut from the host's bitmap at index 1.
 */
public class PriceTicker extends TickerView {

    /**
     * Whole area of bitmap 1, updated by refreshBitmaps; every tile is drawn from it.
     */
    private Rect sourceRect = new Rect(0, 0, 0, 0);
    /**
     * The first tile's screen position, anchored at the left; draw reads it but never moves it.
     */
    private Rect destRect = new Rect(0, 0, 0, 0);
    /**
     * Scratch copy that draw shifts right tile by tile.
     */
    private Rect drawRect = new Rect(0, 0, 0, 0);
    /**
     * Opaque ARGB colors: green for a change of zero or more, red for a negative change.
     */
    private int gainColor = 0xff00c000;
    private int lossColor = 0xffd03030;

    //--------------------------------------------------------------------------
    public PriceTicker(ElementView vi, Widget spec) {
        super(vi, spec);

        // Background and text colors are fixed here, independent of the widget spec.
        setBackgroundColor(0xff000090);
        setDrawBackground(false);
        setTextColor(0xffa0a0f0);
        // The font file must be in the app's assets, or createFromAsset fails while the ticker is
        // built.
        setTypeface(Typeface.createFromAsset(vi.getContext().getAssets(), "stock-ticker.ttf"));
        // Integer division, e.g. 120 / 30 ticks per second gives 4 per tick; setBounds replaces
        // this once the width is known.
        setScrollSpeed(120 / CacheScheduler.getTicksPerSecond());
        setPaddingRatio(0.22222222f);
        setCircleSeparator(false);
    }

    /**
     * A null snapshot adds nothing. Markets that findMarket does not return are skipped, and null
     * entries inside a market are skipped too.
     */
    private void addMarketLines(MarketSnapshot marketInfo, short period) {
        // For a null snapshot nothing is added and refreshBitmaps is not called.
        if (marketInfo == null) return;

        // findMarket's result is cast, so a market of another class under this type throws
        // ClassCastException.
        EquityMarket midCompanyStockMarket = (EquityMarket) marketInfo.findMarket(MarketType.MID_CAP_STOCK_MARKET);
        if (midCompanyStockMarket != null) {
            // Walks from getSlot() down to 0, so slot 0 is added last within each market.
            for (int i = midCompanyStockMarket.getSlot(); i >= 0; --i) {
                StockSeries stockInfo = midCompanyStockMarket.instrumentAt(i);

                if (stockInfo != null) {
                    // The change comes from getDelta and does not depend on period; only the price
                    // is looked up for period.
                    int lastChange = stockInfo.getDelta();
                    int currentPrice = stockInfo.levelAt(period);

                    // Values are in cents, e.g. a change of 1234 shows as "^$12.34" in gainColor.
                    // Zero counts as a gain.
                    if (lastChange >= 0) {
                        this.addItem(String.format("^$%d.%02d  ", lastChange / 100, lastChange % 100), gainColor);
                    } else {
                        // Math.abs is applied to quotient and remainder separately: -1234 gives 12
                        // and 34, so "`$12.34"; -50 gives 0 and 50, so "`$0.50".
                        this.addItem(String.format("`$%d.%02d  ", Math.abs(lastChange / 100), Math.abs(lastChange % 100)), lossColor);
                    }
                    // Price and name follow the colored change, so each stock adds three entries
                    // in this fixed order.
                    this.addText(String.format("$%d.%02d", currentPrice / 100, currentPrice % 100));
                    this.addText(stockInfo.getName());
                }
            }
        }

        // Commodities reuse the stock layout, reading getLastChange and priceAt from each
        // CommodityQuote instead.
        CommodityMarket commodityMarket = (CommodityMarket) marketInfo.findMarket(MarketType.COMMODITIES_MARKET);
        if (commodityMarket != null) {
            for (int i = commodityMarket.getSlot(); i >= 0; --i) {
                CommodityQuote commodityInfo = commodityMarket.getQuote(i);

                if (commodityInfo != null) {
                    int lastChange = commodityInfo.getLastChange();
                    int currentPrice = commodityInfo.priceAt(period);

                    if (lastChange >= 0) {
                        this.addItem(String.format("^$%d.%02d  ", lastChange / 100, lastChange % 100), gainColor);
                    } else {
                        this.addItem(String.format("`$%d.%02d  ", Math.abs(lastChange / 100), Math.abs(lastChange % 100)), lossColor);
                    }
                    this.addText(String.format("$%d.%02d", currentPrice / 100, currentPrice % 100));
                    this.addText(commodityInfo.getName());
                }
            }
        }

        // Large-cap stocks follow commodities and are read through the same EquityMarket accessors
        // as mid-cap ones.
        EquityMarket largeCompanyStockMarket = (EquityMarket) marketInfo.findMarket(MarketType.LARGE_CAP_STOCK_MARKET);
        if (largeCompanyStockMarket != null) {
            for (int i = largeCompanyStockMarket.getSlot(); i >= 0; --i) {
                StockSeries stockInfo = largeCompanyStockMarket.instrumentAt(i);

                if (stockInfo != null) {
                    int lastChange = stockInfo.getDelta();
                    int currentPrice = stockInfo.levelAt(period);

                    if (lastChange >= 0) {
                        this.addItem(String.format("^$%d.%02d  ", lastChange / 100, lastChange % 100), gainColor);
                    } else {
                        this.addItem(String.format("`$%d.%02d  ", Math.abs(lastChange / 100), Math.abs(lastChange % 100)), lossColor);
                    }
                    this.addText(String.format("$%d.%02d", currentPrice / 100, currentPrice % 100));
                    this.addText(stockInfo.getName());
                }
            }
        }

        // Bonds come last and print without a dollar sign, with three decimals instead of two.
        BondMarket bondMarket = (BondMarket) marketInfo.findMarket(MarketType.BOND_MARKET);
        if (bondMarket != null) {
            for (int i = bondMarket.getSlot(); i >= 0; --i) {
                // getQuote replaces instrumentAt for bonds, and each quote's values are shorts
                // rather than ints.
                BondQuote bondInfo = bondMarket.getQuote(i);

                if (bondInfo != null) {
                    // Bond values are shorts in thousandths of a percent, e.g. 1250 shows as
                    // "^1.250%". "%%" prints a literal percent sign.
                    short lastChange = bondInfo.getLastChange();
                    short currentPrice = bondInfo.changeAt(period);

                    if (lastChange >= 0) {
                        this.addItem(String.format("^%d.%03d%%  ", lastChange / 1000, lastChange % 1000), gainColor);
                    } else {
                        // Abs is taken per part as above: -250 gives 0 and 250, so "`0.250%".
                        this.addItem(String.format("`%d.%03d%%  ", Math.abs(lastChange / 1000), Math.abs(lastChange % 1000)), lossColor);
                    }
                    // The period value carries no marker or color, e.g. 4800 prints as "4.800%".
                    this.addText(String.format("%d.%03d%%", currentPrice / 1000, currentPrice % 1000));
                    this.addText(bondInfo.getName());
                }
            }
        }

        // Rebuilds the bitmaps after the items change. This also resets sourceRect and destRect.
        refreshBitmaps();
    }

    //--------------------------------------------------------------------------
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Runs first so that getContentWidth below is read after the new bounds are applied.
        super.setBounds(left, top, right, bottom);

        // Speed scales with width, e.g. 0.09375 * 1280 = 120, and at 30 ticks per second that is 4
        // per tick. The cast truncates, so a narrow view can get 0.
        this.setScrollSpeed((int) (0.09375f * getContentWidth() /
            CacheScheduler.getTicksPerSecond()));
    }

    //--------------------------------------------------------------------------
    @Override
    public void draw(Canvas canvas) {
        // When bitmap 1 is missing from the cache, the tiles are skipped and only the superclass
        // drawing happens.
        Bitmap bitmap = getHost().getBitmapCache().getBitmap(1);
        if (bitmap != null) {
            // Starting from a copy each frame keeps destRect at the left edge for the next draw.
            drawRect.set(destRect);
            int right = getRight();
            // Tiles are placed left to right, each destRect.width() wide, until one starts at or
            // past the right edge. The last tile may overhang.
            while (drawRect.left < right) {
                canvas.drawBitmap(bitmap, sourceRect, drawRect, null);
                // Each step moves by the tile width, so the loop ends only if refreshBitmaps gave
                // destRect a positive width.
                drawRect.offset(destRect.width(), 0);
            }
        }

        // Drawn after the tiles so the ticker text sits on top of them.
        super.draw(canvas);
    }

    //--------------------------------------------------------------------------
    public void onMarketUpdate(AdvanceUpdate update) {
        // Cleared before the null check, so a null update leaves the ticker empty.
        clearItems();
        if (update != null) {
            MarketSnapshot marketInfo = update.getMarkets();
            // The snapshot's period is passed to the price lookups.
            addMarketLines(marketInfo, marketInfo.getPeriod());
            refreshBitmaps();
        }
    }

    /**
     * Same rebuild as onMarketUpdate, taking the snapshot from an UpdateMessage rather than an
     * AdvanceUpdate.
     */
    public void onPortfolioUpdate(UpdateMessage update) {
        clearItems();
        if (update != null) {
            MarketSnapshot marketInfo = update.getMarkets();
            addMarketLines(marketInfo, marketInfo.getPeriod());
            refreshBitmaps();
        }
    }

    //--------------------------------------------------------------------------
    @Override
    public void release() {
        // Items are cleared before the rects are dropped, and the superclass releases last.
        clearItems();

        // After release, draw and refreshBitmaps must not run, since they use these rects.
        sourceRect = null;
        destRect = null;
        drawRect = null;

        super.release();
    }

    //--------------------------------------------------------------------------
    @Override
    public void refreshBitmaps() {
        // Superclass bitmaps are rebuilt first, then the rects; e.g. left 0, top 10, bottom 74 and
        // content height 64 give destRect (0, 10, 64, 74).
        super.refreshBitmaps();

        Bitmap bitmap = getHost().getBitmapCache().getBitmap(1);
        if (bitmap != null) {
            // sourceRect covers the whole bitmap. If the bitmap is absent, the previous sourceRect
            // is kept.
            sourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        // Square tile with side getContentHeight(), anchored at the view's left edge.
        destRect.set(getLeft(), getTop(), getLeft() + getContentHeight(), getBottom());
    }

}
