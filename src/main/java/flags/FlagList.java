/*
 * Stores registered Flag objects in an ArrayList; addFlag appends, keeping duplicates and
 * registration order.
 */
package flags;

import java.util.ArrayList;
import java.util.Collection;

public class FlagList {
    private final Collection<Flag> flags = new ArrayList<>();
    
    public FlagList() {
        new ArrayList<>();
        new ArrayList<>();
    }

    public final void addFlag(Flag flag) {
        this.flags.add(flag);

    }
}
