/*
 * Supplies ScanAntennaConfig by resolving three providers on each get and passing their values to
 * CoreModule.provideScanAntennaConfig. Its BeaconScanner and AntennaBiasCorrection inputs have the
 * types that BeaconScannerFactory and AntennaBiasCorrectionFactory produce.
 */
package app.di;

import app.cache.CacheFactory;
import calibration.AntennaBiasCorrection;
import beacon.tracking.BeaconScanner;
import beacon.tracking.ScanAntennaConfig;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * ScanAntennaConfig factory: CoreModule's binding.
 */
public final class ScanAntennaConfigFactory implements Factory<ScanAntennaConfig> {
    private final CoreModule module;
    /**
     * Field names aside, the three providers are typed BeaconScanner, CacheFactory and
     * AntennaBiasCorrection, and get passes them in that order.
     */
    private final Provider<BeaconScanner> scanConfig;
    private final Provider<CacheFactory> appContext;
    private final Provider<AntennaBiasCorrection> clock;

    public ScanAntennaConfigFactory(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext, Provider<AntennaBiasCorrection> clock) {
        this.module = module;
        this.scanConfig = scanConfig;
        this.appContext = appContext;
        this.clock = clock;
    }

    public static Factory<ScanAntennaConfig> create(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext, Provider<AntennaBiasCorrection> clock) {
        return new ScanAntennaConfigFactory(module, scanConfig, appContext, clock);
    }

    @Override
    public ScanAntennaConfig get() {
        // Each call asks every provider again, so the module receives whatever those providers
        // return at that moment.
        ScanAntennaConfig value = module.provideScanAntennaConfig(scanConfig.get(), appContext.get(), clock.get());
        // A null result throws a NullPointerException with this message.
        Preconditions.checkNotNull(value, "Cannot return null from a non-@Nullable @Provides method");
        return value;
    }
}
