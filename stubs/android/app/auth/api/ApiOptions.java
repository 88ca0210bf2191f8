/*
 * Stand-in for a Firebase Auth type that app/auth/api is written against (Firebase Auth is not
 * served, and its sign-in service is not rebuilt here): only the members app/auth/api calls.
 */
package app.auth.api;

/** Options of an Api that can be copied. */
public abstract class ApiOptions implements Cloneable {
    public abstract ApiOptions copy();
}
