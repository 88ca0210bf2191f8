/*
 * Chooses the registry implementation from the Android API level.
 */
package scanfilter;

public class FilterRegistryFactory {
    public FilterRegistry createRegistry(int androidVersion, ScanFilterFactory factory) {
        // Below 21 the registry ignores every call.
        if (androidVersion >= 21) {
            return new DefaultFilterRegistry(factory);
        }
        return new EmptyFilterRegistry();
    }
}
