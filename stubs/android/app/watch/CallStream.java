/*
 * Stand-in for a Firestore internal type that app/watch is written against (Firestore is not
 * served and its watch engine is not rebuilt here): only the members app/watch calls.
 */
package app.watch;

import app.core.WatchChange;

/** One server call's stream of watch changes; cancelling it stops delivery to its listener. */
public class CallStream {

    /** Hears each change the stream delivers. */
    public interface CallListener {
        void onChange(WatchChange change);
    }

    private CallListener listener;

    public CallStream(CallListener listener) {
        this.listener = listener;
    }

    /** Hands a change to the listener, unless the stream was cancelled. */
    public void deliver(WatchChange change) {
        if (listener != null) listener.onChange(change);
    }

    /** Cancels the stream (CancelTask calls it). */
    static void cancel(CallStream stream) {
        stream.listener = null;
    }
}
