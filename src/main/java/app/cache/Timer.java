package app.cache;

/** A clock for the expiring cache; SystemTimer reads the wall clock. */
public interface Timer {
    long nowMillis();
}
