/*
 * OkHttp interceptor that rebuilds each request with Accept and Content-Type both set to
 * application/json, then passes it down the chain.
 */
package k.a.a.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HeaderInterceptor implements Interceptor {
    // adds JSON headers to every outgoing request
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();
        builder.header("Accept", "application/json");
        builder.header("Content-Type", "application/json");
        // Reapplying the original method and body means only the headers change, and header()
        // replaces any earlier value under those names.
        builder.method(originalRequest.method(), originalRequest.body());
        Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }
}
