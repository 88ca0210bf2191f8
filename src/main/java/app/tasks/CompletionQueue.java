/*
 * Keeps completion listeners in FIFO order and runs them against a finished task. enqueue creates
 * the queue on first use, and drain polls it until it is empty. The running flag stops a second
 * drain from starting while one is active. Listeners are called outside the lock, so one can
 * enqueue another, and the active drain will pick it up.
 */
package app.tasks;

import com.google.android.gms.tasks.Task;

import java.util.ArrayDeque;
import java.util.Queue;

final class CompletionQueue<TResult> {
  private final Object lock = new Object();
  private Queue<CompletionListener<TResult>> queue;
  private boolean running;

  public final void drain(Task<TResult> task) {
    synchronized(this.lock) {
      // Nothing queued yet, or another drain is already running and will reach any new listeners.
      if (this.queue == null || this.running) {
        return;
      }

      this.running = true;
    }

    while(true) {
      CompletionListener<TResult> listener;
      synchronized(this.lock) {
        listener = this.queue.poll();
        if (listener == null) {
          // Cleared in the same locked block that sees the queue empty, so a later enqueue
          // followed by drain starts a fresh pass.
          this.running = false;
          return;
        }
      }

      listener.onComplete(task);
    }
  }

  public final void enqueue(CompletionListener<TResult> listener) {
    synchronized(this.lock) {
      if (this.queue == null) {
        this.queue = new ArrayDeque<CompletionListener<TResult>>();
      }

      this.queue.add(listener);
    }
  }
}
