/*
 * Links a source task to a success continuation. onComplete posts a ContinuationRunnable to the
 * executor for any outcome of the source task. That runnable calls the continuation and registers
 * this object on the task it returns. The returned task's success, failure or cancellation is then
 * copied into resultTask through onSuccess, onFailure and onCanceled. clear is not supported and
 * throws UnsupportedOperationException.
 */
package app.tasks;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class ContinuationCompletion<TResult, TContinuationResult> implements OnCanceledListener, OnFailureListener, OnSuccessListener<TContinuationResult>, CompletionListener<TResult> {
  private final Executor executor;
  final SuccessContinuation<TResult, TContinuationResult> continuation;
  private final TaskImpl<TContinuationResult> resultTask;

  public ContinuationCompletion(Executor executor, SuccessContinuation<TResult, TContinuationResult> continuation, TaskImpl<TContinuationResult> resultTask) {
    this.executor = executor;
    this.continuation = continuation;
    this.resultTask = resultTask;
  }

  @Override
  public final void onComplete(Task<TResult> task) {
    // Posted for every outcome; the runnable separates failure and cancellation by what getResult
    // throws.
    this.executor.execute(new ContinuationRunnable<TResult, TContinuationResult>(this, task));
  }

  @Override
  public final void onCanceled() {
    this.resultTask.setCanceled();
  }

  @Override
  public final void onFailure(Exception exception) {
    this.resultTask.setException(exception);
  }

  @Override
  public final void onSuccess(TContinuationResult result) {
    this.resultTask.setResult(result);
  }

  @Override
  public final void clear() {
    throw new UnsupportedOperationException();
  }
}
