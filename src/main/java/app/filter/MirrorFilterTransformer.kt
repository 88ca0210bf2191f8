/*
 * Mirror transformer for ScanFilterBuilder, constructed with a filter builder factory and
 * ServiceUuidConfig.
 */
package app.filter

class MirrorFilterTransformer constructor(filterBuilderFactory: FilterBuilderFactory, servicesUuidConfig: ServiceUuidConfig) :
    ScanFilterBuilder.FilterTransformer<Any> {

}
