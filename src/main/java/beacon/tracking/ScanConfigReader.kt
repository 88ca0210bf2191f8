/*
 * The cache's value type must be exactly Any, because only its key is contravariant.
 */
package beacon.tracking

class ScanConfigReader(
    estimoteScanner: EstimoteScanner,
    recognizer: BeaconRecognizer,
    parser: PacketParser<Any>,
    rssiSmootherCache: SmoothingCache<in String, Any>
) {
}
