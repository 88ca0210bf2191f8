/*
 * Stand-in for a Firestore internal type that app/watch is written against (Firestore is not
 * served and its watch engine is not rebuilt here): only the members app/watch calls.
 */
package app.watch;

import app.core.WatchChange;
import app.util.TaskQueue;

import java.util.ArrayList;
import java.util.List;

/** The watch stream: holds changes while the backend is unreachable and hands them to its
 *  handler once it is reachable and notified. */
public class WatchStream {

    /** Hears each change of the stream. */
    public interface WatchChangeHandler {
        void onWatchChange(WatchChange change);
    }

    private final WatchChangeHandler handler;
    private final List<WatchChange> pending = new ArrayList<>();
    private ReachabilityWatcher.Reachability reachability = ReachabilityWatcher.Reachability.UNREACHABLE;

    public WatchStream(WatchChangeHandler handler) {
        this.handler = handler;
    }

    public void add(WatchChange change) {
        pending.add(change);
    }

    /** A reachability result: the stream notifies its handler through the queue once reachable
     *  (DispatchCallback calls it). */
    static void onReachability(WatchStream stream, TaskQueue queue, ReachabilityWatcher.Reachability reachability) {
        stream.reachability = reachability;
        if (reachability == ReachabilityWatcher.Reachability.REACHABLE) queue.enqueue(NotifyTask.create(stream));
    }

    /** Hands the pending changes to the handler while reachable (called by NotifyTask). */
    static void deliverPending(WatchStream stream) {
        if (stream.reachability != ReachabilityWatcher.Reachability.REACHABLE) return;
        for (WatchChange change : stream.pending) stream.handler.onWatchChange(change);
        stream.pending.clear();
    }
}
