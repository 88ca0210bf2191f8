/*
 * A checked exception that carries the failing request's status code along with its message.
 */
package requests;

public class RequestError extends Exception {
    public final int statusCode;

    public RequestError(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
