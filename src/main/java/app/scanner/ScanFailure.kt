/*
 * Beacon scanner that stands for a failed start and carries a text rationale.
 */
package app.scanner

import beacon.tracking.BeaconScanner

class ScanFailure(rationale: String) : BeaconScanner
