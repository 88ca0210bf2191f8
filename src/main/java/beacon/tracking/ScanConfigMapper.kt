/*
 * A SmoothingCache<Any, Any> fits the cache parameter, because its keys are declared
 * contravariant.
 */
package beacon.tracking

class ScanConfigMapper(
    estimoteScanner: EstimoteScanner,
    recognizer: BeaconRecognizer,
    parser: PacketParser<Any>,
    rssiSmootherCache: SmoothingCache<in String, Any>
) {
}
