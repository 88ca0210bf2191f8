/*
 * Location transformer for ScanFilterBuilder, built from a filter builder factory and
 * ServiceUuidConfig.
 */
package app.filter

class LocationFilterTransformer constructor(filterBuilderFactory: FilterBuilderFactory, servicesUuidConfig: ServiceUuidConfig) :
    ScanFilterBuilder.FilterTransformer<Any> {

}
