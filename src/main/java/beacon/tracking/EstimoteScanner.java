package beacon.tracking;

/** The scan source each ScanConfig/ScanAntenna stage is given. */
public interface EstimoteScanner {
}
