/*
 * Scanner, recognizer, parser and cache arrive through the constructor, and the body uses none.
 */
package beacon.tracking

class ScanConfigValidator(
    estimoteScanner: EstimoteScanner,
    recognizer: BeaconRecognizer,
    parser: PacketParser<Any>,
    rssiSmootherCache: SmoothingCache<in String, Any>
) {
}
