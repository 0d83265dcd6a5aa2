/*
 * Single-method interface taken by RequestBuilder.setCallback, so callers can pass a lambda.
 */
package callback;

/**
 * The answer of a request made with loader.RequestLoader, on the main thread: the parsed result,
 * or the exception that kept it from coming (the result is then null).
 */
public interface ResultCallback<T> {
    void onResult(Exception e, T result);
}
