/*
 * Connectivity transformer for ScanFilterBuilder, built from a filter builder factory and
 * ServiceUuidConfig.
 */
package app.filter

class ConnectivityFilterTransformer constructor(filterBuilderFactory: FilterBuilderFactory, servicesUuidConfig: ServiceUuidConfig) :
    ScanFilterBuilder.FilterTransformer<Any> {

}
