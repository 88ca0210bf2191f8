/*
 * Eddystone UUID transformer for ScanFilterBuilder, taking a filter builder factory and
 * ServiceUuidConfig.
 */
package app.filter

class EddystoneUuidFilterTransformer constructor(filterBuilderFactory: FilterBuilderFactory, servicesUuidConfig: ServiceUuidConfig) :
    ScanFilterBuilder.FilterTransformer<Any> {
}
