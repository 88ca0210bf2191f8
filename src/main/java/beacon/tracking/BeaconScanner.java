package beacon.tracking;

/** What app.scanner.ScannerStarter starts: a running LeScanner, or a ScanFailure. */
public interface BeaconScanner {
}
