package app.common;

/** Gives one value of type T (scan filters, scan settings) to a scanner. */
public interface FilterSource<T> {
}
