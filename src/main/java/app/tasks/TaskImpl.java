/*
 * Keeps one task's outcome under a single lock, and only the first of setResult, setException or
 * setCanceled takes effect. Each listener method and onSuccessTask enqueues a CompletionListener
 * and then drains the queue if the task has already finished, so listeners added late still run.
 * The set methods drain only after they release the lock. CancellationTokenImpl and TaskOwner use
 * this class as their inner task.
 */
package app.tasks;

import android.app.Activity;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * A Task completed from outside with setResult, setException or setCanceled (only the first one
 * counts). Listeners wait in a CompletionQueue and are drained once the task is complete.
 */
final class TaskImpl<TResult> extends Task<TResult> {
  private final Object lock = new Object();
  private final CompletionQueue<TResult> queue = new CompletionQueue<TResult>();
  /**
   * Set only once, by the first set method. canceled, result and exception are written in the same
   * locked block, so any reader that sees complete also sees the outcome.
   */
  private boolean complete;
  private boolean canceled;
  private TResult result;
  private Exception exception;

  @Override
  public final boolean isComplete() {
    synchronized (this.lock) {
      return this.complete;
    }
  }

  @Override
  public final boolean isCanceled() {
    synchronized (this.lock) {
      return this.canceled;
    }
  }

  @Override
  public final boolean isSuccessful() {
    synchronized (this.lock) {
      // Example: setResult(null) leaves complete true, canceled false and exception null, so the
      // task succeeds with a null result; setException makes this false.
      return this.complete && !this.canceled && this.exception == null;
    }
  }

  @Override
  public final TResult getResult() {
    synchronized (this.lock) {
      // Checks run in order: not finished, then canceled, then failed. A failure is wrapped in
      // RuntimeExecutionException here, while getException returns it unwrapped.
      if (!this.complete) {
        throw new IllegalStateException("Task is not yet complete");
      }
      if (this.canceled) {
        throw new CancellationException("Task is already canceled.");
      }
      if (this.exception != null) {
        throw new RuntimeExecutionException(this.exception);
      }
      return this.result;
    }
  }

  @Override
  public final <X extends Throwable> TResult getResult(Class<X> type) throws X {
    synchronized (this.lock) {
      // An exception of the requested type is thrown as itself before any other check. A null
      // exception never matches, so an unfinished task falls through to IllegalStateException in
      // getResult.
      if (type.isInstance(this.exception)) {
        throw type.cast(this.exception);
      }
    }
    return getResult();
  }

  @Override
  public final Exception getException() {
    synchronized (this.lock) {
      return this.exception;
    }
  }

  @Override
  public final Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
    // Listeners added without an executor run on TaskExecutors.MAIN_THREAD.
    return addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
  }

  @Override
  public final Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
    return addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
  }

  @Override
  public final Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
    this.queue.enqueue(new SuccessTaskRunner<TResult>(executor, listener));
    // The listener is enqueued before the completion check. If another thread completes the task
    // in between, either its drain or this one still reaches the listener.
    drainIfComplete();
    return this;
  }

  @Override
  public final Task<TResult> addOnFailureListener(OnFailureListener listener) {
    return addOnFailureListener(TaskExecutors.MAIN_THREAD, listener);
  }

  @Override
  public final Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
    return addOnFailureListener(TaskExecutors.MAIN_THREAD, listener);
  }

  @Override
  public final Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
    // Wrapped in a CanceledTaskRunner, whose CompletionRunnable hands getException to the listener
    // unless the runner's listener has been cleared.
    this.queue.enqueue(new CanceledTaskRunner<TResult>(executor, listener));
    drainIfComplete();
    return this;
  }

  @Override
  public final Task<TResult> addOnCanceledListener(final Executor executor, final OnCanceledListener listener) {
    // Acts only when the finished task reports canceled, and then posts the callback to the given
    // executor; its clear has no effect.
    this.queue.enqueue(new CompletionListener<TResult>() {
      @Override
      public void onComplete(Task<TResult> task) {
        if (task.isCanceled()) {
          executor.execute(new Runnable() {
            @Override
            public void run() {
              listener.onCanceled();
            }
          });
        }
      }

      @Override
      public void clear() {
      }
    });
    drainIfComplete();
    return this;
  }

  @Override
  public final <TContinuationResult> Task<TContinuationResult> onSuccessTask(Executor executor, SuccessContinuation<TResult, TContinuationResult> continuation) {
    // The caller gets this new task at once. The ContinuationCompletion completes it after this
    // task finishes.
    TaskImpl<TContinuationResult> resultTask = new TaskImpl<TContinuationResult>();
    this.queue.enqueue(new ContinuationCompletion<TResult, TContinuationResult>(executor, continuation, resultTask));
    drainIfComplete();
    return resultTask;
  }

  final boolean setResult(TResult result) {
    synchronized (this.lock) {
      // A second completion returns false and leaves the first outcome unchanged.
      if (this.complete) {
        return false;
      }
      this.complete = true;
      this.result = result;
    }
    // The queue is drained outside the lock, after the outcome has been recorded.
    this.queue.drain(this);
    return true;
  }

  final boolean setException(Exception exception) {
    synchronized (this.lock) {
      if (this.complete) {
        return false;
      }
      this.complete = true;
      this.exception = exception;
    }
    this.queue.drain(this);
    return true;
  }

  final boolean setCanceled() {
    synchronized (this.lock) {
      if (this.complete) {
        return false;
      }
      this.complete = true;
      this.canceled = true;
    }
    this.queue.drain(this);
    return true;
  }

  private void drainIfComplete() {
    synchronized (this.lock) {
      // Not finished yet, so queued listeners wait for the drain in whichever set method runs
      // first.
      if (!this.complete) {
        return;
      }
    }
    this.queue.drain(this);
  }
}
