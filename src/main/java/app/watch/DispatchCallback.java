/*
 * Adapts a Callback into a static WatchStream.onReachability call. It casts the untyped result to
 * Reachability and passes along the stored stream and TaskQueue.
 */
package app.watch;

import app.util.Callback;
import app.util.TaskQueue;

final class DispatchCallback implements Callback {
  private final WatchStream watchStream;
  private final TaskQueue task;

  private DispatchCallback(WatchStream watchStream, TaskQueue task) {
    this.watchStream = watchStream;
    this.task = task;
  }

  public static Callback create(WatchStream watchStream, TaskQueue task) {
    return new DispatchCallback(watchStream, task);
  }

  @Override
  public void onResult(Object result) {
    // A result of any other type throws ClassCastException here.
    WatchStream.onReachability(watchStream, task, (ReachabilityWatcher.Reachability) result);
  }
}
