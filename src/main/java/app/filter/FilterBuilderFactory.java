package app.filter;

/** Shared by every FilterTransformer to make ScanFilter builders. */
public class FilterBuilderFactory {
}
