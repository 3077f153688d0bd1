/*
 * Callback the scheduler invokes once per tick, after dropping invalid entries.
 */
package com.elvato.cache;

public interface TickListener
{
    void onTick();
}
