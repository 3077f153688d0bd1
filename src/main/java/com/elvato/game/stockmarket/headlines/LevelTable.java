/*
 * Holds the per-level starting configuration for the stock market game as one static table of 28
 * MarketSnapshot rows, built once when the class is initialized and read through the public array.
 * Each row lists a level number, a byte tier, several amounts, a float, an int, the markets open
 * at that level, the fund holdings the level starts with, and a shared array of growth
 * multipliers. Rows grow in size and in open markets as the level rises. No method here reads or
 * changes the table.
 */
package com.elvato.game.stockmarket.headlines;

import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.portfolio.StrategyType;

/**
 * Has no fields or methods beyond the two static arrays, so callers use it without making an
 * instance. The table is ready as soon as the class is loaded.
 */
public class LevelTable {

    /**
     * Six multipliers rising by 0.1 from 1.0 to 1.5. The same array instance is passed to every
     * row's constructor, so all 28 levels share one set of values. It must stay declared above
     * levelConfigs. Static fields are initialized in textual order, and a plain forward reference
     * to it from the table's initializer would not compile.
     */
    private static final float[] growthMultipliers = { 1.0f, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f };
    /**
     * Row i carries level number i + 1, so level 1 sits at index 0 and level 28 at index 27. Any
     * new row must keep numbers and positions in step. In every row, the holding amounts add up to
     * the fourth constructor argument. Level 3 gives 50000 + 75000 + 75000 = 200000, and level 16
     * gives 1140000 + 1150000 + 0 + 0 = 2290000. Changing one side needs the other changed to
     * match. The byte argument steps up from 0 to 6 at levels 3, 6, 10, 15, 21 and 28. The float
     * rises from 4.0 to 7.0, and the int after it from 4 to 20. From level 6 on, each row adds a
     * MARGIN holding of 0. From level 15, where SHORT_MARKET joins the market list, each row also
     * adds a SHORT holding of 0. The third argument is at least the fourth in each row: equal at
     * levels 1 to 3, then 300000 against 270000 at level 4, and 10000000 against 7500000 at level
     * 28.
     */
    public static final MarketSnapshot[] levelConfigs = {

            // level 1
            new MarketSnapshot(1, (byte) 0, 100000, 100000, 8000, 4.0f, 4,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET },
                    new FundHolding[] { new FundHolding(StrategyType.RETIREMENT, 50000), new FundHolding(StrategyType.BALANCED, 50000) },
                    growthMultipliers),

