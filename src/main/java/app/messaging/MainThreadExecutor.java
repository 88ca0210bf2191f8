package app.messaging;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Simple implementation of {@link Executor} which <em>executes</em>
 * commands on the main application thread
 */
public final class MainThreadExecutor implements Executor {
  private final Handler handler = new Handler(Looper.getMainLooper());

  @Override
  public void execute(Runnable command) {
    // Always posts, even from the main thread, so the command runs later, never inline.
    handler.post(command);
  }
}
