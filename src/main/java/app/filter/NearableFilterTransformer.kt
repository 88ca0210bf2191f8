/*
 * Nearable transformer for ScanFilterBuilder, built from a filter builder factory and
 * ServiceUuidConfig.
 */
package app.filter

class NearableFilterTransformer constructor(filterBuilderFactory: FilterBuilderFactory, servicesUuidConfig: ServiceUuidConfig) :
    ScanFilterBuilder.FilterTransformer<Any> {

}
