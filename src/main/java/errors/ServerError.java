package errors;

/**
 * A failed cloud call: the HTTP status code (0 when no answer came) and a message.
 */
public class ServerError extends BaseException {
    public final int statusCode;

    public ServerError(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
