/*
 * Bridges CallStream's listener interface to a WatchStream.WatchChangeHandler by handing each
 * WatchChange, unchanged, to the stored handler.
 */
package app.watch;

import app.core.WatchChange;

final class WatchChangeForwarder implements CallStream.CallListener {
  private final WatchStream.WatchChangeHandler target;

  private WatchChangeForwarder(WatchStream.WatchChangeHandler target) {
    this.target = target;
  }

  public static CallStream.CallListener create(WatchStream.WatchChangeHandler target) {
    return new WatchChangeForwarder(target);
  }

  @Override
  public void onChange(WatchChange change) {
    // No filtering or copying happens here, so the handler sees exactly what the stream delivered.
    target.onWatchChange(change);
  }
}
