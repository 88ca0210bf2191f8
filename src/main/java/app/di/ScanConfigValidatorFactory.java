/*
 * Supplies ScanConfigValidator by resolving a BeaconScanner and a CacheFactory on each get and
 * passing them to CoreModule.provideScanConfigValidator.
 */
package app.di;

import app.cache.CacheFactory;
import beacon.tracking.BeaconScanner;
import beacon.tracking.ScanConfigValidator;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * ScanConfigValidator factory: CoreModule's binding.
 */
public final class ScanConfigValidatorFactory implements Factory<ScanConfigValidator> {
    private final CoreModule module;
    /**
     * Field names aside, these providers are typed BeaconScanner and CacheFactory, in the order
     * get passes them.
     */
    private final Provider<BeaconScanner> scanConfig;
    private final Provider<CacheFactory> appContext;

    public ScanConfigValidatorFactory(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        this.module = module;
        this.scanConfig = scanConfig;
        this.appContext = appContext;
    }

    public static Factory<ScanConfigValidator> create(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        return new ScanConfigValidatorFactory(module, scanConfig, appContext);
    }

    @Override
    public ScanConfigValidator get() {
        // Both providers are resolved on every call, with nothing cached here.
        ScanConfigValidator value = module.provideScanConfigValidator(scanConfig.get(), appContext.get());
        // A null result fails here with a NullPointerException.
        Preconditions.checkNotNull(value, "Cannot return null from a non-@Nullable @Provides method");
        return value;
    }
}
