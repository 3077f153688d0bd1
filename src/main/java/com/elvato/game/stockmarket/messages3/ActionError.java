package com.elvato.game.stockmarket.messages3;

/**
 * Represents different issues that could happen in the game.
 *
 */
public enum ActionError {
    /** The command sent by the user is invalid */
    INVALID_COMMAND             ((byte) 0x00),
    INVALID_FORMAT              ((byte) 0x01),
    
    /** Indicates an invalid buy command. The user is not able to buy the specified item. */
    UNABLE_TO_BUY               ((byte) 0x02),
    
    /** Indicates an invalid sell command. The user is not able to sell the specified item. */
    UNABLE_TO_SELL              ((byte) 0x03),
    
    /** Indicates that the user can not move the specified item to the specified position. */
    UNABLE_TO_TRANSFER          ((byte) 0x04),
    
    UNABLE_TO_ADVANCE           ((byte) 0x05),
    UNABLE_TO_UNDO              ((byte) 0x06),
    UNABLE_TO_REDO              ((byte) 0x07);
    
    /**
     * Codes run from 0x00 to 0x07 in declaration order. This enum declares no getter and no lookup
     * from a byte.
     */
    private byte code;
    
    ActionError(byte code) {
        this.code = code;
    }
    
    /**
     * This matches on the stored code, not on the constant itself. The codes are unique, so every
     * constant maps to its own name and the empty fallback is never returned.
     */
    @Override
    public String toString() {
        return code == INVALID_COMMAND.code ? "INVALID_COMMAND" :
               code == INVALID_FORMAT.code ?  "INVALID_FORMAT" :
               code == UNABLE_TO_BUY.code ?   "UNABLE_TO_BUY" :
               code == UNABLE_TO_SELL.code ?  "UNABLE_TO_SELL" :
               code == UNABLE_TO_TRANSFER.code ? "UNABLE_TO_TRANSFER" :
               code == UNABLE_TO_ADVANCE.code ? "UNABLE_TO_ADVANCE" :
               code == UNABLE_TO_UNDO.code ? "UNABLE_TO_UNDO" :
               code == UNABLE_TO_REDO.code ? "UNABLE_TO_REDO" : "";
    }
};
