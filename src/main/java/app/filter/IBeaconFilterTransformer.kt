/*
 * iBeacon transformer for ScanFilterBuilder, constructed with a filter builder factory and
 * ServiceUuidConfig.
 */
package app.filter

class IBeaconFilterTransformer constructor(filterBuilderFactory: FilterBuilderFactory, servicesUuidConfig: ServiceUuidConfig) :
    ScanFilterBuilder.FilterTransformer<Any>
