/*
 * UWB transformer for ScanFilterBuilder; unlike the others, it takes only a filter builder
 * factory.
 */
package app.filter

class UwbFilterTransformer constructor(filterBuilderFactory: FilterBuilderFactory) :
    ScanFilterBuilder.FilterTransformer<Any> {

}
