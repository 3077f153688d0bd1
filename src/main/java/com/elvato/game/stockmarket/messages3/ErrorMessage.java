/*
 * Wraps an ActionError and a one-byte detail as an ERROR server message with no originating batch;
 * the one-argument constructor sets the detail to zero, so zero is the default.
 */
package com.elvato.game.stockmarket.messages3;

/**
 * Represents an error message, with an indicator to the type of error.
 */
public class ErrorMessage extends ServerMessage {
    ActionError error;
    byte detail;
    
    public ErrorMessage(ActionError error) {
        super(MessageType.ERROR, null);
        this.error = error;
        this.detail = 0x0;
    }
    
    public ErrorMessage(ActionError error, byte detail) {
        super(MessageType.ERROR, null);
        this.error = error;
        this.detail = detail;
    }
    
    public ActionError getError() {
        return this.error;
    }
    
    public byte getDetail() {
        return this.detail;
    }
}
