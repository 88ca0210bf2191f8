/*
 * Takes four dependencies as plain constructor parameters; the empty class body keeps none of
 * them.
 */
package beacon.tracking

class ScanConfigBinder(
    estimoteScanner: EstimoteScanner,
    recognizer: BeaconRecognizer,
    parser: PacketParser<Any>,
    rssiSmootherCache: SmoothingCache<in String, Any>
) {
}
