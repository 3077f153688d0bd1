package com.elvato.game.stockmarket.pricing;

import java.util.Random;

public abstract class RandomWalkBase
{
    private float mean;
    private float stdDev;
    private Random random;

    public RandomWalkBase(float mean, float stdDev)
    {
        this.mean = mean;
        this.stdDev = stdDev;

        // Prevent duplicate seeds
        try {
            // Waiting a millisecond keeps instances built back to back from taking the same
            // time-based seed.
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Seed based on current time
        this.random = new Random(System.currentTimeMillis());
    }

    /**
     * Returns the sign of n as 1 or -1
     * @param n The value
     * @return 1 if n is zero or positive, otherwise -1
     */
    public static float sign(float n)
    {
        return n >= 0.0f ? 1.0f: -1.0f;
    }

    /**
     * Sample from Gaussian (-3 - 3) range so selections within 3.0 std dev
     * @return The scaled sample
     */
    protected double sampleGaussian()
    {
        // Redraws until the sample lies within 3 standard deviations, so results stay in mean ± 3
        // * stdDev. For example, mean 3.25 and stdDev 4 give -8.75 to 15.25.
        boolean done = false;
        double n = random.nextGaussian();

        while(!done)
        {
            if(n >= -3.0 && n <= 3.0)
            {
                done = true;
            }
            else
            {
                n = random.nextGaussian();
            }
        }
        return n * stdDev + mean;
    }
}
