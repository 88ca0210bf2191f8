package beacon.tracking;

/** The packet recognizer each ScanConfig/ScanAntenna stage is given. */
public interface BeaconRecognizer {
}
