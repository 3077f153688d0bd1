/*
 * Maps market option 0, 1 or 2 to offset 4, 16 or 28; any other option gives -1.
 */
package com.elvato.game.stockmarket.headlines;

public class QuarterOffsets
{
  public static short offsetFor(int marketOption)
  {
    short offset;

    if (marketOption == 0) {
      offset = 4;
    }
    else if (marketOption == 1) {
      offset = 16;
    }
    else if (marketOption == 2) {
      offset = 28;
    }
    else {
      offset = -1;
    }

    return offset;
  }
}
