package com.elvato.game.stockmarket.headlines;

/**
 * The current level: its index into LevelTable.levelConfigs and its quarter count.
 */
public class Toggles
{
  public static int levelIndex = 0;
  public static int quarterCount = 1;
}
