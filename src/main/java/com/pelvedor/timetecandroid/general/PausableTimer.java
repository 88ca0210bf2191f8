/*
 * Counts down a fixed duration while calling onTick every period, and it can be paused and resumed
 * without losing the time left. A Handler message with what 1 drives each step: it finishes, waits
 * out a remainder shorter than one period, or ticks and reschedules with an allowance for how long
 * onTick took. remainingMillis doubles as the state flag: above zero means paused holding that
 * much time, and zero means the remaining time is read from the targetTime deadline. start loads
 * the duration as paused time, and resume or resumeOnStart sets it running.
 */
package com.pelvedor.timetecandroid.general;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class PausableTimer {

    private final long periodMillis;
    private long durationMillis;
    private long targetTime;
    private boolean resumeOnStart;
    private long remainingMillis;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the timer,
     * so it must be created on a thread with a Looper, and ticks run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            synchronized (PausableTimer.this) {
                final long millisLeft = getRemainingTime();

                if (millisLeft <= 0) {
                    cancelTicks();
                    onFinish();
                } else if (millisLeft < periodMillis) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    final long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = periodMillis - (SystemClock.elapsedRealtime() - lastTickStart);

                    // special case: user's onTick took more than periodMillis to
                    // complete, skip to next interval
                    while (delay < 0) delay += periodMillis;

                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };

    public PausableTimer(final long durationMillis, final long interval, final boolean resumeOnStart) {
        this.durationMillis = durationMillis;
        this.periodMillis = interval;
        this.resumeOnStart = resumeOnStart;
    }

    public abstract void onTick(long remainingMillis);
    public abstract void onFinish();

    public final void cancelTicks() {
        handler.removeMessages(1);
    }

    /**
     * Cancels pending ticks and stores the full duration as paused time; a duration of zero or
     * less calls onFinish at once.
     */
    public final synchronized PausableTimer start() {
        cancelTicks();
        if (durationMillis <= 0) {
            onFinish();
        } else {
            remainingMillis = durationMillis;
        }

        if (resumeOnStart) {
            resume();
        }

        return this;
    }

    public boolean isPaused() {
        return remainingMillis > 0;
    }
    public boolean isRunning() {
        return !isPaused();
    }

    public void pause() {
        final long now = System.currentTimeMillis();
        if (isRunning()) {
            // store time remaining before canceling ticks
            remainingMillis = getRemainingTime();
            cancelTicks();
        }
    }

    public void resume() {
        if (isPaused()) {
            final long millisToRun = remainingMillis;

            // The deadline uses elapsedRealtime, which keeps counting in deep sleep and ignores
            // wall-clock changes.
            targetTime = SystemClock.elapsedRealtime() + millisToRun;

            handler.sendMessage(handler.obtainMessage(1));

            // Zeroing switches getRemainingTime to read from targetTime, which the handler reads
            // when the queued message runs.
            remainingMillis = 0;
        }
    }

    public long getRemainingTime() {
        if (isPaused()) {
            return remainingMillis;
        } else {
            long result = targetTime - SystemClock.elapsedRealtime();
            // Clamped so a passed deadline reads as 0 rather than a negative value.
            if (result < 0) {
                result = 0;
            }
            return result;
        }
    }
}
