/*
 * Stand-in for a Firebase Auth type that app/auth/api is written against (Firebase Auth is not
 * served, and its sign-in service is not rebuilt here): only the members app/auth/api calls.
 */
package app.auth.api;

import com.google.android.gms.tasks.TaskCompletionSource;

/** Completes one run's task with the call's result or failure. */
final class ResultCallbackWrapper<ResultT> {

    final AuthApiCall<ResultT, ?> call;
    final TaskCompletionSource<ResultT> source;

    ResultCallbackWrapper(AuthApiCall<ResultT, ?> call, TaskCompletionSource<ResultT> source) {
        this.call = call;
        this.source = source;
    }
}
