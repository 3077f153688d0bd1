/*
 * Parallel tables indexed by account tier 0 to 6: a title with its article flag, and three
 * per-tier money amounts. Index i of every array describes the same tier, e.g. tier 3 is
 * "Associate", takes "an", and allows a short sale of 100_000 cents, $1,000.00.
 */
package com.elvato.game.stockmarket.headlines;

/**
 * The player's titles, one per tier (the tier of a LevelTable row, 0 to 6), and the amounts that
 * go with each tier. Amounts are in cents, like every other amount of money in the game.
 */
public class PlayerTitles {

    /**
     * Tier 4 here is "Fund Manager"; its takesAn entry is false, giving "a Fund Manager".
     */
    private static final String[] titles = {
        "Intern", "Junior Analyst", "Analyst", "Associate",
        "Fund Manager", "Vice President", "Managing Partner"
    };

    /** True where the title is introduced with "an" rather than "a". */
    public static final boolean[] takesAn = {
        true, false, true, true, false, false, false
    };

    /** Cash a short seller may put into one short sale, by account tier. */
    public static final long[] shortSaleLimits = {
        10_000L, 25_000L, 50_000L, 100_000L, 250_000L, 500_000L, 1_000_000L
    };

    /** Credit line of the margin account, by account tier. */
    public static final long[] marginCredit = {
        25_000L, 50_000L, 100_000L, 250_000L, 500_000L, 1_000_000L, 2_000_000L
    };

    /** Deposit the player receives every fourth quarter, by account tier. */
    public static final long[] annualDeposits = {
        10_000L, 25_000L, 50_000L, 100_000L, 250_000L, 500_000L, 1_000_000L
    };

    /** Free transactions the player gets at the start of every quarter. */
    public static final int quarterlyTransactions = 3;

    /**
     * @param tier the account tier, 0 to 6
     * @return the title shown to the player for that tier
     */
    public static String getTitle(int tier) {
        // No range check: a tier outside 0 to 6 throws ArrayIndexOutOfBoundsException.
        return titles[tier];
    }
}
