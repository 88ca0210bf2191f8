package app.watch;

final class CancelTask implements Runnable {
  private final CallStream callStream;

  private CancelTask(CallStream callStream) {
    this.callStream = callStream;
  }

  public static Runnable create(CallStream callStream) {
    return new CancelTask(callStream);
  }

  @Override
  public void run() {
    // Calls CallStream's cancel on the stored stream when run.
    CallStream.cancel(callStream);
  }
}
