package beacon.analytics;

import android.content.Context;

/**
 * Provides the shared instance of {@link BeaconListener} implemented by {@link BeaconAnalytics}
 */
public class BeaconAnalyticsProvider {
  /**
   * Every call returns the same shared instance, created on first use with the application
   * context.
   */
  public BeaconListener get(Context context) {
    return BeaconAnalytics.getInstance(context);
  }
}
