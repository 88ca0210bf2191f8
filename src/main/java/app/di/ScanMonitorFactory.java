/*
 * Supplies a ScanConfigPolicy from CoreModule.provideScanConfigPolicy, using the BeaconScanner and
 * CacheFactory from its two providers, and throws a NullPointerException if the module returns
 * null.
 */
package app.di;

import app.cache.CacheFactory;
import beacon.tracking.BeaconScanner;
import beacon.tracking.ScanConfigPolicy;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ScanMonitorFactory implements Factory<ScanConfigPolicy> {
    private final CoreModule module;

    private final Provider<BeaconScanner> scanConfig;

    private final Provider<CacheFactory> appContext;

    public ScanMonitorFactory(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        this.module = module;
        this.scanConfig = scanConfig;
        this.appContext = appContext;
    }

    public static Factory<ScanConfigPolicy> create(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        return new ScanMonitorFactory(module, scanConfig, appContext);
    }

    @Override
    public ScanConfigPolicy get() {
        // The scanner is requested before the cache factory. In the component the resulting policy
        // reaches ResultPipelineFactory through its beaconCache field.
        ScanConfigPolicy scanConfigPolicy = module.provideScanConfigPolicy(scanConfig.get(), appContext.get());
        Preconditions.checkNotNull(scanConfigPolicy, "Cannot return null from a non-@Nullable @Provides method");
        return scanConfigPolicy;
    }
}
