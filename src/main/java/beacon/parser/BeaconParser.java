/*
 * Base for scan-record parsers. The matches method runs the subclass's parse and hands any
 * non-null result, along with the scan's timestampOffset, to the callback. Any exception thrown
 * while parsing is logged and counted as no match.
 */
package beacon.parser;

import cache.CacheConfig;
import util.Logger;

public abstract class BeaconParser<T> implements PacketFilter {


    public interface ParseCallback<T> {
        void accept(T result, long timestamp);
    }

    public CacheConfig scanSettings;

    public ParseCallback<T> callback;

    public BeaconParser(CacheConfig scanSettings, ParseCallback<T> callback) {
        this.scanSettings = scanSettings;
        this.callback = callback;
    }

    @Override
    public boolean matches(ScanResult2 scanResult) {
        try {
            T result = parse(scanResult);
            if (result != null && callback != null) {
                // Returns true only when there is both a result and a callback, so a null callback
                // yields false even for a record that parses.
                callback.accept(result, scanResult.timestampOffset);
                return true;
            }
        } catch (Exception e) {
            Logger.log("Unable to parse scan record: " + e.getMessage());
        }
        return false;
    }

    protected abstract T parse(ScanResult2 scanResult);
}
