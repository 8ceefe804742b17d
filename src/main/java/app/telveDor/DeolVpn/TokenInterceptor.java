package app.telveDor.DeolVpn;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Sends the token with each request in its Authorization header. */
public class TokenInterceptor implements Interceptor {
    public String token;

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("Authorization", token).build());
    }
}
