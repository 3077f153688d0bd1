package com.elvato.game.stockmarket.pricing;

import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.collections.ByteList;
import com.elvato.game.stockmarket.collections.IntList;
import com.elvato.game.stockmarket.collections.ShortList;

import java.util.Random;

public class StructuredPriceGenerator extends RandomWalkBase
{
    private ShortList prices;
    private ByteList bytes;
    private IntList counts;
    private StockSeries reference;
    private int baseDay;
    private Factors factors;
    private Random random;

    /**
     * Constructor
     * @param mean Mean for Gaussian sampling
     * @param stdDev Std Dev for Gaussian sampling
     * @param stockSeries Reference to day time price and value series
     * @param currentDay Current day to use for ref day series
     * @param factors Factors for weighted calculations
     */
    public StructuredPriceGenerator(float mean, float stdDev, StockSeries stockSeries, int currentDay, Factors factors)
    {
        super(mean, stdDev);
        prices = new ShortList();
        bytes = new ByteList();
        counts = new IntList();
        reference = stockSeries;
        baseDay = currentDay;
        this.factors = factors;
        // Seed based on current time
        random = new Random(System.currentTimeMillis());

        // A null factors is replaced so computeTarget can always call adjust.
        if(this.factors == null)
        {
            this.factors = new Factors(0,0,0);
        }

        // Start with base of random walk
        double gaussian = super.sampleGaussian();
        // Rounds to the nearest whole number, halves away from zero, before narrowing to byte.
        byte nextVal = (byte)(gaussian + sign((float)gaussian) * 0.5f);
        bytes.add(nextVal);

        float val = computeTarget((float)nextVal, (short)0);
        // prices hold tenths of a percent: 2.37 becomes 23.7 + 0.5 = 24.2, stored as 24.
        prices.add((short)(val * 10 + sign(val) * 0.5f));

        // The first count is baseDay scaled by val percent: 100 with val 3 gives 103.
        int chg = applyChange(baseDay, val);
        counts.add(chg);
    }

    /**
     * Constructor - rebuild privilege data
     * @param mean Mean for Gaussian sampling
     * @param stdDev Std Dev for Gaussian sampling
     * @param stockSeries Reference to day time price and value series
     * @param currentDay Current day to use for ref day series
     * @param factors Factors for weighted calculations
     * @param prices Price values for privilege series
     * @param indexes Index values for privilege series
     * @param values Count values for privilege series
     */
    public StructuredPriceGenerator(float mean, float stdDev, StockSeries stockSeries, int currentDay, Factors factors, short[] prices, byte[] indexes, int[] values)
    {
        super(mean, stdDev);
        this.prices = new ShortList(prices);
        this.bytes = new ByteList(indexes);
        this.counts = new IntList(values);
        reference = stockSeries;
        baseDay = currentDay;
        this.factors = factors;

        // Seed based on current time
        random = new Random(System.currentTimeMillis());

        if(this.factors == null)
        {
            this.factors = new Factors(0,0,0);
        }
    }

    private float computeTarget(float n, short index)
    {
        // Get current tier rate
        float tiered = 0;
        float shortVal = 0;
        if(reference != null)
        {
            // Reading reference prices at index may extend those generators' histories up to
            // index.
            tiered = reference.tiered.getPrice(index);
            shortVal = reference.shortWalk.getPrice(index);
        }

        // The raw sample goes to adjust without the squared event transform used by the mixed
        // generator.
        return factors.adjust(n, tiered, shortVal);
    }

    private int applyChange(int old, float val)
    {
        // val is a percent, and + 0.5 before truncation rounds non-negative results half up: 150
        // and 3 give 154.5, stored as 155.
        return (int)(old * (1 + val/100) + 0.5f);
    }

    /**
     * Helper to generate new values
     */
    private void step()
    {
        // Index of the last value
        short index = bytes.getLastIndex();
        byte nextVal = 0;

        // Generate random value
        double gaussian = super.sampleGaussian();
        // Each call appends exactly one point, however large the change, so there is no step
        // splitting here.
        nextVal = (byte)(gaussian + sign((float)gaussian) * 0.5f);
        // index was read before this append, so counts.get(index) below is the previous point's
        // count. This relies on bytes and counts staying the same length.
        bytes.add(nextVal);

        // Convert to %
        float change = computeTarget((float)nextVal, bytes.getLastIndex());

        // Convert to int
        short intVal = (short)(change * 10 + sign(change) * 0.5f);
        prices.add(intVal);

        // Compounds the previous count by the change percent: 150 with 3 gives 155.
        int val = applyChange(counts.get(index), change);
        counts.add(val);
    }

    /**
     * Returns all of the prices for the session
     *
     * @param numPeriods The number of periods in the session
     *
     * @return The price values
     */
    public short[] getPrices(short numPeriods)
    {
        return prices.toArray(numPeriods);
    }

    /**
     * Returns all of the indexes for the session
     *
     * @param numPeriods The number of periods in the session
     *
     * @return The index values
     */
    public byte[] getBytes(short numPeriods)
    {
        return bytes.toArray(numPeriods);
    }

    /**
     * Query for the index value at the specified index
     *
     * @param i The index
     * @return The price
     */
    public int findIndex(short i)
    {
        int value = -1;

        if(!counts.isValidIndex(i))
        {
            return value;
        }

        // If needed get the next value from the random walk
        value = counts.get(i);
        // -1 marks a count not yet generated; an invalid index also returns -1.
        while(value == -1)
        {
            step();
            value = counts.get(i);
        }

        return value;
    }

    /**
     * Returns all of the index values for the session
     *
     * @param numPeriods The number of periods in the session
     *
     * @return The index values of the session
     */
    public int[] getCounts(short numPeriods)
    {
        return counts.toArray(numPeriods);
    }

    /**
     * Generate range +/- value at specified index, based on total seed range
     * @param n Time index to use for range computation
     * @return A range array with +/- values
     */
    public byte[] generate(short n)
    {
        byte[] a = null;
        byte value;
        if(n >= 0 && n < Toggles.quarterCount)
        {
            a = new byte[2];

            // Get random walk value for estimate
            value = bytes.get((short)(n + 2));
            // Byte.MIN_VALUE marks an unfilled slot; the walk is extended through n + 2 before n +
            // 1 and n + 2 are read.
            while(value == Byte.MIN_VALUE)
            {
                step();
                value = bytes.get((short)(n + 2));
            }

            for (short i = 0; i < 2; i++)
            {
                // Offsets reach about ±15 for n + 1 and ±45 for n + 2, rounded half away from
                // zero.
                double val = 30 * (random.nextDouble() - 0.5) * (i * 2 + 1);
                a[i] = (byte)(val + sign((float)val) * 0.5f);
                a[i] += bytes.get((short)(n + i + 1));
            }
        }
        return a;
    }
}
