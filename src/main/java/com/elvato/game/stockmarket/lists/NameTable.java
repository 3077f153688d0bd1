/*
 * Holds a names array with its count and a Period array with its total; only the count and name
 * lookup by code are exposed.
 */
package com.elvato.game.stockmarket.lists;

import com.elvato.game.stockmarket.cycle.Period;

public class NameTable {

    private String[] names;
    private int count;
    private Period[] items;
    private int total;

    public NameTable(String[] names, int count, Period[] items, int total) {
        this.names = names;
        this.count = count;
        this.items = items;
        this.total = total;
    }

    public int getCount() {
        return count;
    }

    /**
     * Codes outside 0 to count-1 give null rather than an exception.
     */
    public String getName(int code) {
        return (code >= 0 && code < count) ? names[code] : null;
    }
}
