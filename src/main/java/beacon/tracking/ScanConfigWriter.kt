/*
 * Plain constructor parameters mean that no dependency can be reached after the object is built.
 */
package beacon.tracking

class ScanConfigWriter(
    estimoteScanner: EstimoteScanner,
    recognizer: BeaconRecognizer,
    parser: PacketParser<Any>,
    rssiSmootherCache: SmoothingCache<in String, Any>
) {
}
