/*
 * Declares two form-encoded POST calls that both send username and password fields. The vpn call
 * is parsed into an ApiResponse, and the server-list call returns a raw Gson JsonObject.
 */
package app.telveDor.api;

import app.telveDor.update.models.ApiResponse;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIServices {

    @FormUrlEncoded
    @POST("vpn")
    Call<ApiResponse> requestForLoginAPI(@Field("username") String username,
                                         @Field("password") String password);

    @FormUrlEncoded
    @POST("server-list")
    Call<JsonObject> requestForServerApi(@Field("username") String username,
                                         @Field("password") String password);

}
