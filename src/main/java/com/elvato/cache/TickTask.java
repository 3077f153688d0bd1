/*
 * Timer task that, each period, posts an empty message to the scheduler's handler only while the
 * scheduler is active and a handler exists.
 */
package com.elvato.cache;

import java.util.TimerTask;

import android.os.Handler;

class TickTask extends TimerTask
{
    final CacheScheduler scheduler;
    
    TickTask(CacheScheduler aServer)
    {
        super();
        scheduler = aServer;
    }
    
    
    public void run()
    {
        if (scheduler.active)
        {
            final Handler handler = scheduler.handler;
            if (handler != null)
            {
                handler.sendEmptyMessage(0);
            }
        }
    }
}
