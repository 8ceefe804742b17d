/*
 * Builds a Retrofit APIServices for a base URL. Every request made through it passes through a
 * TokenInterceptor holding the given token, and bodies are converted with Gson.
 */
package app.telveDor.DeolVpn;

import app.telveDor.api.APIServices;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {
    /**
     * Static, so each new RestClient replaces the service that getApiServices returns from every
     * instance.
     */
    public static APIServices apiServices;
    public static RestClient restClient;

    public RestClient(String baseUrl, String token) {
        TokenInterceptor tokenInterceptor = new TokenInterceptor();
        tokenInterceptor.token = token;

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(tokenInterceptor)
                .build();

        // Retrofit rejects a base URL that does not end in a slash, and relative paths such as
        // "vpn" resolve against it.
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build();

        apiServices = retrofit.create(APIServices.class);
    }

    // Always builds a fresh client, replacing the shared instance.
    public static RestClient getInstance(String baseUrl, String token) {
        restClient = new RestClient(baseUrl, token);
        return restClient;
    }

    public APIServices getApiServices() {
        return apiServices;
    }

}
