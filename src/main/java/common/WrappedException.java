/*
 * Wraps any given Throwable by passing it to the BaseException constructor.
 */
package common;

import errors.BaseException;

public class WrappedException extends BaseException {
    public WrappedException(Throwable e) {
        super(e);
    }
}
