package app.cache;

/** When an ExpiringMap entry lapses; FixedExpirationPolicy is the one kind. */
public interface ExpirationPolicy {
}
