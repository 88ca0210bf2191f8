package app.tasks;

final class CancelForwarder implements CancelHandler {
  private final TaskOwner task;

  CancelForwarder(TaskOwner task) {
    this.task = task;
  }

  @Override
  public final void onCanceled() {
    task.impl.setCanceled();
  }
}
