/*
 * Supplies a ScanConfigWriter built by CoreModule.provideScanConfigWriter from the BeaconScanner
 * and CacheFactory in its two providers, and rejects a null result with a NullPointerException.
 */
package app.di;

import app.cache.CacheFactory;
import beacon.tracking.BeaconScanner;
import beacon.tracking.ScanConfigWriter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ScanSchedulerFactory implements Factory<ScanConfigWriter> {
    private final CoreModule module;

    private final Provider<BeaconScanner> scanConfig;

    private final Provider<CacheFactory> appContext;

    public ScanSchedulerFactory(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        this.module = module;
        this.scanConfig = scanConfig;
        this.appContext = appContext;
    }

    public static Factory<ScanConfigWriter> create(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        return new ScanSchedulerFactory(module, scanConfig, appContext);
    }

    @Override
    public ScanConfigWriter get() {
        // Nothing is resolved until this call. In the component the writer ends up in
        // ResultPipelineFactory's beaconTracker field.
        ScanConfigWriter scanConfigWriter = module.provideScanConfigWriter(scanConfig.get(), appContext.get());
        Preconditions.checkNotNull(scanConfigWriter, "Cannot return null from a non-@Nullable @Provides method");
        return scanConfigWriter;
    }
}
