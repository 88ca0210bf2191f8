/*
 * Supplies a ScanConfigFactory by passing the BeaconScanner and CacheFactory from its providers to
 * CoreModule.provideScanConfigFactory, and throws a NullPointerException if the module returns
 * null.
 */
package app.di;

import app.cache.CacheFactory;
import beacon.tracking.BeaconScanner;
import beacon.tracking.ScanConfigFactory;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ScanSessionFactory implements Factory<ScanConfigFactory> {
    private final CoreModule module;

    private final Provider<BeaconScanner> scanConfig;

    private final Provider<CacheFactory> appContext;

    public ScanSessionFactory(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        this.module = module;
        this.scanConfig = scanConfig;
        this.appContext = appContext;
    }

    public static Factory<ScanConfigFactory> create(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        return new ScanSessionFactory(module, scanConfig, appContext);
    }

    @Override
    public ScanConfigFactory get() {
        // Both inputs are requested here, scanner first. The component passes this result to
        // ResultPipelineFactory as its last input, the scanSessionProvider field.
        ScanConfigFactory scanConfigFactory = module.provideScanConfigFactory(scanConfig.get(), appContext.get());
        Preconditions.checkNotNull(scanConfigFactory, "Cannot return null from a non-@Nullable @Provides method");
        return scanConfigFactory;
    }
}
