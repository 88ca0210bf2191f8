/*
 * Holds the results of one batch for a snapshot version: changes per target id, the ids of targets
 * whose results mismatched, updated documents by key, and the keys of resolved limbo documents.
 * The fields are final, but the collections are stored and returned exactly as given. Callers
 * therefore share them and can change them.
 */
package app.watch;

import java.util.Map;
import java.util.Set;

import app.model.Document;
import app.model.DocumentKey;
import app.model.SnapshotVersion;

public final class RemoteEvent {
    private final SnapshotVersion snapshotVersion;
    private final Map<Integer, TargetChange> targetChanges;
    private final Set<Integer> targetMismatches;
    private final Map<DocumentKey, Document> documentUpdates;

    /**
     * Keys of limbo documents that this event resolved, kept apart from documentUpdates.
     */
    private final Set<DocumentKey> resolvedLimboDocuments;

    public RemoteEvent(
            SnapshotVersion snapshotVersion,
            Map<Integer, TargetChange> targetChanges, Set<Integer> targetMismatches,
            Map<DocumentKey, Document> documentUpdates,
            Set<DocumentKey> resolvedLimboDocuments) {
        this.snapshotVersion = snapshotVersion;
        this.targetChanges = targetChanges;
        this.targetMismatches = targetMismatches;
        this.documentUpdates = documentUpdates;
        this.resolvedLimboDocuments = resolvedLimboDocuments;
    }

    public Map<DocumentKey, Document> getDocumentUpdates() {
        return this.documentUpdates;
    }
    public Set<DocumentKey> getResolvedLimboDocuments() {
        return this.resolvedLimboDocuments;
    }
    public SnapshotVersion getSnapshotVersion() {
        return this.snapshotVersion;
    }
    public Map<Integer, TargetChange> getTargetChanges() {
        return this.targetChanges;
    }
    public Set<Integer> getTargetMismatches() {
        return this.targetMismatches;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order; each collection uses its own toString.
        return "RemoteEvent{" + "snapshotVersion=" + this.snapshotVersion + ", targetChanges=" + this.targetChanges + ", targetMismatches=" + this.targetMismatches + ", documentUpdates=" + this.documentUpdates + ", resolvedLimboDocuments=" + this.resolvedLimboDocuments + '}';
    }
}
