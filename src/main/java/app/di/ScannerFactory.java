/*
 * Supplies a ScanConfigNormalizer by passing the BeaconScanner and CacheFactory from its providers
 * to CoreModule.provideScanConfigNormalizer, and throws a NullPointerException if the module
 * returns null.
 */
package app.di;

import app.cache.CacheFactory;
import beacon.tracking.BeaconScanner;
import beacon.tracking.ScanConfigNormalizer;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Scanner factory.
 *
 */
public final class ScannerFactory implements Factory<ScanConfigNormalizer> {
    private final CoreModule module;

    private final Provider<BeaconScanner> scanConfig;

    private final Provider<CacheFactory> appContext;

    public ScannerFactory(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        this.module = module;
        this.scanConfig = scanConfig;
        this.appContext = appContext;
    }

    public static Factory<ScanConfigNormalizer> create(CoreModule module, Provider<BeaconScanner> scanConfig, Provider<CacheFactory> appContext) {
        return new ScannerFactory(module, scanConfig, appContext);
    }

    @Override
    public ScanConfigNormalizer get() {
        // The scanner is fetched before the cache factory, and both only when get() runs. The
        // component passes this normalizer to ResultPipelineFactory's scanMonitor field, the
        // pipeline's sixth input.
        ScanConfigNormalizer scanConfigNormalizer = module.provideScanConfigNormalizer(scanConfig.get(), appContext.get());
        Preconditions.checkNotNull(scanConfigNormalizer, "Cannot return null from a non-@Nullable @Provides method");
        return scanConfigNormalizer;
    }
}
