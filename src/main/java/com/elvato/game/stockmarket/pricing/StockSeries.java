package com.elvato.game.stockmarket.pricing;

import com.elvato.game.stockmarket.marketdata.MarketRecord;
import com.elvato.game.stockmarket.marketdata.PriceSeries;
import com.elvato.game.stockmarket.marketdata.SeriesRecord;

/**
 * Price and path for Stock records
 */
public class StockSeries
{
    /**
     * Both generators are read directly by the mixed and structured generators when they compute
     * targets.
     */
    public TieredPriceGenerator tiered;
    public ShortPriceGenerator shortWalk;

    /**
     * Constructor - New Stock Series
     */
    public StockSeries()
    {
        // Built back to back; the base constructor's 1 ms wait keeps their seeds apart.
        tiered = new TieredPriceGenerator();
        shortWalk = new ShortPriceGenerator();
    }

    /**
     * Constructor - Restore old series.
     *
     * @param record MarketRecord
     */
    public StockSeries(MarketRecord record)
    {
        if (record == null)
        {
            tiered = new TieredPriceGenerator();
            shortWalk = new ShortPriceGenerator();
        }
        else
        {
            PriceSeries series;

            // Load LT Profile record values
            series = record.getHeader();
            // Each half restores independently, and a missing header or body starts that walk
            // fresh.
            if (series != null)
            {
                tiered = new TieredPriceGenerator(series.getPrices());
            } else {
                tiered = new TieredPriceGenerator();
            }

            // Load ST Profile record values
            SeriesRecord stSeries = record.getBody();
            if (stSeries != null)
            {
                shortWalk = new ShortPriceGenerator(stSeries.getValues());
            }
            else
            {
                shortWalk = new ShortPriceGenerator();
            }
        }
    }

    /**
     * Returns a MarketRecord populated with the current data
     *
     * @param numDays - The number of days thus far in session
     *
     * @return A MarketRecord populated with the price series
     */
    public MarketRecord snapshot(short numDays)
    {
        // A negative day count yields no record.
        if (numDays < 0)
        {
            return null;
        }

        // Fills both histories through numDays so getValues reads generated values.
        tiered.getPrice(numDays);
        shortWalk.getPrice(numDays);

        // Arguments run left to right, so values are read before generate extends the walk to
        // numDays + 2. generate gives null when numDays is not below Toggles.quarterCount, and that null is
        // passed on.
        PriceSeries ltSeries =
                new PriceSeries(tiered.getValues(numDays),
                        tiered.generate(numDays));

        SeriesRecord stSeries =
                new SeriesRecord(shortWalk.getValues(numDays),
                        shortWalk.generate(numDays));

        return new MarketRecord(ltSeries, stSeries);
    }
}
