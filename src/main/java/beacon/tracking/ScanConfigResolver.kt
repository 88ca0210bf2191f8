/*
 * Receives four dependencies as plain parameters, which are visible only inside the constructor.
 */
package beacon.tracking

class ScanConfigResolver(
    estimoteScanner: EstimoteScanner,
    recognizer: BeaconRecognizer,
    parser: PacketParser<Any>,
    rssiSmootherCache: SmoothingCache<in String, Any>
) {
}
