/*
 * The package's own cancellation callback, extending the GMS listener so that its instances can be
 * registered on GMS tasks.
 */
package app.tasks;

public interface OnCanceledListener extends com.google.android.gms.tasks.OnCanceledListener {
  void onCanceled();
}
