/*
 * Receives the scanner, recognizer, parser and cache at construction but defines no properties
 * from them.
 */
package beacon.tracking

class ScanConfigCollector(
    estimoteScanner: EstimoteScanner,
    recognizer: BeaconRecognizer,
    parser: PacketParser<Any>,
    rssiSmootherCache: SmoothingCache<in String, Any>
) {
}
