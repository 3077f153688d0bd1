/*
 * Gives display names for StrategyType funds, read from the assets.properties.fund resource bundle
 * in QuarterFormatter.LOCALE. getFundName calls loadNames while loaded is false, then maps the
 * fund through a fixed if-chain to an index into longNames. loadNames fills longNames and
 * shortNames slot by slot from the parallel key arrays, using placeholder text when the bundle or
 * a key cannot be found.
 */
package com.elvato.game.stockmarket.headlines;

import com.elvato.game.stockmarket.portfolio.StrategyType;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class FundNames
{
  private static final String[] shortNames = new String[11];
  private static final String[] longNames = new String[11];

  /**
   * Index i of shortKeys and longKeys gives the resource key for slot i of shortNames and
   * longNames, so reordering either array changes which fund gets which name.
   */
  private static final String[] shortKeys =
  {
    "aggressive_short", "agriculture_short", "balanced_short",
    "commodities_short", "energy_short", "growth_short", "manufacturing_short",
    "margin_short", "retirement_short", "short_short", "unknown_short"
  };
  private static final String[] longKeys =
  {
    "aggressive_long", "agriculture_long", "balanced_long",
    "commodities_long", "energy_long", "growth_long", "manufacturing_long",
    "margin_long", "retirement_long", "short_long", "unknown_long"
  };

  private static boolean loaded = false;

  public static String getFundName(StrategyType fund)
  {
    String result;

    // A null fund returns fixed text without loading the bundle.
    if (fund == null) {
      result = "Null Fund";
    }
    else {
      if (!loaded) {
        FundNames.loadNames();
      }

      // The branch order matches longKeys: AGGRESSIVE reads index 0 (aggressive_long), and so on
      // up to SHORT at index 9 (short_long).
      if (fund == StrategyType.AGGRESSIVE) {
        result = FundNames.longNames[0];
      }
      else if (fund == StrategyType.AGRICULTURE) {
        result = FundNames.longNames[1];
      }
      else if (fund == StrategyType.BALANCED) {
        result = FundNames.longNames[2];
      }
      else if (fund == StrategyType.COMMODITIES) {
        result = FundNames.longNames[3];
      }
      else if (fund == StrategyType.ENERGY) {
        result = FundNames.longNames[4];
      }
      else if (fund == StrategyType.GROWTH) {
        result = FundNames.longNames[5];
      }
      else if (fund == StrategyType.MANUFACTURING) {
        result = FundNames.longNames[6];
      }
      else if (fund == StrategyType.MARGIN) {
        result = FundNames.longNames[7];
      }
      else if (fund == StrategyType.RETIREMENT) {
        result = FundNames.longNames[8];
      }
      else if (fund == StrategyType.SHORT) {
        result = FundNames.longNames[9];
      }
      else {
        // Any fund not matched above reads index 10, filled from unknown_long.
        result = FundNames.longNames[10];
      }
    }

    return result;
  }

  public static void loadNames()
  {
    if (!FundNames.loaded) {
      ResourceBundle fundProperties = null;

      // getBundle throws MissingResourceException when no bundle is found; the catch leaves
      // fundProperties null, so the fallback below runs.
      try {
        fundProperties =
            ResourceBundle.getBundle("assets.properties.fund", QuarterFormatter.LOCALE);
      }
      catch (MissingResourceException mre) {}

      if (fundProperties == null) {
        for (int i = 0; i < 11; i++) {
          FundNames.shortNames[i] = "Missing Fund Resource File";
          FundNames.longNames[i] = "Missing Fund Resource File";
        }
        FundNames.loaded = true;
      }
      else {
        for (int i = 0; i < 11; i++) {
          // Each lookup has its own try, so a key that getString cannot find marks only its own
          // slot as Unknown Key.
          try {
            FundNames.longNames[i] = fundProperties.getString(FundNames.longKeys[i]);
          }
          catch (final Exception ex) {
            FundNames.longNames[i] = "Unknown Key";
          }
          try {
            FundNames.shortNames[i] = fundProperties.getString(FundNames.shortKeys[i]);
          }
          catch (final Exception ex) {
            FundNames.shortNames[i] = "Unknown Key";
          }
        }
      }
    }
  }
}
