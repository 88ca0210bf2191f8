/*
 * Supplies a ScanAntennaValidator from CoreModule, built from a BeaconScanner, a CacheFactory and
 * an AntennaBiasCorrection taken from three providers. Unlike most sibling CoreModule factories,
 * it also takes the AntennaBiasCorrection held in the clock field. Nothing is resolved until get()
 * runs, and a null result throws a NullPointerException.
 */
package app.di;

import app.cache.CacheFactory;
import calibration.AntennaBiasCorrection;
import beacon.tracking.BeaconScanner;
import beacon.tracking.ScanAntennaValidator;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ScanEngineFactory implements Factory<ScanAntennaValidator> {
    private final CoreModule module;

    private final Provider<BeaconScanner> scanConfig;

    private final Provider<CacheFactory> appContext;

    private final Provider<AntennaBiasCorrection> clock;

    public ScanEngineFactory(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext,
                             Provider<AntennaBiasCorrection> clock) {
        this.module = module;
        this.scanConfig = scanConfig;
        this.appContext = appContext;
        this.clock = clock;
    }

    public static Factory<ScanAntennaValidator> create(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext,
                                                      Provider<AntennaBiasCorrection> clock) {
        return new ScanEngineFactory(module, scanConfig, appContext, clock);
    }

    @Override
    public ScanAntennaValidator get() {
        // Inputs are requested in the order scanConfig, appContext, clock, and a failure in one
        // stops the later requests. The result becomes the pipeline's first input.
        ScanAntennaValidator scanAntennaValidator = module.provideScanAntennaValidator(scanConfig.get(), appContext.get(), clock.get());
        Preconditions.checkNotNull(scanAntennaValidator, "Cannot return null from a non-@Nullable @Provides method");
        return scanAntennaValidator;
    }
}
