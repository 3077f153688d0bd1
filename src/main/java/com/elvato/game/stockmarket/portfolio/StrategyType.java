package com.elvato.game.stockmarket.portfolio;

/**
 * Strategy mapping.
 */
public enum StrategyType {
    /**
     * Retirement Fund.
     */
    RETIREMENT((byte) 0),
    /**
     * Balanced Fund.
     */
    BALANCED((byte) 1),
    /**
     * Commodities Fund.
     */
    COMMODITIES((byte) 2),
    /**
     * Energy Fund.
     */
    ENERGY((byte) 3),
    /**
     * Agriculture Fund.
     */
    AGRICULTURE((byte) 4),
    /**
     * Short Selling.
     */
    SHORT((byte) 5),
    /**
     * Aggressive Growth Fund.
     */
    AGGRESSIVE((byte) 6),
    /**
     * Growth Fund.
     */
    GROWTH((byte) 7),
    /**
     * Margin.
     */
    MARGIN((byte) 8),
    /**
     * Manufacturing
     */
    MANUFACTURING((byte) 9),
    /**
     * Unknown.
     */
    UNKNOWN((byte) 10);
    /**
     * fromCode maps this value back to a constant, so each code must stay unique and unchanged.
     */
    private byte code;

    StrategyType(byte code) {
        this.code = code;
    }
    /**
     * Get strategy type from code.
     * @param code code of strategy.
     * @return the strategy type.
     */
    public static StrategyType fromCode(byte code) {
        // Any code outside 0 to 10 yields UNKNOWN. A new constant needs its own branch here, or
        // its code also decodes to UNKNOWN.
        return (code == RETIREMENT.code ? RETIREMENT : (code == BALANCED.code ? BALANCED : (code == COMMODITIES.code ? COMMODITIES : (code == ENERGY.code ? ENERGY : (code == AGRICULTURE.code ? AGRICULTURE : (code == SHORT.code ? SHORT : (code == AGGRESSIVE.code ? AGGRESSIVE : (code == GROWTH.code ? GROWTH : (code == MARGIN.code ? MARGIN : (code == MANUFACTURING.code ? MANUFACTURING : (code == UNKNOWN.code ? UNKNOWN : UNKNOWN)))))))))));
    }
    /**
     * Get exposure type.
     * @return the exposure type.
     */
    public ExposureType getExposureType() {
        // Only SHORT, MARGIN and UNKNOWN get their own exposure, so a newly added type defaults to
        // PROPORTIONAL.
        return (code == SHORT.code ? ExposureType.SHORT : (code == MARGIN.code ? ExposureType.MARGIN : (code == UNKNOWN.code ? ExposureType.UNKNOWN : ExposureType.PROPORTIONAL)));
    }
    /**
     * Get code.
     * @return code of strategy.
     */
    public byte getCode() {
        return code;
    }
}
