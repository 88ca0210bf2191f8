package app.watch;

import app.rpc.CallStatus;
import app.rpc.Headers;

/**
 * A listener for responses from the server.
 *
 * @param <RespT> The message type for responses from the server.
 */
interface ResponseObserver<RespT> {
    /**
     * Callbacks for one server call's headers, messages, error status and completion.
     */
    void onHeaders(Headers headers);

    void onMessage(RespT response);

    void onError(CallStatus status);

    void onComplete();
}
