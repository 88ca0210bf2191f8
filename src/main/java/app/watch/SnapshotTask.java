package app.watch;

final class SnapshotTask implements Runnable {
  private final ListenStream owner;

  private SnapshotTask(ListenStream owner) {
    this.owner = owner;
  }

  public static Runnable create(ListenStream owner) {
    return new SnapshotTask(owner);
  }

  @Override
  public void run() {
    // Calls ListenStream's raiseSnapshot on the stored owner when run.
    ListenStream.raiseSnapshot(owner);
  }
}
