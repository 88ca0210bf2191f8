/*
 * Constructor accepts any smoothing cache whose key type is String or a supertype, such as
 * CharSequence.
 */
package beacon.tracking

import calibration.AntennaBiasCorrection

class ScanAntennaResolver(
    estimoteScanner: EstimoteScanner,
    recognizer: BeaconRecognizer,
    parser: PacketParser<Any>,
    rssiSmootherCache: SmoothingCache<in String, Any>,
    antennaBiasCorrection: AntennaBiasCorrection
) {
}
