package app.tasks;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;

/**
 * Owns a TaskImpl and cancels it when the given token is canceled.
 */
final class TaskOwner<TResult> {
  final TaskImpl<TResult> impl = new TaskImpl<TResult>();

  TaskOwner(CancellationToken token) {
    token.onCanceledRequested(new CancelForwarder(this));
  }

  public Task<TResult> getTask() {
    return this.impl;
  }
}
