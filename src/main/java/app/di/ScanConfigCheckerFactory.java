/*
 * Supplies ScanConfigChecker by resolving a BeaconScanner and a CacheFactory on each get and
 * passing both to CoreModule.provideScanConfigChecker.
 */
package app.di;

import app.cache.CacheFactory;
import beacon.tracking.BeaconScanner;
import beacon.tracking.ScanConfigChecker;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * ScanConfigChecker factory: CoreModule's binding.
 */
public final class ScanConfigCheckerFactory implements Factory<ScanConfigChecker> {
    private final CoreModule module;
    /**
     * Field names aside, the two providers are typed BeaconScanner and CacheFactory, and get
     * passes them in that order.
     */
    private final Provider<BeaconScanner> scanConfig;
    private final Provider<CacheFactory> appContext;

    public ScanConfigCheckerFactory(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        this.module = module;
        this.scanConfig = scanConfig;
        this.appContext = appContext;
    }

    public static Factory<ScanConfigChecker> create(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        return new ScanConfigCheckerFactory(module, scanConfig, appContext);
    }

    @Override
    public ScanConfigChecker get() {
        // Both providers are resolved afresh on every call.
        ScanConfigChecker value = module.provideScanConfigChecker(scanConfig.get(), appContext.get());
        // A null result is refused with a NullPointerException carrying this message.
        Preconditions.checkNotNull(value, "Cannot return null from a non-@Nullable @Provides method");
        return value;
    }
}
