/*
 * Declares the per-result check that filter chain dispatch calls.
 */
package beacon.parser;

public interface PacketFilter {

    boolean matches(ScanResult2 scanResult2);
}
