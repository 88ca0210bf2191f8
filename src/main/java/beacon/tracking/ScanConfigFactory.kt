/*
 * Accepts PacketParser<Any> only, while the cache parameter may use a wider key type.
 */
package beacon.tracking

class ScanConfigFactory(
    estimoteScanner: EstimoteScanner,
    recognizer: BeaconRecognizer,
    parser: PacketParser<Any>,
    rssiSmootherCache: SmoothingCache<in String, Any>
) {
}
