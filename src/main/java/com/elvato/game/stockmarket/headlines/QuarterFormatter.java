/*
 * Turns a quarter count into a month-and-year label in English.
 */
package com.elvato.game.stockmarket.headlines;

import java.util.Locale;

public class QuarterFormatter
{
  public static final Locale LOCALE = Locale.ENGLISH;

  public static String[] monthNames = {"January",
                                       "April",
                                       "July",
                                       "October"};

  // Quarters are counted from the first quarter of 1985.
  public static String formatQuarter(short quarter)
  {
    String toReturn;

    if (quarter < 0) {
      toReturn = "";
    }
    else {
      // The remainder picks the month and the quotient adds years: quarter 9 gives idx 1 and year
      // 1987, so "April, 1987".
      int idx = quarter % 4;
      int year = (quarter / 4) + 1985;

      toReturn = String.format("%s, %d", monthNames[idx], year);
    }

    return toReturn;
  }
}
