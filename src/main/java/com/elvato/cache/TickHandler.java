/*
 * Runs CacheScheduler.tick() for each message, on the thread whose Looper this handler was created
 * on.
 */
package com.elvato.cache;

import android.os.Handler;
import android.os.Message;

class TickHandler extends Handler
{
    final CacheScheduler scheduler;

    TickHandler(CacheScheduler aScheduler)
    {
        super();
        scheduler = aScheduler;
    }


    @Override
    public void handleMessage(Message msg)
    {
        scheduler.tick();
    }
}
