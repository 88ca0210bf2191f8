/*
 * Contract for delivering one of two reachability states to a registered callback.
 */
package app.watch;

import app.util.Callback;

public interface ReachabilityWatcher {
    public enum Reachability { UNREACHABLE, REACHABLE }

    void watch(Callback<Reachability> callback);
}
