package calibration;

/** The RSSI correction the ScanAntenna stages take last. */
public interface AntennaBiasCorrection {
}
