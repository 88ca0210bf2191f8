/*
 * Supplies a ScanConfigMapper by passing the BeaconScanner and CacheFactory from its providers to
 * CoreModule.provideScanConfigMapper, and rejects a null result with a NullPointerException.
 */
package app.di;

import app.cache.CacheFactory;
import beacon.tracking.BeaconScanner;
import beacon.tracking.ScanConfigMapper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ScanFilterSetFactory implements Factory<ScanConfigMapper> {
    private final CoreModule module;

    private final Provider<BeaconScanner> scanConfig;

    private final Provider<CacheFactory> appContext;

    public ScanFilterSetFactory(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        this.module = module;
        this.scanConfig = scanConfig;
        this.appContext = appContext;
    }

    public static Factory<ScanConfigMapper> create(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        return new ScanFilterSetFactory(module, scanConfig, appContext);
    }

    @Override
    public ScanConfigMapper get() {
        // Both inputs are fetched on every call. The component passes the resulting mapper to
        // ResultPipelineFactory, where it arrives in the beaconRegistry field.
        ScanConfigMapper scanConfigMapper = module.provideScanConfigMapper(scanConfig.get(), appContext.get());
        Preconditions.checkNotNull(scanConfigMapper, "Cannot return null from a non-@Nullable @Provides method");
        return scanConfigMapper;
    }
}
