/*
 * Provides the touch, timing, reflection and drawing primitives shared by Play and the screen
 * tests. Touches are built with MotionEvent.obtain and sent straight to a view's
 * dispatchTouchEvent, bypassing the window. drag and turn call idle between moves, so timers and
 * the main looper keep advancing during a gesture. idle is how time passes: it sleeps in real time
 * and runs the Robolectric main looper in matching 10 ms steps. shot forces a measure and layout
 * before drawing, so it also works on a view that has never been laid out.
 */
package com.elvato.game.stockmarket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: touches, waits and shots on an activity's content view, as Play and the screen
 * tests use them. Screens are 800x480 (landscape phone, Play's qualifiers).
 */
public final class Screen
{
    public static final int WIDTH = 800, HEIGHT = 480;

    private Screen()
    {
    }

    public static View content(Activity activity)
    {
        // Returns the first child of the android.R.id.content frame, which is the view the
        // activity set; it is null if the frame has no child.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static void touch(View view, int action, int x, int y)
    {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are equal; the last argument is the meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycling returns the event to the pool, so the view must not keep it after dispatch.
        event.recycle();
    }

    public static void tap(View view, int x, int y)
    {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Down, ten moves 30 ms apart, up: slow enough for the scheduler's ticks to follow. */
    public static void drag(View view, int x1, int y1, int x2, int y2) throws InterruptedException
    {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++)
        {
            idle(30);
            // Integer steps: from (0, 0) to (100, 50), move 3 goes to (30, 15), and move 10 lands
            // exactly on the end point.
            touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x2, y2);
    }

    /** Drags from the top of a circle once around it, clockwise, and lets go at the top (the game's clock). */
    public static void turn(View view, int cx, int cy, int r) throws InterruptedException
    {
        touch(view, MotionEvent.ACTION_DOWN, cx, cy - r);
        // There are 24 moves 15 degrees apart; at 90 degrees the point is (cx + r, cy), the right
        // side, because y grows downwards.
        for (int a = 15; a <= 360; a += 15)
        {
            idle(10);
            double t = Math.toRadians(a);
            // The casts truncate toward zero, so a point can fall a pixel inside the circle.
            touch(view, MotionEvent.ACTION_MOVE, cx + (int) (r * Math.sin(t)), cy - (int) (r * Math.cos(t)));
        }
        touch(view, MotionEvent.ACTION_UP, cx, cy - r);
    }

    /** Lets real time pass for the scheduler's timer, loaders and the game thread while the main looper runs. */
    public static void idle(int ms) throws InterruptedException
    {
        long end = System.currentTimeMillis() + ms;
        do
        {
            // The real sleep lets other threads run, and the looper then advances 10 ms of its
            // clock, so the two clocks move together; at least one step runs even when ms is zero.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        while (System.currentTimeMillis() < end);
    }

    /** Draws the view at its laid-out size (799x480 under Play's qualifiers), or 800x480 before any layout. */
    /** Reads a private field, declared in the object's class or a superclass. */
    public static Object field(Object owner, String name) throws Exception
    {
        // Walks up from the runtime class, so if a subclass and a superclass both declare the
        // name, the subclass's field is read.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            }
            catch (NoSuchFieldException e)
            {
                // look in the superclass
            }
        }
        // Reached only after every class up to Object has been searched.
        throw new NoSuchFieldException(name);
    }

    public static Bitmap shot(View view)
    {
        // A zero width means there has been no layout yet, so the screen size is used instead.
        int width = view.getWidth() > 0 ? view.getWidth() : WIDTH;
        int height = view.getHeight() > 0 ? view.getHeight() : HEIGHT;
        // Exact specs force the size, and layout places the view at the origin; a view already
        // laid out keeps its size, so it is not resized.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
