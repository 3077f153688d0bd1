package com.elvato.game.stockmarket.pricing;

import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.collections.ShortList;

import java.util.Random;

public class TieredPriceGenerator extends RandomWalkBase
{
    private ShortList prices;
    private Random random;

    /**
     * Constructor - Build a new price history.
     */
    public TieredPriceGenerator()
    {
        // Samples fall between -8.75 and 15.25, stored as thousandths from -8750 to 15250.
        super(13f/4, 16f/4);
        prices = new ShortList();
        // Seed based on current time
        random = new Random(System.currentTimeMillis());

        // Start with base of random walk
        double gaussian = super.sampleGaussian();
        int a = (int)(gaussian * 1000 + sign((float)gaussian) * 0.5f);
        prices.add((short)a);
    }

    /**
     * Constructor - Build old price history
     * @param values The stored values
     */
    public TieredPriceGenerator(short[] values)
    {
        super(13f/4, 16f/4);
        prices = new ShortList(values);
        // Seed based on current time
        random = new Random(System.currentTimeMillis());
    }

    /**
     * Gets range tier, the number of steps used for a change
     *
     * @param n Size of the change
     * @return Tier
     */
    private short tierFor(int n)
    {
        // n is the absolute change in thousandths. Up to 2000 gives 1 step, up to 5000 gives 1-3,
        // up to 10000 gives 2-4, up to 15000 gives 3-6, and beyond that 4-8. A negative n gives 0.
        short tier = 0;
        if(n < 0)
        {
            // Invalid
            tier = 0;
        }
        else
        {
            // One random draw is taken for every non-negative n, even when the tier is fixed at 1.
            double r = random.nextDouble();
            if(n <= 2000)
            {
                tier = 1;
            }
            else if(n <= 5000)
            {
                tier = (short)(1 + r * 3);
            }
            else if(n <= 10000)
            {
                tier = (short)(2 + r * 3);
            }
            else if(n <= 15000)
            {
                tier = (short)(3 + r * 4);
            }
            else
            {
                tier = (short)(4 + r * 5);
            }
        }
        return tier;
    }

    /**
     * Helper to generate new random walk values
     */
    private void step()
    {
        // The last entry is always a walk sample, because every step ends by appending currVal.
        short last = prices.getLastIndex();
        short value = prices.get(last);

        // Generate random value
        double gaussian = super.sampleGaussian();
        short currVal = (short)(int)(gaussian * 1000 + sign((float)gaussian) * 0.5f);

        // Scale based on previous value
        int diff = Math.abs(currVal - value);

        int tier = tierFor(diff);

        // Splits a large move into tier points. From 1000 to 13000 with tier 4, the step is 3000,
        // giving three noisy points near 4000, 7000 and 10000, then exactly 13000.
        if(tier > 1)
        {
            // Get step value
            int step = (currVal - value)/tier;

            // Do intermediate steps
            for(int i=0; i < tier-1; i++)
            {
                // Add some randomness to the step
                int randStep = (int)((random.nextDouble() * 2 - 1) * 1000 + 0.25) + step;
                value += randStep;
                prices.add(value);
            }
            // Do final step to land on random walk value
            prices.add(currVal);
        }
        else
        {
            prices.add(currVal);
        }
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

        if(!prices.isValidIndex(i))
        {
            return Short.MIN_VALUE;
        }

        // If needed get the next value from the random walk
        value = prices.get(i);
        // One step may append several entries, so the check repeats until index i exists.
        while(value == Short.MIN_VALUE)
        {
            step();
            value = prices.get(i);
        }

        return (float)value / 1000.0f;
    }

    /**
     * Returns all of the values for the session
     *
     * @param numDays The number of days in the session
     * @return The values of the session
     */
    public short[] getValues(short numDays)
    {
        return prices.toArray(numDays);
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

            // Get random walk value for estimate
            value = prices.get((short)(n + 2));
            while(value == Short.MIN_VALUE)
            {
                step();
                value = prices.get((short)(n + 2));
            }

            for (short i = 0; i < 2; i++)
            {
                // Offsets reach ±1000 for n + 1 and ±3000 for n + 2, wider than the short walk's.
                a[i] = (short)((random.nextDouble() - 0.5) * 2 * (i  * 2 + 1) * 1000);
                a[i] += prices.get((short)(n + i + 1));
            }
        }
        return a;
    }
}
