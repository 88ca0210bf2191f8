/*
 * Receives the outcome of one call: a value on success, otherwise an ApiError.
 */
package callback;

import error.ApiError;

public interface ResultCallback<T> {
    void onSuccess(T value);

    void onFailure(ApiError error);
}
