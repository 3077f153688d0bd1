package com.elvato.game.stockmarket.portfolio;

/**
 * Exposure of a strategy.
 */
public enum ExposureType {
    /**
     * Unknown.
     */
    UNKNOWN((byte) 0),
    /**
     * Proportional to exposure.
     */
    PROPORTIONAL((byte) 1),
    /**
     * Short selling.
     */
    SHORT((byte) 2),
    /**
     * Margin Trading.
     */
    MARGIN((byte) 3);
    /**
     * Codes run 0 to 3 in declaration order; no lookup by code is defined here.
     */
    private byte code;

    ExposureType(byte code) {
        this.code = code;
    }
}
