/*
 * Bridges a cancellation token to a task: when the token fires, onCanceled marks the owner's impl
 * as canceled.
 */
package app.tasks;

import com.google.android.gms.tasks.OnTokenCanceledListener;

final class CancelForwarder implements OnTokenCanceledListener {
  private final TaskOwner task;

  CancelForwarder(TaskOwner task) {
    this.task = task;
  }

  @Override
  public final void onCanceled() {
    task.impl.setCanceled();
  }
}
