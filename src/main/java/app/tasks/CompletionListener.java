/*
 * Callback for a finished task, plus clear, which implementations use to drop their stored
 * listener.
 */
package app.tasks;

import com.google.android.gms.tasks.Task;

interface CompletionListener<TResult> {

  public abstract void onComplete(Task<TResult> task);

  public abstract void clear();

}
