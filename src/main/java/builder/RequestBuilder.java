/*
 * Fetches a URL with GET and reports the body as a Gson JsonArray through ResultCallback. A new
 * ApiClient is created for each request only to borrow its HTTP client. asJson just returns the
 * builder so calls can be chained; the request is sent only when setCallback runs.
 */
package builder;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.StandardCharsets;

import callback.ResultCallback;
import cz.msebera.android.httpclient.Header;
import id.ApiClient;

/**
 * A GET request of loader.RequestLoader, over the app's loopj client: the reply is parsed as a JSON array and
 * handed to the callback on the main thread.
 */
public class RequestBuilder {

    Context context;
    String url;

    public RequestBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public RequestBuilder asJson() {
        return this;
    }

    public void setCallback(final ResultCallback<JsonArray> callback) {
        new ApiClient(context, null, null).getHttpClient().get(context, url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JsonArray result;
                try {
                    // The body is decoded as UTF-8. A reply that is not a JSON array, such as a
                    // JSON object, throws and is passed to the callback as the error.
                    result = JsonParser.parseString(new String(responseBody, StandardCharsets.UTF_8)).getAsJsonArray();
                } catch (Exception e) {
                    callback.onResult(e, null);
                    return;
                }
                callback.onResult(null, result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A Throwable that is not an Exception, such as an Error, is wrapped so the
                // callback always receives an Exception.
                callback.onResult(error instanceof Exception ? (Exception) error : new Exception(error), null);
            }
        });
    }
}
