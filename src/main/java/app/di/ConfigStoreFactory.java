/*
 * Supplies a ConfigStore from CoreModule.provideConfigStore with no dependencies, and refuses a
 * null result by throwing a NullPointerException.
 */
package app.di;

import app.cache.ConfigStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConfigStoreFactory implements Factory<ConfigStore> {
    private final CoreModule module;

    public ConfigStoreFactory(CoreModule module) {
        this.module = module;
    }

    public static Factory<ConfigStore> create(CoreModule module) {
        return new ConfigStoreFactory(module);
    }

    @Override
    public ConfigStore get() {
        // In the component this ConfigStore is the only input to AppContextFactory's CacheFactory.
        ConfigStore configStore = module.provideConfigStore();
        Preconditions.checkNotNull(configStore, "Cannot return null from a non-@Nullable @Provides method");
        return configStore;
    }
}
