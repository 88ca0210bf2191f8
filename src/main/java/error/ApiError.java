/*
 * Checked exception for a failed beacon-cloud call, keeping its status code.
 */
package error;

/** A failed beacon-cloud call. */
public class ApiError extends Exception {
    public final int statusCode;

    public ApiError(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
