package flags;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Base class for flags.
 */
@Deprecated
@KeepForSdk
public abstract class Flag<T> {

    /**
     * Every constructed flag is registered in the single shared list. Being private, only nested
     * subclasses can call this, and type and name are not kept.
     */
    private Flag(int type, String name, T defaultValue) {

        value = defaultValue;
        FlagManager.getFlagList().addFlag(this);


    }

    // The flag value, initialized to the default.
    private final T value;

    /**
     * Creates a boolean-typed {@code Flag}
     *
     * @param key The key of this {@code Flag}.
     * @param defaultValue The default value of this {@code Flag}.
     */
    @Deprecated
    @KeepForSdk
    public static BooleanFlag createBooleanFlag(int id, String key, Boolean defaultValue) {
        // id goes in as type and key as name.
        return new BooleanFlag(id, key, defaultValue);
    }

    /**
     * A boolean flag value.
     */
    @Deprecated
    public static class BooleanFlag extends Flag<Boolean> {

        public BooleanFlag(int id, String name, Boolean defaultValue) {
            super(id, name, defaultValue);
        }
    }
}
