/*
 * Smooths RSSI samples with a two-state predictive filter that tracks a level and its rate of
 * change per second. Each call projects both forward by the time since the last sample, then
 * blends that prediction with the reading, weighted by the stored uncertainty terms. A gap longer
 * than the timeout restarts the state, and readings above 20 bypass it. Because state carries
 * across calls, each instance tracks one signal.
 */
package signal;

class KalmanFilter implements Filter {
    /**
     * Level estimate in dBm, read back as the prior level on the next call.
     */
    private double bufA;
    /**
     * Rate of change of the level, in dBm per second.
     */
    private double bufB;
    private double bufC;
    /**
     * Level uncertainty; its start value of 1e8 makes the first reading outweigh the prior of
     * -128.
     */
    private double bufD;
    private double bufF;
    private double bufG;
    /**
     * Null until the first sample, which is why that sample runs with a zero time step.
     */
    private Long lastSeenMillis;
    private double outputDbm;
    /**
     * The constructor replaces this, e.g. 3000 ms becomes 3.0 s.
     */
    private double resetTimeoutSeconds = 5.0d;

    KalmanFilter(long timeoutMillis) {
        this.resetTimeoutSeconds = ((double) timeoutMillis) / 1000.0d;
        reset();
    }

    /**
     * lastSeenMillis is not cleared here; filter overwrites it right after.
     */
    private void reset() {
        this.bufA = -128.0d;
        this.bufB = 0.0d;
        this.outputDbm = -128.0d;
        this.bufD = 100000000.0d;
        this.bufG = 100000000.0d;
        this.bufC = 0.0d;
        this.bufF = 0.0d;
    }

    @Override
    public int filter(int rssiDbm, long nowMillis) {
        // Readings above 20 come back unchanged and touch no state, not even the last-seen time.
        if (rssiDbm > 20) {
            return rssiDbm;
        }
        double rssi = (double) rssiDbm;
        double timeDeltaSeconds = 0.0d;
        if (rssi > 20.0d) {
            return rssiDbm;
        }
        if (this.lastSeenMillis != null) {
            // Milliseconds to seconds, e.g. readings 1500 ms apart give 1.5.
            timeDeltaSeconds = ((double) (nowMillis - this.lastSeenMillis.longValue())) / 1000.0d;
            // The gap is dropped after a reset, so the restarted update treats this as the first sample.
            if (timeDeltaSeconds > this.resetTimeoutSeconds) {
                reset();
                timeDeltaSeconds = 0.0d;
                this.lastSeenMillis = Long.valueOf(nowMillis);
            }
        }
        this.lastSeenMillis = Long.valueOf(nowMillis);
        // Every stored term is copied out before any field is rewritten, since each update below
        // needs the old values.
        double prevRssi = this.bufA;
        double prevVelocity = this.bufB;
        double prevVariance = this.bufD;
        double processNoise = this.bufF;
        double processNoiseVelocityFactor = this.bufC;
        double prevVarianceFactor = this.bufG;
        // Predict the level and its rate forward by the elapsed time, then correct with the new sample.
        double scaledVarianceFactor = timeDeltaSeconds * prevVarianceFactor;
        double cumulativeNoise = scaledVarianceFactor + processNoiseVelocityFactor;
        // Predicted level minus reading, e.g. prior -60, rate 0, reading -70 gives 10.
        double rssiResidual = -rssi + timeDeltaSeconds * prevVelocity + prevRssi;
        double innovationVariance = ((cumulativeNoise + processNoise) * timeDeltaSeconds + prevVariance + 81.0d) * 0.5d + 2.0d * timeDeltaSeconds;

        this.bufB = prevVelocity - cumulativeNoise * 0.5d * rssiResidual / innovationVariance;
        // On a first reading of -70 after reset the weight is about 40.5 / 5e7, so the estimate is
        // about -70.00005. On a second reading at the same time the variance is about 81, the
        // weight about one half, and the result lies midway between prediction and reading.
        double estimate = rssi + rssiResidual * 40.5d / innovationVariance;
        this.bufA = estimate;
        this.bufG = prevVarianceFactor + timeDeltaSeconds * 0.04d / 0.5d - (scaledVarianceFactor + processNoise) * cumulativeNoise * 0.5d / innovationVariance;
        this.bufF = this.bufC = cumulativeNoise * 81.0d * 0.5d / innovationVariance;
        this.bufD = 81.0d - 3280.5d / innovationVariance;
        this.outputDbm = estimate;
        // Floor rounds toward negative infinity, so -70.00005 becomes -71, not -70.
        return (int) Math.floor(estimate);
    }
}
