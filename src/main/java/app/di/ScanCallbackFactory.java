/*
 * Supplies a ScanConfigLoader by passing the BeaconScanner and CacheFactory from its two providers
 * to CoreModule.provideScanConfigLoader. It throws a NullPointerException if the module returns
 * null.
 */
package app.di;

import app.cache.CacheFactory;
import beacon.tracking.BeaconScanner;
import beacon.tracking.ScanConfigLoader;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ScanCallbackFactory implements Factory<ScanConfigLoader> {
    private final CoreModule module;

    private final Provider<BeaconScanner> scanConfig;

    private final Provider<CacheFactory> appContext;

    public ScanCallbackFactory(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        this.module = module;
        this.scanConfig = scanConfig;
        this.appContext = appContext;
    }

    public static Factory<ScanConfigLoader> create(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        return new ScanCallbackFactory(module, scanConfig, appContext);
    }

    @Override
    public ScanConfigLoader get() {
        // The BeaconScanner is fetched before the CacheFactory. In the component both are
        // memoized, so this loader shares them with the other CoreModule-built objects and reaches
        // the pipeline through its scanSession field.
        ScanConfigLoader scanConfigLoader = module.provideScanConfigLoader(scanConfig.get(), appContext.get());
        Preconditions.checkNotNull(scanConfigLoader, "Cannot return null from a non-@Nullable @Provides method");
        return scanConfigLoader;
    }
}
