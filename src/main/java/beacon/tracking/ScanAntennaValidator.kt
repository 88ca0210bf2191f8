/*
 * The parser must be exactly PacketParser<Any>, because its type parameter is invariant.
 */
package beacon.tracking

import calibration.AntennaBiasCorrection

class ScanAntennaValidator(
    estimoteScanner: EstimoteScanner,
    recognizer: BeaconRecognizer,
    parser: PacketParser<Any>,
    rssiSmootherCache: SmoothingCache<in String, Any>,
    antennaBiasCorrection: AntennaBiasCorrection
) {
}
