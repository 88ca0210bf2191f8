/*
 * Owns the single token created in the constructor; getToken hands out that token and cancel
 * cancels it.
 */
package app.tasks;

import com.google.android.gms.tasks.CancellationToken;

public class CancellationTokenSource {
  private final CancellationTokenImpl token;

  public CancellationTokenSource() {
    this.token = new CancellationTokenImpl();
  }

  public void cancel() {
    this.token.cancel();
  }

  public CancellationToken getToken() {
    return this.token;
  }
}
