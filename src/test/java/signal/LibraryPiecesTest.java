/*
 * Unit checks of beacon-signal code without a device. Two tests feed the Kalman filter from
 * FilterFactory alternating RSSI readings and compare its smoothed output. The third checks that
 * the Eddystone parser's prefix and URL bytes together give the expected URL.
 */
package signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beacon.parser.EddystoneParser;

import org.junit.Test;

/** The Kalman filter smooths a noisy RSSI series (the beacon scanner's per-device
 *  calibration); an Eddystone URL frame's bytes decode to their URL. */
public class LibraryPiecesTest {

    @Test
    public void kalmanFilterSmoothsANoisyRssiSeries() {
        Filter kalman = new FilterFactory().createFilter(FilterType.FAST_PREDICTIVE_VARIANCE, 5000);
        // Starts low above and high below every expected output, so the first judged sample sets
        // both bounds.
        int low = 0, high = -200;
        for (int i = 0; i < 40; i++) {
            // Readings alternate -60 and -80 at 100 ms steps; only the last 20 of 40 outputs are
            // judged, after the filter has settled.
            int out = kalman.filter(i % 2 == 0 ? -60 : -80, i * 100L);
            if (i >= 20) {
                low = Math.min(low, out);
                high = Math.max(high, out);
            }
        }
        // Smoothed values must stay within 5 of the series mean of -70, e.g. -72..-68 passes.
        assertTrue(low + ".." + high, low >= -75 && high <= -65);
        // The BASIC filter must pass a single reading of -70 through unchanged.
        assertEquals(-70, new FilterFactory().createFilter(FilterType.BASIC, 5000).filter(-70, 0));
    }

    @Test
    public void aBeaconHeardAgainAfterAMinuteIsSmoothedLikeANewOne() {
        Filter fresh = new FilterFactory().createFilter(FilterType.FAST_PREDICTIVE_VARIANCE, 5000);
        Filter heardBefore = new FilterFactory().createFilter(FilterType.FAST_PREDICTIVE_VARIANCE, 5000);
        // A single reading at time 0; the test's readings then resume 60 s later.
        heardBefore.filter(-70, 0);
        for (int i = 0; i < 4; i++) {
            int rssi = i % 2 == 0 ? -60 : -80;
            // After the 60 s gap, every output must match a filter that never heard the beacon.
            assertEquals(fresh.filter(rssi, i * 100L), heardBefore.filter(rssi, 60000 + i * 100L));
        }
    }

    @Test
    public void eddystoneUrlBytesDecodeToTheUrl() {
        assertEquals("https://ab.com/", EddystoneParser.expandUrlPrefix((byte) 3)
                + EddystoneParser.decodeUrlBytes(new byte[] {'a', 'b', 0x00}, 0));
    }
}
