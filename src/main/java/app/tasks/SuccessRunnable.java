/*
 * Delivers a successful task's result to the runner's success listener, rechecking it under the
 * runner's lock so a clear made after dispatch suppresses the call.
 */
package app.tasks;

import com.google.android.gms.tasks.Task;

final class SuccessRunnable<TResult> implements Runnable {
  private final SuccessTaskRunner<TResult> wrapper;
  private final Task<TResult> task;

  SuccessRunnable(SuccessTaskRunner<TResult> wrapper, Task<TResult> task) {
    this.wrapper = wrapper;
    this.task = task;
  }

  @Override
  public final void run() {
    synchronized (this.wrapper.lock) {
      if (this.wrapper.successListener != null) {
        // The listener runs while holding the lock, so a concurrent clear waits until it returns.
        this.wrapper.successListener.onSuccess(this.task.getResult());
      }

    }
  }
}
