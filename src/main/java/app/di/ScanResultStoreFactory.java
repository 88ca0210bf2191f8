/*
 * Supplies a ScanConfigBinder by passing the BeaconScanner and CacheFactory from its providers to
 * CoreModule.provideScanConfigBinder, and throws a NullPointerException when the module yields
 * null.
 */
package app.di;

import app.cache.CacheFactory;
import beacon.tracking.BeaconScanner;
import beacon.tracking.ScanConfigBinder;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ScanResultStoreFactory implements Factory<ScanConfigBinder> {
    private final CoreModule module;

    private final Provider<BeaconScanner> scanConfig;

    private final Provider<CacheFactory> appContext;

    public ScanResultStoreFactory(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        this.module = module;
        this.scanConfig = scanConfig;
        this.appContext = appContext;
    }

    public static Factory<ScanConfigBinder> create(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        return new ScanResultStoreFactory(module, scanConfig, appContext);
    }

    @Override
    public ScanConfigBinder get() {
        // Inputs are fetched on each call. The component sends this binder to
        // ResultPipelineFactory's resultPipeline field, which get() there reads through
        // this.resultPipeline.
        ScanConfigBinder scanConfigBinder = module.provideScanConfigBinder(scanConfig.get(), appContext.get());
        Preconditions.checkNotNull(scanConfigBinder, "Cannot return null from a non-@Nullable @Provides method");
        return scanConfigBinder;
    }
}
