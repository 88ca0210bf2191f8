/*
 * Keeps one FlagManager, built in the static initializer, whose FlagList is the registry every
 * Flag constructor adds itself to through getFlagList. The instance field is written and read only
 * inside blocks locked on the FlagManager class.
 */
package flags;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Manages statically-defined flags.
 *
 */
@KeepForSdk
public final class FlagManager {
    /**
     * The single instance of this manager.
     */
    private static FlagManager instance;

    static {
        FlagManager manager = new FlagManager();
        synchronized (FlagManager.class) {
            instance = manager;
        }
    }

    private final FlagList flagList;


    private FlagManager() {
        flagList = new FlagList();


    }





    @KeepForSdk
    public static FlagList getFlagList() {
        return getInstance().flagList;
    }


    private static FlagManager getInstance() {
        synchronized (FlagManager.class) {
            return instance;
        }
    }
}
