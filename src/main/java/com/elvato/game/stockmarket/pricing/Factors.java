/*
 * Combines three fixed weights with a sample, a GDP rate and a CPI rate into one period's percent
 * change.
 */
package com.elvato.game.stockmarket.pricing;

/**
 * Weights that turn a security's own random sample and the economy (GDP rate and CPI rate of the
 * StockSeries calendar) into its percent change for one period.
 */
public class Factors
{
    private float sampleWeight;
    private float gdpWeight;
    private float cpiWeight;

    /**
     * Constructor
     * @param sampleWeight Weight of the security's own sample
     * @param gdpWeight Weight of the GDP rate
     * @param cpiWeight Weight of the CPI rate
     */
    public Factors(float sampleWeight, float gdpWeight, float cpiWeight)
    {
        this.sampleWeight = sampleWeight;
        this.gdpWeight = gdpWeight;
        this.cpiWeight = cpiWeight;
    }

    /**
     * Weighted sum of the three inputs: the change of the period in percent.
     * @param sample The security's own sample
     * @param gdpRate GDP rate in percent
     * @param cpiRate CPI rate in percent
     * @return The change in percent
     */
    public float adjust(float sample, float gdpRate, float cpiRate)
    {
        // Plain weighted sum with no clamping, so weights or inputs of any sign pass straight
        // through. Example: weights 0.5, 0.3, 0.2 with sample 4, GDP 2 and CPI 1 give 2.0 + 0.6 +
        // 0.2, about 2.8 percent.
        return sampleWeight * sample + gdpWeight * gdpRate + cpiWeight * cpiRate;
    }
}
