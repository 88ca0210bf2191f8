/*
 * Runs a success continuation on the source task's result and feeds the outcome into the owning
 * ContinuationCompletion. getResult throws for an unsuccessful task, so a failure becomes
 * onFailure and a cancellation becomes onCanceled. An exception thrown by the continuation itself
 * also becomes onFailure. Otherwise the task the continuation returns reports back to the same
 * object through its listeners.
 */
package app.tasks;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;

final class ContinuationRunnable<TResult, TContinuationResult> implements Runnable {
  private final ContinuationCompletion<TResult, TContinuationResult> continuation;
  private final Task<TResult> task;

  ContinuationRunnable(ContinuationCompletion<TResult, TContinuationResult> continuation, Task<TResult> task) {
    this.continuation = continuation;
    this.task = task;
  }

  @Override
  public final void run() {
    Task nextTask;
    try {
      nextTask = this.continuation.continuation.then(this.task.getResult());
    } catch (RuntimeExecutionException e) {
      // Unwraps the cause so the result task fails with the original error, e.g. an IOException
      // rather than its wrapper; a cause that is not an Exception keeps the wrapper.
      if (e.getCause() instanceof Exception) {
        this.continuation.onFailure((Exception)e.getCause());
      } else {
        this.continuation.onFailure(e);
      }

      return;
    } catch (CancellationException e) {
      this.continuation.onCanceled();
      return;
    } catch (Exception e) {
      this.continuation.onFailure(e);
      return;
    }

    // A null task from the continuation is reported as a failure, so the result task does not stay
    // pending.
    if (nextTask == null) {
      this.continuation.onFailure(new NullPointerException("Continuation returned null"));
    } else {
      // All three outcomes are registered so resultTask completes however the returned task ends.
      nextTask.addOnSuccessListener(Executors2.DIRECT, this.continuation);
      nextTask.addOnFailureListener(Executors2.DIRECT, this.continuation);
      nextTask.addOnCanceledListener(Executors2.DIRECT, this.continuation);
    }
  }
}
