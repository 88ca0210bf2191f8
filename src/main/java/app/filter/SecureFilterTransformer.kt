/*
 * Secure transformer for ScanFilterBuilder, taking a filter builder factory and ServiceUuidConfig.
 */
package app.filter

class SecureFilterTransformer constructor(filterBuilderFactory: FilterBuilderFactory, servicesUuidConfig: ServiceUuidConfig) :
    ScanFilterBuilder.FilterTransformer<Any> {

}
