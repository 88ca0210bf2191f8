/*
 * Four constructor parameters, none declared as properties, so no instance state is kept.
 */
package beacon.tracking

class ScanConfigNormalizer(
    estimoteScanner: EstimoteScanner,
    recognizer: BeaconRecognizer,
    parser: PacketParser<Any>,
    rssiSmootherCache: SmoothingCache<in String, Any>
) {
}
