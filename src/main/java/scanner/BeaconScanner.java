/*
 * Declares the scanner operations that a scan scheduler drives.
 */
package scanner;

import request.ScanRequest;

public interface BeaconScanner {

  void flushPendingResults();
  boolean startScan(ScanRequest scanRequest);
  void stop();
  boolean isBatchScanning();
  void destroy();
}
