package com.elvato.game.stockmarket.command;

/** The type of command this object represents, or for the command to handle.
 */
public enum CommandType {
  
  /** A normal update command.*/
  UPDATE_COMMAND((byte) 0x00),
  /** Commands the game to advance a turn. */
  ADVANCE_COMMAND((byte) 0x01),
  /** Commands the game to purchase shares. */
  BUY_COMMAND((byte) 0x02),
  /** Commands the game to sell shares. */
  SELL_COMMAND((byte) 0x03),
  /** Commands the game to transfer shares from one fund to another. */
  TRANSFER_COMMAND((byte) 0x04),
  /** Commands the game to undo. */
  UNDO_COMMAND((byte) 0x7E), // 126
  /** Commands the game to redo. */
  REDO_COMMAND((byte) 0x7F) // 127
  
  ;
  
  /**
   * One byte per type; undo and redo take 0x7E and 0x7F, the two largest positive byte values.
   */
  private byte code;
  
  CommandType(byte code) {
    this.code = code;
  }
}
