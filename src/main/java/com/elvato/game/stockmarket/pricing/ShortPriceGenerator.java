package com.elvato.game.stockmarket.pricing;

import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.collections.ShortList;

import java.util.Random;

public class ShortPriceGenerator extends RandomWalkBase
{
    private ShortList series;
    private Random random;

    /**
     * Constructor - Build a new stock history.
     */
    public ShortPriceGenerator()
    {
        // Samples fall between -0.8 and 1.8, stored as thousandths from -800 to 1800, well inside
        // short range.
        super(0.5f, 0.43333334f);
        series = new ShortList();

        // Seed based on current time
        random = new Random(System.currentTimeMillis());

        // Start with base of random walk
        double gaussian = super.sampleGaussian();
        // Rounds half away from zero: 1.2345 gives 1234.5 + 0.5 = 1235, and -1.2345 gives -1235.
        int a = (int)(gaussian * 1000 + sign((float)gaussian) * 0.5f);
        series.add((short)a);
    }

    /**
     * Constructor - Build old stock history
     * @param values The stored values
     */
    public ShortPriceGenerator(short[] values)
    {
        super(0.5f, 0.43333334f);
        series = new ShortList(values);
        // Seed based on current time
        random = new Random(System.currentTimeMillis());
    }

    /**
     * Helper to generate new random walk values
     */
    private void advance()
    {
        double gaussian = super.sampleGaussian();
        int a = (int)(gaussian * 1000 + sign((float)gaussian) * 0.5f);
        series.add((short)a);
    }

    /**
     * Query for the price at the specified index
     *
     * @param i The index
     * @return The price as a float
     */
    public float getPrice(short i)
    {
        short value = 0;

        // An invalid index returns -32768 unscaled, while real prices lie between -0.8 and 1.8.
        if(!series.isValidIndex(i))
        {
            return Short.MIN_VALUE;
        }

        // If needed get the next value from the random walk
        value = series.get(i);
        // Short.MIN_VALUE marks a slot not yet generated; each advance adds one value until index
        // i is filled.
        while(value == Short.MIN_VALUE)
        {
            advance();
            value = series.get(i);
        }

        return (float)value / 1000.0f;
    }

    /**
     * Returns all of the values for the session
     *
     * @param numPeriods The number of periods in the session
     *
     * @return The values of the session
     */
    public short[] getValues(short numPeriods)
    {
        return series.toArray(numPeriods);
    }

    /**
     * Generate ranges at specified index, based on random seed and true value
     * @param n Time index to use for range computation
     * @return A range array, or null if n is out of bounds
     */
    public short[] generate(short n)
    {
        short[] a = null;
        short value;
        if(n >= 0 && n < Toggles.quarterCount)
        {
            a = new short[2];

            // Get series value for estimate
            value = series.get((short)(n + 2));
            while(value == Short.MIN_VALUE)
            {
                advance();
                value = series.get((short)(n + 2));
            }

            for (short i = 0; i < 2; i++)
            {
                // The offset is within ±250 for n + 1 and ±750 for n + 2 (multiplier 1 or 3), in
                // thousandths.
                a[i] = (short)((random.nextDouble() - 0.5)/2 * (i * 2 + 1) * 1000);
                a[i] += series.get((short)(n + i + 1));
            }
        }
        return a;
    }
}
