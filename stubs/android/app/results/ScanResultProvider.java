/*
 * Stand-in for a type of the beacon vendor's scanning SDK that app/di's generated Dagger graph is
 * written against (the SDK is not served): only the members app/di calls.
 */
package app.results;

/** Scan results from the Bluetooth adapter. */
public class ScanResultProvider {
}
