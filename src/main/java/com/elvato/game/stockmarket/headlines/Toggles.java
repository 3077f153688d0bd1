package com.elvato.game.stockmarket.headlines;

/**
 * Flag values compared as plain ints: OFF is 0, ON is 1.
 */
public class Toggles
{
  public static int OFF = 0;
  public static int ON = 1;
}
