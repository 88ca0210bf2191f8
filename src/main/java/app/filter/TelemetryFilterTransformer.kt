/*
 * Telemetry transformer for ScanFilterBuilder, built from a filter builder factory and
 * ServiceUuidConfig.
 */
package app.filter

class TelemetryFilterTransformer constructor(filterBuilderFactory: FilterBuilderFactory, servicesUuidConfig: ServiceUuidConfig) :
    ScanFilterBuilder.FilterTransformer<Any> {

}
