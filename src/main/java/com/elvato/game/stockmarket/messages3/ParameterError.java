package com.elvato.game.stockmarket.messages3;

/**
 * Represents specific errors that might occur when attempting to process
 * certain commands.
 * 
 */
public enum ParameterError {
    /** there is no player with the id specified */
    PLAYER_INDEX_OUT_OF_RANGE       ((byte) 0x01),
    
    /** the type of parameter is not expected in this context */
    INVALID_PARAMETER               ((byte) 0x02),
    
    /** the parameter expected to be an index is greater than the max or below 0 */
    INDEX_OUT_OF_RANGE              ((byte) 0x03),
    
    /** the command did not have all the parameters required by that command */
    NOT_ENOUGH_PARAMETERS           ((byte) 0x04),
    
    /** the market passed as a parameter is not in this stock exchange */
    MARKET_NOT_IN_EXCHANGE          ((byte) 0x05),
    
    /** the security passed as a parameter is not in this market */
    SECURITY_NOT_IN_MARKET          ((byte) 0x06),
    
    /** the fund passed as a parameter is not in the player's portfolio */
    FUND_NOT_IN_PORTFOLIO           ((byte) 0x07);
    
    /**
     * Codes start at 0x01, not at 0x00 as in the other error enums, so a zero byte is not a valid
     * parameter error.
     */
    private byte code;
    
    ParameterError(byte code) {
        this.code = code;
    }
    
    /**
     * Maps a received byte back to its constant. Any byte outside 0x01 to 0x07, including zero,
     * returns null, so callers must check the result before use.
     */
    public static ParameterError fromCode(byte code) {
        return code == PLAYER_INDEX_OUT_OF_RANGE.code ? PLAYER_INDEX_OUT_OF_RANGE :
               code == INVALID_PARAMETER.code ? INVALID_PARAMETER :
               code == INDEX_OUT_OF_RANGE.code ? INDEX_OUT_OF_RANGE :
               code == NOT_ENOUGH_PARAMETERS.code ? NOT_ENOUGH_PARAMETERS :
               code == MARKET_NOT_IN_EXCHANGE.code ? MARKET_NOT_IN_EXCHANGE :
               code == SECURITY_NOT_IN_MARKET.code ? SECURITY_NOT_IN_MARKET :
               code == FUND_NOT_IN_PORTFOLIO.code ? FUND_NOT_IN_PORTFOLIO :
               null;
    }
    
    public byte getCode() {
        return this.code;
    }
};
