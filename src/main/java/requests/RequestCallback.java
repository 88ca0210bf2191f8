/*
 * Receives the outcome of a request: the parsed response with its status, or a RequestError.
 */
package requests;

import responses.ResponseInfo;

public interface RequestCallback<T> {
    void onResponse(T response, ResponseInfo info);

    void onError(RequestError error);
}
