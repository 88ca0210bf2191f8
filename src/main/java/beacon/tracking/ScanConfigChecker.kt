/*
 * The cache argument's key type may be String or any supertype, with values typed Any.
 */
package beacon.tracking

class ScanConfigChecker(
    estimoteScanner: EstimoteScanner,
    recognizer: BeaconRecognizer,
    parser: PacketParser<Any>,
    rssiSmootherCache: SmoothingCache<in String, Any>
) {
}
