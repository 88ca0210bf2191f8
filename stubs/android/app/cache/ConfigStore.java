/*
 * Stand-in for a type of the beacon vendor's scanning SDK that app/di's generated Dagger graph is
 * written against (the SDK is not served): only the members app/di calls.
 */
package app.cache;

/** Where the scanner keeps its settings. */
public class ConfigStore {
}
