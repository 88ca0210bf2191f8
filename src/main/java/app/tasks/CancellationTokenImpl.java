package app.tasks;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnTokenCanceledListener;

/**
 * The token handed out by CancellationTokenSource: canceling completes an inner task, whose
 * success listeners are the token's cancel listeners.
 */
final class CancellationTokenImpl extends CancellationToken {
  private final TaskImpl<Void> task = new TaskImpl<Void>();

  @Override
  public boolean isCancellationRequested() {
    return this.task.isComplete();
  }

  @Override
  public CancellationToken onCanceledRequested(final OnTokenCanceledListener listener) {
    this.task.addOnSuccessListener(Executors2.DIRECT, new OnSuccessListener<Void>() {
      @Override
      public void onSuccess(Void ignored) {
        listener.onCanceled();
      }
    });
    return this;
  }

  public void cancel() {
    this.task.setResult(null);
  }
}
