package com.elvato.game.stockmarket.trade;

/** Describes the mode that a slider bar can be presented in. Buy modes put
 * the handle on the left, sell modes mirror it to the right. In BUY_SINGLE
 * and SELL_ONLY a tap on the button completes the trade; in BUY_MULTIPLE and
 * SELL_TRANSFER the asset icon is dragged onto a strategy instead. */
public enum SliderMode {
   BUY_SINGLE,
   /**
    * Dropping the icon on no strategy ends the drag without a trade.
    */
   BUY_MULTIPLE,
   SELL_ONLY,
   SELL_TRANSFER
}
