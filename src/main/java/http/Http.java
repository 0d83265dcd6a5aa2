/*
 * Builds one asynchronous request from chained calls and sends it through the AsyncHttpClient that
 * ApiClient shares. with creates a fresh instance, load fixes the method and URL, and setHeader
 * and setBodyParameters add to the instance's lists. setCallback is the call that actually sends,
 * so nothing goes out before it. The response body is decoded as UTF-8 and parsed into a
 * JsonObject, and the callback then receives either the error or the result.
 */
package http;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import callback.ResponseCallback;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;
import id.ApiClient;

/**
 * A small async JSON client over the app's loopj client:
 * Http.with(ctx).load(method, url).setHeader(name, value).setBodyParameters(map).asJson()
 * .setCallback(callback). The body parameters go as a url-encoded form; the callback runs on the
 * main thread with the parsed object, or with the error.
 */
public class Http {

    Context context;
    String method;
    String url;
    /**
     * Headers are kept in call order, and setting the same name twice sends both values.
     */
    List<Header> headers = new ArrayList<>();
    RequestParams params = new RequestParams();

    Http(Context context) {
        this.context = context;
    }

    public static Http with(Context context) {
        return new Http(context);
    }

    public Http load(String method, String url) {
        this.method = method;
        this.url = url;
        return this;
    }

    public Http setHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
        return this;
    }

    /**
     * Each value in a key's list becomes its own entry, so {"tag": ["a", "b"]} sends tag=a and
     * tag=b. An empty list adds nothing for that key.
     */
    public Http setBodyParameters(Map<String, List<String>> parameters) {
        for (Map.Entry<String, List<String>> parameter : parameters.entrySet()) {
            for (String value : parameter.getValue()) {
                params.add(parameter.getKey(), value);
            }
        }
        return this;
    }

    /**
     * Only returns this, because the parsing into a JsonObject happens in setCallback's handler.
     */
    public Http asJson() {
        return this;
    }

    public void setCallback(final ResponseCallback<JsonObject> callback) {
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JsonObject result;
                try {
                    // A body that is not a JSON object, such as an array or plain text, throws
                    // here and reaches the callback as the error with a null result.
                    result = JsonParser.parseString(new String(responseBody, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (Exception e) {
                    callback.onCompleted(e, null);
                    return;
                }
                callback.onCompleted(null, result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // loopj reports any Throwable, but the callback takes an Exception, so a throwable
                // that is not an Exception is wrapped in one.
                callback.onCompleted(error instanceof Exception ? (Exception) error : new Exception(error), null);
            }
        };
        Header[] sent = headers.toArray(new Header[0]);
        // load must have been called first, because method is read here. Only the exact string
        // "POST" posts; any other value, including "post" or "PUT", is sent as a GET.
        if (method.equals("POST")) {
            // Passing a null tracker and null analytics leaves the shared tracker as it is, and
            // the new instance is used only to reach the static client.
            new ApiClient(context, null, null).getHttpClient().post(context, url, sent, params, null, handler);
        } else {
            new ApiClient(context, null, null).getHttpClient().get(context, url, sent, params, handler);
        }
    }
}
