/*
 * The thread is started in the constructor so the Handler can bind to its looper straight away.
 * Posted runnables then run in order on that one thread. After quit, post and postDelayed drop
 * work silently.
 */
package app.platform;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Wraps a HandlerThread together with a Handler for scheduling work on that thread.
 */
public class WorkerThread {

    private final Handler handler;
    private final HandlerThread thread;

    private boolean released;

    public WorkerThread(String name, int priority) {
        thread = new HandlerThread(name, priority);
        thread.start();
        handler = new Handler(thread.getLooper());
        released = false;
    }

    public Looper getLooper() {
        return thread.getLooper();
    }

    public void post(Runnable runnable) {
        if (!released) handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMs) {
        if (!released) handler.postDelayed(runnable, delayMs);
    }

    public void quit() {
        // quitSafely, available from API 18, lets messages that are already due run before the
        // looper stops. Older versions fall back to quit, which drops every pending message.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            thread.quitSafely();
        else
            thread.quit();
        released = true;
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
