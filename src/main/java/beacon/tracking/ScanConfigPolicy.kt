/*
 * Takes the scanner, recognizer, parser and a key-contravariant smoothing cache; the body is
 * empty.
 */
package beacon.tracking

class ScanConfigPolicy(
    estimoteScanner: EstimoteScanner,
    recognizer: BeaconRecognizer,
    parser: PacketParser<Any>,
    rssiSmootherCache: SmoothingCache<in String, Any>
) {
}
