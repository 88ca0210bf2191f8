/*
 * Supplies a ScanConfigReader by handing the BeaconScanner and CacheFactory from its providers to
 * CoreModule.provideScanConfigReader, and refuses a null result with a NullPointerException.
 */
package app.di;

import app.cache.CacheFactory;
import beacon.tracking.BeaconScanner;
import beacon.tracking.ScanConfigReader;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ScanRecorderFactory implements Factory<ScanConfigReader> {
    private final CoreModule module;

    private final Provider<BeaconScanner> scanConfig;

    private final Provider<CacheFactory> appContext;

    public ScanRecorderFactory(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        this.module = module;
        this.scanConfig = scanConfig;
        this.appContext = appContext;
    }

    public static Factory<ScanConfigReader> create(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        return new ScanRecorderFactory(module, scanConfig, appContext);
    }

    @Override
    public ScanConfigReader get() {
        // Both providers are resolved only here. The component routes this reader into
        // ResultPipelineFactory's beaconDetector field.
        ScanConfigReader scanConfigReader = module.provideScanConfigReader(scanConfig.get(), appContext.get());
        Preconditions.checkNotNull(scanConfigReader, "Cannot return null from a non-@Nullable @Provides method");
        return scanConfigReader;
    }
}
