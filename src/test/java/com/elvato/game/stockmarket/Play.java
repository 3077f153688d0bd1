/*
 * Plays a scripted session through the app, read from system properties, and writes PNG shots for
 * inspection. The stack mirrors Android's back stack. play pushes the first activity. After each
 * step, wait idles the looper and calls follow, which pushes any activity that was started and
 * pops one that is finishing, using the launcher's pause, start and stop order. Every step ends
 * with a 50 ms wait and a log line naming the top activity. The run ends early once the stack is
 * empty.
 */
package com.elvato.game.stockmarket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the game as a landscape phone screen (800x480) and plays the steps given in the system
 * property "play", separated by ';': tap X Y, drag X1 Y1 X2 Y2, turn CX CY R (once round a
 * circle, clockwise from its top: the clock), wait MS, back, shot NAME.
 * Shots go to target/play/NAME.png. The first activity is MainActivity unless "play.start" names
 * another.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w533dp-h320dp-land-hdpi")
public class Play
{
    /**
     * Controllers of the live activities, top first; it becomes empty once the first activity
     * finishes.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Scratch target that wait draws the content view onto; its pixels are never read.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));

    @Test
    public void play() throws Exception
    {
        String start = System.getProperty("play.start", "com.elvato.game.stockmarket.MainActivity");
        stack.push(Robolectric.buildActivity(Class.forName(start).asSubclass(Activity.class)).setup());
        // A short wait lets the first activity's startup work, and any activity it starts, be
        // picked up before the first step.
        wait(100);
        // Without the property, the run waits 1.5 s and writes start.png. An empty or trailing
        // step splits to a single empty token, which ends the loop.
        for (String step : System.getProperty("play", "wait 1500; shot start").split(";"))
        {
            // A missing argument throws ArrayIndexOutOfBoundsException, and a non-numeric one
            // throws NumberFormatException.
            String[] a = step.trim().split("\\s+");
            if (stack.isEmpty() || a[0].isEmpty())
            {
                break;
            }
            switch (a[0])
            {
            case "tap":
                Screen.tap(Screen.content(current()), n(a[1]), n(a[2]));
                break;
            case "turn":
                Screen.turn(Screen.content(current()), n(a[1]), n(a[2]), n(a[3]));
                break;
            case "drag":
                Screen.drag(Screen.content(current()), n(a[1]), n(a[2]), n(a[3]), n(a[4]));
                break;
            case "wait":
                wait(n(a[1]));
                break;
            case "back":
                // Back acts on the activity only; if it finishes, the next follow pops it.
                current().onBackPressed();
                break;
            case "shot":
                shot(a[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
            }
            wait(50);
            System.out.println("play: " + step.trim() + " -> "
                    + (stack.isEmpty() ? "(none)" : current().getClass().getSimpleName()));
        }
    }

    private Activity current()
    {
        return stack.peek().get();
    }

    private static int n(String s)
    {
        return Integer.parseInt(s);
    }

    /** Lets real time pass for timers and threads while the main looper runs, following activities. */
    private void wait(int ms) throws InterruptedException
    {
        long end = System.currentTimeMillis() + ms;
        do
        {
            Screen.idle(10);
            follow();
            // A device draws after each invalidate; Robolectric does not, so draw here.
            if (!stack.isEmpty() && Screen.content(current()) != null)
            {
                Screen.content(current()).draw(canvas);
            }
        }
        while (System.currentTimeMillis() < end && !stack.isEmpty());
    }

    private void follow()
    {
        Activity activity = current();
        // Takes and removes the next started intent; at most one is handled per call, and wait
        // calls this about every 10 ms.
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        // An intent with an explicit component is launched in-process; one without a component,
        // such as a link's view intent, is only logged.
        if (next != null && next.getComponent() != null)
        {
            ActivityController<? extends Activity> top = stack.peek();
            // The old top pauses, the new activity is built through resume, and only then does the
            // old one stop, as on a device launch.
            top.pause();
            Class<? extends Activity> cls;
            try
            {
                cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            }
            catch (ClassNotFoundException e)
            {
                throw new IllegalStateException(e);
            }
            stack.push(Robolectric.buildActivity(cls, next).setup());
            top.stop();
        }
        else if (next != null)
        {
            System.out.println("play: view intent " + next.getAction() + " " + next.getData());
        }
        else if (activity.isFinishing())
        {
            // The finishing top is popped and paused, and the one beneath restarts and resumes
            // before the finished one stops and is destroyed, as on Back.
            ActivityController<? extends Activity> top = stack.pop();
            top.pause();
            if (!stack.isEmpty())
            {
                stack.peek().restart().resume();
            }
            top.stop().destroy();
        }
    }

    private void shot(String name) throws Exception
    {
        Bitmap bitmap = Screen.shot(Screen.content(current()));
        // The path is relative to the working directory; mkdirs does nothing if the directory
        // already exists.
        File dir = new File("target/play");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png")))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
