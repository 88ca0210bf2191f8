package clock;

/** Wall-clock time, replaceable in tests. */
public class TimeSource {
    public long now() {
        return System.currentTimeMillis();
    }
}
