package app.watch;

final class NotifyTask implements Runnable {
  private final WatchStream stream;

  private NotifyTask(WatchStream stream) {
    this.stream = stream;
  }

  public static Runnable create(WatchStream stream) {
    return new NotifyTask(stream);
  }

  @Override
  public void run() {
    // Calls WatchStream's deliverPending on the stored stream when run.
    WatchStream.deliverPending(stream);
  }
}
