/*
 * Takes a telemetry Preferences object as a plain constructor parameter, so no reference is kept.
 */
package beacon.tracking

import telemetry.Preferences

class TelemetryMergeHandler(
    telemetryMerger: Preferences
) {
}
