/*
 * Takes scanner, recognizer, parser, smoothing cache and bias correction as plain constructor
 * parameters, not stored properties.
 */
package beacon.tracking

import calibration.AntennaBiasCorrection

class ScanAntennaConfig(
    estimoteScanner: EstimoteScanner,
    recognizer: BeaconRecognizer,
    parser: PacketParser<Any>,
    rssiSmootherCache: SmoothingCache<in String, Any>,
    antennaBiasCorrection: AntennaBiasCorrection
) {
}
