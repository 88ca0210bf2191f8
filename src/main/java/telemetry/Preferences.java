package telemetry;

/** Settings TelemetryMergeHandler is built with. */
public interface Preferences {
}
