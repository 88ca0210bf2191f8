/*
 * Supplies ScanAntennaResolver by resolving a BeaconScanner, a CacheFactory and an
 * AntennaBiasCorrection on each get and handing them to CoreModule.provideScanAntennaResolver. Its
 * inputs match those of ScanAntennaConfigFactory.
 */
package app.di;

import app.cache.CacheFactory;
import calibration.AntennaBiasCorrection;
import beacon.tracking.BeaconScanner;
import beacon.tracking.ScanAntennaResolver;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * ScanAntennaResolver factory: CoreModule's binding.
 */
public final class ScanAntennaResolverFactory implements Factory<ScanAntennaResolver> {
    private final CoreModule module;
    /**
     * Field names aside, these providers are typed BeaconScanner, CacheFactory and
     * AntennaBiasCorrection, in that argument order.
     */
    private final Provider<BeaconScanner> scanConfig;
    private final Provider<CacheFactory> appContext;
    private final Provider<AntennaBiasCorrection> clock;

    public ScanAntennaResolverFactory(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext, Provider<AntennaBiasCorrection> clock) {
        this.module = module;
        this.scanConfig = scanConfig;
        this.appContext = appContext;
        this.clock = clock;
    }

    public static Factory<ScanAntennaResolver> create(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext, Provider<AntennaBiasCorrection> clock) {
        return new ScanAntennaResolverFactory(module, scanConfig, appContext, clock);
    }

    @Override
    public ScanAntennaResolver get() {
        // All three providers are asked again on every call; nothing is kept between calls.
        ScanAntennaResolver value = module.provideScanAntennaResolver(scanConfig.get(), appContext.get(), clock.get());
        // A null from the module fails here with a NullPointerException.
        Preconditions.checkNotNull(value, "Cannot return null from a non-@Nullable @Provides method");
        return value;
    }
}
