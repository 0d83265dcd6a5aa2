/*
 * Starts a chained request: with keeps the context, and load hands that context and the URL to a
 * new RequestBuilder, which carries the rest of the chain. Each load starts an independent
 * builder.
 */
package loader;

import android.content.Context;

import builder.RequestBuilder;

/** A small async JSON client: RequestLoader.with(ctx).load(url).asJson().setCallback(cb). */
public class RequestLoader {

    Context context;

    RequestLoader(Context context) {
        this.context = context;
    }

    public static RequestLoader with(Context context) {
        return new RequestLoader(context);
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(context, url);
    }
}