            // level 2
            new MarketSnapshot(2, (byte) 0, 150000, 150000, 18675, 4.11f, 6,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET },
                    new FundHolding[] { new FundHolding(StrategyType.RETIREMENT, 75000), new FundHolding(StrategyType.BALANCED, 75000) }, growthMultipliers),

            // level 3
            new MarketSnapshot(3, (byte) 1, 200000, 200000, 34500, 4.22f, 8,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.RETIREMENT, 50000), new FundHolding(StrategyType.BALANCED, 75000), new FundHolding(StrategyType.COMMODITIES, 75000) },
                    growthMultipliers),

            // level 4
            new MarketSnapshot(4, (byte) 1, 300000, 270000, 50400, 4.33f, 8,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.RETIREMENT, 70000), new FundHolding(StrategyType.BALANCED, 100000), new FundHolding(StrategyType.COMMODITIES, 100000) },
                    growthMultipliers),

            // level 5
            new MarketSnapshot(5, (byte) 1, 400000, 340000, 70500, 4.66f, 8,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.RETIREMENT, 90000), new FundHolding(StrategyType.BALANCED, 125000), new FundHolding(StrategyType.AGRICULTURE, 125000) },
                    growthMultipliers),

            // level 6
            new MarketSnapshot(6, (byte) 2, 500000, 400000, 116800, 5.0f, 10,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.BALANCED, 200000), new FundHolding(StrategyType.COMMODITIES, 200000), new FundHolding(StrategyType.MARGIN, 0) },
                    growthMultipliers),

            // level 7
            new MarketSnapshot(7, (byte) 2, 625000, 500000, 150000, 5.13f, 10,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.BALANCED, 250000), new FundHolding(StrategyType.COMMODITIES, 250000), new FundHolding(StrategyType.MARGIN, 0) },
                    growthMultipliers),

            // level 8
            new MarketSnapshot(8, (byte) 2, 750000, 600000, 184300, 5.25f, 10,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.BALANCED, 300000), new FundHolding(StrategyType.AGRICULTURE, 300000), new FundHolding(StrategyType.MARGIN, 0) },
                    growthMultipliers),

            // level 9
            new MarketSnapshot(9, (byte) 2, 875000, 700000, 220000, 5.37f, 10,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.BALANCED, 350000), new FundHolding(StrategyType.ENERGY, 350000), new FundHolding(StrategyType.MARGIN, 0) },
                    growthMultipliers),

            // level 10
            new MarketSnapshot(10, (byte) 3, 1000000, 800000, 313500, 5.5f, 12,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.BALANCED, 400000), new FundHolding(StrategyType.ENERGY, 400000), new FundHolding(StrategyType.MARGIN, 0) },
                    growthMultipliers),


            new MarketSnapshot(11, (byte) 3, 1300000, 1040000, 415500, 5.6f, 12,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET },
                    new FundHolding[] {
                    		new FundHolding(StrategyType.BALANCED, 340000), 
                    		new FundHolding(StrategyType.AGRICULTURE, 350000), 
                    		new FundHolding(StrategyType.GROWTH, 350000),
                    		new FundHolding(StrategyType.MARGIN, 0) },
                    growthMultipliers),

            new MarketSnapshot(12, (byte) 3, 1600000, 1280000, 521000, 5.7f, 12,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.BALANCED, 420000), new FundHolding(StrategyType.ENERGY, 420000), new FundHolding(StrategyType.GROWTH, 440000), new FundHolding(StrategyType.MARGIN, 0) },
                    growthMultipliers),

            new MarketSnapshot(13, (byte) 3, 1900000, 1520000, 630000, 5.8f, 12,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.BALANCED, 500000), new FundHolding(StrategyType.MANUFACTURING, 500000), new FundHolding(StrategyType.GROWTH, 520000),
                            new FundHolding(StrategyType.MARGIN, 0) },
                    growthMultipliers),

            new MarketSnapshot(14, (byte) 3, 2200000, 1760000, 743000, 5.9f, 12,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.BALANCED, 580000), new FundHolding(StrategyType.MANUFACTURING, 590000), new FundHolding(StrategyType.ENERGY, 590000),
                            new FundHolding(StrategyType.MARGIN, 0) },
                    growthMultipliers),

            new MarketSnapshot(15, (byte) 4, 2500000, 2000000, 1018000, 6.0f, 14,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET, MarketType.SHORT_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.BALANCED, 1000000), new FundHolding(StrategyType.COMMODITIES, 1000000), new FundHolding(StrategyType.MARGIN, 0),
                            new FundHolding(StrategyType.SHORT, 0) },
                    growthMultipliers),

            new MarketSnapshot(16, (byte) 4, 2916000, 2290000, 1195000, 6.08f, 14,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET, MarketType.SHORT_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.BALANCED, 1140000), new FundHolding(StrategyType.GROWTH, 1150000), new FundHolding(StrategyType.MARGIN, 0),
                            new FundHolding(StrategyType.SHORT, 0) },
                    growthMultipliers),

            new MarketSnapshot(17, (byte) 4, 3330000, 2580000, 1377000, 6.17f, 14,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET, MarketType.SHORT_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.COMMODITIES, 1290000), new FundHolding(StrategyType.GROWTH, 1290000), new FundHolding(StrategyType.MARGIN, 0),
                            new FundHolding(StrategyType.SHORT, 0) },
                    growthMultipliers),

            new MarketSnapshot(18, (byte) 4, 3750000, 2875000, 1565000, 6.25f, 14,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET, MarketType.SHORT_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.AGRICULTURE, 1437500), new FundHolding(StrategyType.GROWTH, 1437500), new FundHolding(StrategyType.MARGIN, 0),
                            new FundHolding(StrategyType.SHORT, 0) },
                    growthMultipliers),

            new MarketSnapshot(19, (byte) 4, 4160000, 3160000, 1755000, 6.33f, 14,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET, MarketType.SHORT_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.ENERGY, 1580000), new FundHolding(StrategyType.GROWTH, 1580000), new FundHolding(StrategyType.MARGIN, 0),
                            new FundHolding(StrategyType.SHORT, 0) },
                    growthMultipliers),

            new MarketSnapshot(20, (byte) 4, 4580000, 3460000, 1955000, 6.42f, 14,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET, MarketType.SHORT_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.COMMODITIES, 1730000), new FundHolding(StrategyType.MANUFACTURING, 1730000), new FundHolding(StrategyType.MARGIN, 0),
                            new FundHolding(StrategyType.SHORT, 0) },
                    growthMultipliers),

            new MarketSnapshot(21, (byte) 5, 5000000, 3750000, 2505000, 6.5f, 16,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET, MarketType.SHORT_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.ENERGY, 1875000), new FundHolding(StrategyType.AGRICULTURE, 1875000), new FundHolding(StrategyType.MARGIN, 0),
                            new FundHolding(StrategyType.SHORT, 0) },
                    growthMultipliers),

            new MarketSnapshot(22, (byte) 5, 5710000, 4290000, 2900000, 6.57f, 16,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET, MarketType.SHORT_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.COMMODITIES, 2145000), new FundHolding(StrategyType.AGRICULTURE, 2145000), new FundHolding(StrategyType.MARGIN, 0),
                            new FundHolding(StrategyType.SHORT, 0) },
                    growthMultipliers),

            new MarketSnapshot(23, (byte) 5, 6430000, 4820000, 3300000, 6.64f, 16,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET, MarketType.SHORT_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.BALANCED, 2410000), new FundHolding(StrategyType.GROWTH, 2410000), new FundHolding(StrategyType.MARGIN, 0),
                            new FundHolding(StrategyType.SHORT, 0) },
                    growthMultipliers),

            new MarketSnapshot(24, (byte) 5, 7140000, 5360000, 3710000, 6.71f, 16,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET, MarketType.SHORT_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.GROWTH, 2680000), new FundHolding(StrategyType.MANUFACTURING, 2680000), new FundHolding(StrategyType.MARGIN, 0),
                            new FundHolding(StrategyType.SHORT, 0) },
                    growthMultipliers),

            new MarketSnapshot(25, (byte) 5, 7860000, 5890000, 4125000, 6.78f, 16,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET, MarketType.SHORT_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.BALANCED, 2945000), new FundHolding(StrategyType.AGGRESSIVE, 2945000), new FundHolding(StrategyType.MARGIN, 0),
                            new FundHolding(StrategyType.SHORT, 0) },
                    growthMultipliers),

            new MarketSnapshot(26, (byte) 5, 8570000, 6430000, 4550000, 6.85f, 16,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET, MarketType.SHORT_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.COMMODITIES, 3215000), new FundHolding(StrategyType.AGGRESSIVE, 3215000), new FundHolding(StrategyType.MARGIN, 0),
                            new FundHolding(StrategyType.SHORT, 0) },
                    growthMultipliers),

            new MarketSnapshot(27, (byte) 5, 9290000, 6960000, 4995000, 6.93f, 16,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET, MarketType.SHORT_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.ENERGY, 3480000), new FundHolding(StrategyType.AGGRESSIVE, 3480000), new FundHolding(StrategyType.MARGIN, 0),
                            new FundHolding(StrategyType.SHORT, 0) },
                    growthMultipliers),

            new MarketSnapshot(28, (byte) 6, 10000000, 7500000, 7050000, 7.0f, 20,
                    new MarketType[] { MarketType.BOND_MARKET, MarketType.LARGE_CAP_STOCK_MARKET, MarketType.COMMODITIES_MARKET, MarketType.MID_CAP_STOCK_MARKET, MarketType.SHORT_MARKET },
                    new FundHolding[] {
                            new FundHolding(StrategyType.GROWTH, 3750000), new FundHolding(StrategyType.AGGRESSIVE, 3750000), new FundHolding(StrategyType.MARGIN, 0),
                            new FundHolding(StrategyType.SHORT, 0) },
                    growthMultipliers),

    };

}
