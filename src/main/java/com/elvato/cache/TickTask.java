package com.elvato.cache;

import java.util.TimerTask;

/**
 * Runs on the Timer thread and only posts a message; tick() itself runs on the handler's thread.
 */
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
            scheduler.handler.sendEmptyMessage(0);
        }
    }
}
