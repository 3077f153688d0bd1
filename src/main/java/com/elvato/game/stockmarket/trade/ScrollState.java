package com.elvato.game.stockmarket.trade;

/**
 * Scroll state of the list while the SliderScrollView's asset icon is
 * dragged over it.
 */
enum ScrollState {
   /**
    * Also the state while the dragged icon is outside both arrow areas.
    */
   NOT_SCROLLING,
   SCROLLING_UP,
   SCROLLING_DOWN
}
