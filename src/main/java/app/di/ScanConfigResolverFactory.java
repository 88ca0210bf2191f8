/*
 * Supplies ScanConfigResolver by resolving a BeaconScanner and a CacheFactory on each get and
 * handing them to CoreModule.provideScanConfigResolver.
 */
package app.di;

import app.cache.CacheFactory;
import beacon.tracking.BeaconScanner;
import beacon.tracking.ScanConfigResolver;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * ScanConfigResolver factory: CoreModule's binding.
 */
public final class ScanConfigResolverFactory implements Factory<ScanConfigResolver> {
    private final CoreModule module;
    /**
     * Field names aside, the providers are typed BeaconScanner and CacheFactory, and the argument
     * order in get follows those types.
     */
    private final Provider<BeaconScanner> scanConfig;
    private final Provider<CacheFactory> appContext;

    public ScanConfigResolverFactory(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        this.module = module;
        this.scanConfig = scanConfig;
        this.appContext = appContext;
    }

    public static Factory<ScanConfigResolver> create(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        return new ScanConfigResolverFactory(module, scanConfig, appContext);
    }

    @Override
    public ScanConfigResolver get() {
        // Each call resolves both providers again; the factory stores no result.
        ScanConfigResolver value = module.provideScanConfigResolver(scanConfig.get(), appContext.get());
        // A null result throws a NullPointerException with this message.
        Preconditions.checkNotNull(value, "Cannot return null from a non-@Nullable @Provides method");
        return value;
    }
}
