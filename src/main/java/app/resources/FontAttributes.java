/*
 * Holds named integer constants for font and font-provider attributes, plus alpha and ttcIndex,
 * listed in ascending value order. The class has no methods, and callers read these compile-time
 * constants directly.
 */
package app.resources;

public final class FontAttributes
{
    public final static int alpha = 2130903083;
    public final static int font = 2130903425;
    public final static int fontProviderAuthority = 2130903427;
    public final static int fontProviderCerts = 2130903428;
    public final static int fontProviderFetchStrategy = 2130903429;
    public final static int fontProviderFetchTimeout = 2130903430;
    public final static int fontProviderPackage = 2130903431;
    public final static int fontProviderQuery = 2130903432;
    public final static int fontStyle = 2130903433;
    public final static int fontVariationSettings = 2130903434;
    public final static int fontWeight = 2130903435;
    public final static int ttcIndex = 2130903969;
}
