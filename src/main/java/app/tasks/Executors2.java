package app.tasks;

import java.util.concurrent.Executor;

final class Executors2 {
  /** Runs each command at once on the calling thread. */
  static final Executor DIRECT = new Executor() {
    @Override
    public void execute(Runnable command) {
      command.run();
    }
  };

  private Executors2() {
  }
}
