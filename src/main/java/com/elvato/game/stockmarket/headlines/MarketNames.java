/*
 * Gives display names for MarketType values, read from the assets.properties.market resource
 * bundle in QuarterFormatter.LOCALE. getMarketName calls loadNames while loaded is false, then
 * maps the market through an if-chain to an index into longNames. loadNames fills both name arrays
 * from the parallel key arrays and uses fallback text for a missing bundle or key.
 */
package com.elvato.game.stockmarket.headlines;

import com.elvato.game.stockmarket.market.MarketType;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MarketNames
{
  private static final String[] shortNames = new String[8];
  private static final String[] longNames = new String[8];

  /**
   * Slot i of shortNames and longNames is loaded from index i of these key arrays, eight entries
   * each.
   */
  private static final String[] shortKeys =
  {
    "bond_short", "large_cap_short", "commodities_short",
    "mid_cap_short", "short_short", "margin_short",
    "any_short", "unknown_short"
  };
  private static final String[] longKeys =
  {
    "bond_long", "large_cap_long", "commodities_long",
    "mid_cap_long", "short_long", "margin_long",
    "any_long", "unknown_long"
  };

  private static boolean loaded = false;

  public static String getMarketName(MarketType market)
  {
    String result;

    // A null market returns fixed text before any bundle lookup.
    if (market == null) {
      result = "Null Market";
    }
    else {
      if (!loaded) {
        MarketNames.loadNames();
      }

      // Branch order follows longKeys: BOND_MARKET reads index 0 (bond_long), and ANY_MARKET reads
      // index 6 (any_long).
      if (market == MarketType.BOND_MARKET) {
        result = MarketNames.longNames[0];
      }
      else if (market == MarketType.LARGE_CAP_STOCK_MARKET) {
        result = MarketNames.longNames[1];
      }
      else if (market == MarketType.COMMODITIES_MARKET) {
        result = MarketNames.longNames[2];
      }
      else if (market == MarketType.MID_CAP_STOCK_MARKET) {
        result = MarketNames.longNames[3];
      }
      else if (market == MarketType.SHORT_MARKET) {
        result = MarketNames.longNames[4];
      }
      else if (market == MarketType.MARGIN_MARKET) {
        result = MarketNames.longNames[5];
      }
      else if (market == MarketType.ANY_MARKET) {
        result = MarketNames.longNames[6];
      }
      else {
        // Every other market value reads index 7, filled from unknown_long.
        result = MarketNames.longNames[7];
      }
    }

    return result;
  }

  public static void loadNames()
  {
    if (!MarketNames.loaded) {
      ResourceBundle marketProperties = null;

      // A MissingResourceException from getBundle is swallowed, leaving marketProperties null for
      // the fallback branch.
      try {
        marketProperties =
            ResourceBundle.getBundle("assets.properties.market", QuarterFormatter.LOCALE);
      }
      catch (MissingResourceException mre) {}

      if (marketProperties == null) {
        for (int i = 0; i < 8; i++) {
          MarketNames.shortNames[i] = "Missing Fund Resource File";
          MarketNames.longNames[i] = "Missing Fund Resource File";
        }
        MarketNames.loaded = true;
      }
      else {
        for (int i = 0; i < 8; i++) {
          // Separate try blocks keep one failed key lookup from affecting the other array or the
          // other slots.
          try {
            MarketNames.longNames[i] = marketProperties.getString(MarketNames.longKeys[i]);
          }
          catch (final Exception ex) {
            MarketNames.longNames[i] = "Unknown Key";
          }
          try {
            MarketNames.shortNames[i] = marketProperties.getString(MarketNames.shortKeys[i]);
          }
          catch (final Exception ex) {
            MarketNames.shortNames[i] = "Unknown Key";
          }
        }
      }
    }
  }
}
