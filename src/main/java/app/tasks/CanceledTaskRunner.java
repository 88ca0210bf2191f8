/*
 * Completion listener that acts only when a task ends in failure, meaning neither successful nor
 * canceled, by posting a runnable to the executor. clear nulls the failure listener under the
 * lock, so completions after that post nothing.
 */
package app.tasks;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class CanceledTaskRunner<TResult> implements CompletionListener<TResult> {
  private final Executor executor;
  final Object lock = new Object();
  OnFailureListener listener;

  public CanceledTaskRunner(Executor executor, OnFailureListener listener) {
    this.executor = executor;
    this.listener = listener;
  }

  @Override
  public final void onComplete(Task<TResult> task) {
    // Successful and canceled tasks fall through without any work.
    if (!task.isSuccessful() && !task.isCanceled()) {
      synchronized (this.lock) {
        // Checked under the lock so that a clear made earlier wins; the executor call itself
        // happens outside the lock.
        if (this.listener == null) {
          return;
        }
      }

      this.executor.execute(new CompletionRunnable<TResult>(this, task));
    }

  }

  @Override
  public final void clear() {
    synchronized (this.lock) {
      this.listener = null;
    }
  }
}
