package com.elvato.game.stockmarket.messages3;

/**
 * Enumeration that encodes the different messages that can be sent to and received from the server.
 *
 */
public enum MessageType {
    /** Notifies the client that there was an error when processing a command. */
    ERROR                       ((byte) 0x00),
    
    /** Updates the client. Specifies each of the data elements updated with the provided values */
    UPDATE                      ((byte) 0x01),
    
    /** Updates the client after a buy or sell. */
    BUY_SELL_UPDATE             ((byte) 0x02),
    
    /** Updates the client after a transfer. */
    TRANSFER_UPDATE             ((byte) 0x03),
    
    /** Updates the client after an advance. */
    ADVANCE_UPDATE              ((byte) 0x04),
    
    /** Informs the client that the game has ended. */
    END_OF_GAME                 ((byte) 0x05),
    
    /**
     * Sent for a transaction. Its message class carries only turn, timestamp and origin.
     */
    TRANSACTION_UPDATE          ((byte) 0x06);
    
    
    /**
     * Each constant keeps a distinct byte code from 0x00 to 0x06. The enum declares no getter, so
     * the code is read only here.
     */
    private byte code;
    
    MessageType(byte code) {
        this.code = code;
    }
};
