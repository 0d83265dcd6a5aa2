/*
 * Single-method interface, so callers can pass a lambda.
 */
package callback;

/**
 * Receives the answer of an http.Http request on the main thread: the error, or the parsed
 * result.
 */
public interface ResponseCallback<T> {
    void onCompleted(Exception e, T result);
}
