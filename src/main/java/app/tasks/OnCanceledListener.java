package app.tasks;

public interface OnCanceledListener{
  /**
   * Called when the observed task ends canceled instead of succeeding or failing.
   */
  void onCanceled();
}
