/*
 * Completion listener that, for a successful task, posts a SuccessRunnable to the executor; failed
 * and canceled tasks are ignored. The lock and the listener field are package-visible because
 * SuccessRunnable reads them. clear nulls the listener, which skips both pending and later
 * deliveries.
 */
package app.tasks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class SuccessTaskRunner<TResult> implements CompletionListener<TResult> {
  private final Executor executor;
  final Object lock = new Object();
  OnSuccessListener<? super TResult> successListener;

  public SuccessTaskRunner(Executor executor, OnSuccessListener<? super TResult> successListener) {
    this.executor = executor;
    this.successListener = successListener;
  }

  @Override
  public final void onComplete(Task<TResult> task) {
    if (task.isSuccessful()) {
      synchronized (this.lock) {
        // Avoids scheduling work after clear; the runnable checks again, since clear may come
        // before it runs.
        if (this.successListener == null) {
          return;
        }
      }

      this.executor.execute(new SuccessRunnable<TResult>(this, task));
    }

  }

  @Override
  public final void clear() {
    synchronized (this.lock) {
      this.successListener = null;
    }
  }
}
