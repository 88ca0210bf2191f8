/*
 * Stand-in for a Firestore internal type that app/watch is written against (Firestore is not
 * served and its watch engine is not rebuilt here): only the members app/watch calls.
 */
package app.watch;

/** A listen stream: counts the snapshots it was asked to raise (SnapshotTask). */
public class ListenStream {

    private int snapshots;

    public int snapshots() {
        return snapshots;
    }

    /** Raises a snapshot (SnapshotTask calls it). */
    static void raiseSnapshot(ListenStream stream) {
        stream.snapshots++;
    }
}
