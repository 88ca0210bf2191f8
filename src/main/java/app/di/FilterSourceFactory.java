/*
 * Supplies the scan-filter FilterSource from ConfigModule.provideFilterSource on every get, with
 * no caching in the factory.
 */
package app.di;

import android.bluetooth.le.ScanFilter;
import app.common.FilterSource;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import java.util.List;

/**
 * FilterSource factory: ConfigModule's binding.
 */
public final class FilterSourceFactory implements Factory<FilterSource<? extends List<ScanFilter>>> {
    private final ConfigModule module;

    public FilterSourceFactory(ConfigModule module) {
        this.module = module;
    }

    public static Factory<FilterSource<? extends List<ScanFilter>>> create(ConfigModule module) {
        return new FilterSourceFactory(module);
    }

    @Override
    public FilterSource<? extends List<ScanFilter>> get() {
        FilterSource<? extends List<ScanFilter>> value = module.provideFilterSource();
        // Rejects a null from the module with a NullPointerException carrying this message; the
        // value is never handed on.
        Preconditions.checkNotNull(value, "Cannot return null from a non-@Nullable @Provides method");
        return value;
    }
}
