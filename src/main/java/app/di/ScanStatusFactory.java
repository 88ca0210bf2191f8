/*
 * Supplies a ScanConfigCollector from CoreModule.provideScanConfigCollector, using the
 * BeaconScanner and CacheFactory from its two providers, and refuses a null result with a
 * NullPointerException.
 */
package app.di;

import app.cache.CacheFactory;
import beacon.tracking.BeaconScanner;
import beacon.tracking.ScanConfigCollector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ScanStatusFactory implements Factory<ScanConfigCollector> {
    private final CoreModule module;

    private final Provider<BeaconScanner> scanConfig;

    private final Provider<CacheFactory> appContext;

    public ScanStatusFactory(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        this.module = module;
        this.scanConfig = scanConfig;
        this.appContext = appContext;
    }

    public static Factory<ScanConfigCollector> create(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        return new ScanStatusFactory(module, scanConfig, appContext);
    }

    @Override
    public ScanConfigCollector get() {
        // The providers are resolved on each get(). In the component this collector is the
        // pipeline's seventh input, held in ResultPipelineFactory's scanStatus field.
        ScanConfigCollector scanConfigCollector = module.provideScanConfigCollector(scanConfig.get(), appContext.get());
        Preconditions.checkNotNull(scanConfigCollector, "Cannot return null from a non-@Nullable @Provides method");
        return scanConfigCollector;
    }
}
