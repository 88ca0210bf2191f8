/*
 * Supplies a CacheFactory by fetching a ConfigStore from its provider and passing it to
 * CoreModule.provideCacheFactory. A null result is refused with a NullPointerException carrying
 * the message shown.
 */
package app.di;

import app.cache.CacheFactory;
import app.cache.ConfigStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AppContextFactory implements Factory<CacheFactory> {
    private final CoreModule module;

    private final Provider<ConfigStore> configStore;

    public AppContextFactory(CoreModule module, Provider<ConfigStore> configStore) {
        this.module = module;
        this.configStore = configStore;
    }

    public static Factory<CacheFactory> create(CoreModule module, Provider<ConfigStore> configStore) {
        return new AppContextFactory(module, configStore);
    }

    @Override
    public CacheFactory get() {
        // The ConfigStore is requested on every get(), so whether it is shared depends only on how
        // the passed provider is wrapped.
        CacheFactory cacheFactory = module.provideCacheFactory(configStore.get());
        Preconditions.checkNotNull(cacheFactory, "Cannot return null from a non-@Nullable @Provides method");
        return cacheFactory;
    }
}
