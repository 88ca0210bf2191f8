/*
 * Receives the outcome of a cloud request: success with the result, otherwise failure with a
 * ServerError.
 */
package callbacks;

import errors.ServerError;

public interface CloudCallback<T> {
    void success(T result);

    void failure(ServerError error);
}
