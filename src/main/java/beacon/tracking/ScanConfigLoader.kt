/*
 * Constructor-only class whose four parameters lack val or var, so they are not fields.
 */
package beacon.tracking

class ScanConfigLoader(
    estimoteScanner: EstimoteScanner,
    recognizer: BeaconRecognizer,
    parser: PacketParser<Any>,
    rssiSmootherCache: SmoothingCache<in String, Any>
) {
}
