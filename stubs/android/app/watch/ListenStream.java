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

    /** Raises a snapshot (the compiler's accessor name that SnapshotTask calls). */
    static void access$5100(ListenStream stream) {
        stream.snapshots++;
    }
}
