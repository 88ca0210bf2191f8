/*
 * Supplies AntennaBiasCorrection to the Dagger graph by calling
 * NetworkModule.provideAntennaBiasCorrection on each get. The factory caches nothing, so each call
 * reaches the module again.
 */
package app.di;

import calibration.AntennaBiasCorrection;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * AntennaBiasCorrection factory: NetworkModule's binding.
 */
public final class AntennaBiasCorrectionFactory implements Factory<AntennaBiasCorrection> {
    private final NetworkModule module;

    public AntennaBiasCorrectionFactory(NetworkModule module) {
        this.module = module;
    }

    public static Factory<AntennaBiasCorrection> create(NetworkModule module) {
        return new AntennaBiasCorrectionFactory(module);
    }

    @Override
    public AntennaBiasCorrection get() {
        AntennaBiasCorrection value = module.provideAntennaBiasCorrection();
        // A null from the module fails here with a NullPointerException carrying this message and
        // is never injected.
        Preconditions.checkNotNull(value, "Cannot return null from a non-@Nullable @Provides method");
        return value;
    }
}
