/*
 * Shared tick scheduler that drives redraws: start() creates a java.util.Timer whose TickTask runs
 * on a background thread and, while active is true, posts a message to a TickHandler, whose
 * handleMessage calls tick() on the thread that called start(). tick() drops entries whose
 * isValid() is false, turns active off once none remain, then calls the listener. Adding an entry
 * or listener turns active on unless suspended; stop() cancels the timer and resets all state, so
 * the next add(TickListener) starts a new timer.
 */
package com.elvato.cache;

import android.os.Handler;

import com.elvato.collections.UniqueObjectList;

import java.util.Timer;

public class CacheScheduler
{
    private static int ticksPerSecond = 24;


    // These are package-private for TickHandler and TickTask
    Handler             handler;
    /**
     * Read by TickTask on the timer thread; while false no tick messages are posted, so tick()
     * stops running.
     */
    boolean             active = false;


    private UniqueObjectList    entries     = new UniqueObjectList();
    private static CacheScheduler instance  = new CacheScheduler();

    /**
     * Set by suspend() and cleared only by resume() or stop(); while set, neither add method turns
     * active on.
     */
    private boolean             suspended   = false;
    private TickListener        listener    = null;
    private Timer               timer       = null;


    private CacheScheduler()
    {
    }


    // -- MAIN TICK HANDLER ---------------------------------------------------

    final void tick()
    {
        // Drop the entries that are no longer valid
        for (Object elem: entries)
        {
            Validatable canvasElem = (Validatable) elem;

            if ((canvasElem != null) && (!canvasElem.isValid()))
            {
                // next() has already stepped past this element, so unlinking it leaves the walk on
                // the following node.
                entries.remove(canvasElem);
            }
        }

        // With no entries the first tick turns active off again, so a view added alone is redrawn
        // only until that tick; the timer keeps running but posts nothing until an entry is added
        // or resume() is called.
        if (entries.size() == 0)
        {
            deactivate();
        }

        if (listener != null)
        {
            listener.onTick();
        }
    }


    // -- PRIVATE METHODS ----------------------------------------------------

    private void deactivate()
    {
        active = false;
    }


    private void activate()
    {
        active = true;
    }


    // -- PUBLIC METHODS -----------------------------------------------------

    public static CacheScheduler getInstance()
    {
        return instance;
    }


    public static int getTicksPerSecond()
    {
        return ticksPerSecond;
    }


    public void start(TickListener aListener)
    {
        listener = aListener;
        handler = new TickHandler(this);

        // Integer division gives 1000/24 = 41 ms per tick, and the first tick comes after one
        // second.
        int delayMs = 1000/ticksPerSecond;
        timer = new Timer();
        TickTask task = new TickTask(this);
        timer.scheduleAtFixedRate(task, 1000, delayMs);
    }


    public boolean add(Validatable anEntry)
    {
        boolean success = false;

        if (anEntry != null)
        {
            if (entries.add(anEntry))
            {
                if (!active && !suspended)
                {
                    activate();
                }
                
                success = true;
            }
        }

        return success;
    }


    /**
     * Registers the view that every tick redraws, starting the timer on the calling thread when
     * none runs. Adding the view activates the scheduler unless it is suspended; a second add of
     * the same view is ignored.
     */
    public boolean add(TickListener view)
    {
        if ((view == null) || ((view == listener) && (timer != null)))
        {
            return false;
        }

        if (timer == null)
        {
            start(view);
        }
        else
        {
            listener = view;
        }

        if (!suspended)
        {
            activate();
        }

        return true;
    }


    // -- ACCESSORS ----------------------------------------------------------

    public boolean isActive()
    {
        return active;
    }


    // -- OTHER METHODS ------------------------------------------------------

    public void stop()
    {
        if (entries != null)
        {
            entries.clear();
        }

        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }

        active = false;
        suspended = false;
        listener = null;
        handler = null;
    }


    public void clear()
    {
        if (entries != null)
        {
            entries.clear();
        }
    }


    public void suspend()
    {
        suspended = true;
        deactivate();
    }


    public void resume()
    {
        suspended = false;
        activate();
    }

}
