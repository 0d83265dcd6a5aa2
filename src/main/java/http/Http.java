package http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callback.ResponseCallback;

/**
 * A small async JSON client over HttpURLConnection:
 * Http.with(ctx).load(method, url).setHeader(name, value).setBodyParameters(map).asJson()
 * .setCallback(callback). The body parameters go as a url-encoded form; the callback runs on the
 * main thread with the parsed object, or with the error (an HTTP status of 400 or more is one).
 */
public class Http {

    // daemon threads: a request in flight never keeps the process alive
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "http");
        thread.setDaemon(true);
        return thread;
    });

    private String method = "GET";
    private String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Map<String, List<String>> bodyParameters;

    private Http() {
    }

    public static Http with(Context context) {
        return new Http();
    }

    public Http load(String method, String url) {
        this.method = method;
        this.url = url;
        return this;
    }

    public Http setHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public Http setBodyParameters(Map<String, List<String>> parameters) {
        bodyParameters = parameters;
        return this;
    }

    public Http asJson() {
        return this;
    }

    public void setCallback(ResponseCallback<JsonObject> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            JsonObject result = null;
            Exception error = null;
            try {
                result = JsonParser.parseString(send()).getAsJsonObject();
            } catch (Exception e) {
                error = e;
            }
            JsonObject r = result;
            Exception err = error;
            main.post(() -> callback.onCompleted(err, r));
        });
    }

    private String send() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (bodyParameters != null) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, List<String>> parameter : bodyParameters.entrySet()) {
                    for (String value : parameter.getValue()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(value, "UTF-8"));
                    }
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
