/*
 * Names the two broad scopes a registry can key filters by.
 */
package scanfilter;

enum ScanScope {
    ALL_ESTIMOTE_BEACONS,
    ALL_ESTIMOTE_SERVICES
}
