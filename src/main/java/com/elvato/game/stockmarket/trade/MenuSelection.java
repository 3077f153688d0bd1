/*
 * Carries the chosen game-menu button index returned from onTouchUp.
 */
package com.elvato.game.stockmarket.trade;

public class MenuSelection {
  public int getValue() { return mValue; }

  public MenuSelection(int n) { mValue = n; }

  private int mValue;
}
