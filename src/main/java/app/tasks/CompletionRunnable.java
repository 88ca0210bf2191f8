package app.tasks;

import com.google.android.gms.tasks.Task;

/**
 * Hands a failed task's exception to the runner's failure listener, unless the runner was cleared.
 */
final class CompletionRunnable<TResult> implements Runnable {
  private final CanceledTaskRunner<TResult> runner;
  private final Task<TResult> task;

  CompletionRunnable(CanceledTaskRunner<TResult> runner, Task<TResult> task) {
    this.runner = runner;
    this.task = task;
  }

  @Override
  public final void run() {
    synchronized (this.runner.lock) {
      if (this.runner.listener != null) {
        this.runner.listener.onFailure(this.task.getException());
      }
    }
  }
}
