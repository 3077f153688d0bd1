package com.elvato.game.stockmarket.pricing;

import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.collections.ByteList;
import com.elvato.game.stockmarket.collections.IntList;
import com.elvato.game.stockmarket.collections.ShortList;

import java.util.Random;

public class MixedPriceGenerator extends RandomWalkBase
{
    /**
     * Constructor
     * @param mean Mean for Gaussian sampling
     * @param stdDev Std Dev for Gaussian sampling
     * @param ref Reference to day time price and value series
     * @param currentDay Current day to use for ref day series
     * @param factors Factors for weighted calculations
     */
    public MixedPriceGenerator(float mean, float stdDev, StockSeries ref, int currentDay, Factors factors)
    {
        super(mean, stdDev);
        prices = new ShortList();
        bytes = new ByteList();
        counts = new IntList();
        reference = ref;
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
        byte nextVal = (byte)(gaussian + gaussian / Math.abs(gaussian) * 0.5f);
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
     * @param ref Reference to day time price and value series
     * @param currentDay Current day to use for ref day series
     * @param factors Factors for weighted calculations
     * @param prices Price values for privilege series
     * @param indexes Index values for privilege series
     * @param values Count values for privilege series
     */
    public MixedPriceGenerator(float mean, float stdDev, StockSeries ref, int currentDay, Factors factors,
                               short[] prices, byte[] indexes, int[] values)
    {
        super(mean, stdDev);
        this.prices = new ShortList(prices);
        this.bytes = new ByteList(indexes);
        this.counts = new IntList(values);
        reference = ref;
        baseDay = currentDay;
        this.factors = factors;

        // Seed based on current time
        random = new Random(System.currentTimeMillis());

        if(this.factors == null)
        {
            this.factors = new Factors(0,0,0);
        }
    }

    /**
     * The event term has the opposite sign to n and grows with its square: n = 10 gives -0.667, n
     * = -10 gives +0.667. With no reference, both reference prices are 0.
     */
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

        // Perform transforms
        float event = sign(n) * (-1 * (n * n / 150));

        return factors.adjust(event, tiered, shortVal);
    }

    /**
     * val is a percent, and + 0.5 before truncation rounds non-negative results half up: 150 and 3
     * give 154.5, stored as 155.
     */
    private int applyChange(int old, float val)
    {
        return (int)(old * (1 + val/100) + 0.5f);
    }

    // Number of steps used for a change of size n
    private short bucketOf(int n)
    {
        // A change of up to 25 takes 1 step, 26 to 50 takes 2, and anything larger takes 3. A
        // negative change gives 0.
        short val = 0;
        if(n < 0)
        {
            val = 0;
        }
        else if(n <= 25)
        {
            val = 1;
        }
        else if(n <= 50)
        {
            val = 2;
        }
        else
        {
            val = 3;
        }
        return val;
    }

    /**
     * Helper to generate new values
     */
    private void step()
    {
        // Get current tier rate
        short index = bytes.getLastIndex();
        // The last byte is always a walk sample, because each step ends by appending nextVal.
        byte oldVal = bytes.get(index);
        byte nextVal = 0;

        // Generate random value
        double gaussian = super.sampleGaussian();
        nextVal = (byte)(gaussian + super.sign((float)gaussian) * 0.5f);

        // Split total change
        short numSteps = bucketOf(Math.abs(nextVal - oldVal));

        // Every point, intermediate or final, appends one entry each to bytes, prices and counts.
        // This keeps the three lists the same length, so one index serves all of them.
        if(numSteps > 1)
        {
            // Get step value
            int step = (nextVal - oldVal)/numSteps;

            // Do intermediate steps
            for(int i=0; i < numSteps-1; i++)
            {
                // Add some randomness to the step
                byte randStep = (byte)((random.nextDouble() - 0.5) * 30);
                byte stepVal = (byte)(oldVal + step * (i + 1) + randStep);
                bytes.add(stepVal);

                // Convert to %
                float change = computeTarget((float)stepVal, bytes.getLastIndex());

                // Convert to int
                short intVal = (short)(change * 10 + sign(change) * 0.5f);
                prices.add(intVal);

                // Each count compounds from the previous count by that point's percent change.
                int val = applyChange(counts.get(counts.getLastIndex()), change);
                counts.add(val);
            }
        }

        // Do final step to land on random walk value
        bytes.add(nextVal);

        // Convert to %
        float change = computeTarget((float)nextVal, bytes.getLastIndex());

        // Convert to int
        short intVal = (short)(change * 10 + sign(change) * 0.5f);
        prices.add(intVal);

        int val = applyChange(counts.get(counts.getLastIndex()), change);
        counts.add(val);
    }

    /**
     * Returns all of the prices for the session
     *
     * @param numPeriods The number of periods in the session
     *
     * @return All of the price values
     */
    public short[] getPrices(short numPeriods)
    {
        return prices.toArray(numPeriods);
    }

    /**
     * Returns all of the indexes for the session
     *
     * @param numPeriods The number of periods in the session
     * @return All of the index values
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
     * @return All of the index values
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
                // Offsets reach about ±10 for n + 1 and ±30 for n + 2, rounded half away from
                // zero.
                double val = 20 * (random.nextDouble() - 0.5) * (i * 2 + 1);
                a[i] = (byte)(val + sign((float)val) * 0.5f);
                a[i] += bytes.get((short)(n + i + 1));
            }
        }
        return a;
    }

    private ShortList prices;
    private ByteList bytes;
    private IntList counts;
    private StockSeries reference;
    private int baseDay;
    private Factors factors;
    private Random random;
}
