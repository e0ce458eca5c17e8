/*
 * Declares the two form-encoded POSTs the app makes, relative to the base address set in
 * ApiClient. Each returns an Observable of the raw HTTP response, so callers can check the status
 * code and read the body text themselves.
 */
package ccm.sys.maid.rest;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ApiInterface {

    @FormUrlEncoded
    @POST("gate")
    Observable<Response<ResponseBody>> setGate(@Field("longitude") String longitude,
                                               @Field("latitude") String latitude,
                                               @Field("altitude") String altitude,
                                               @Field("speed") String speed,
                                               @Field("heading") String heading,
                                               @Field("username") String username,
                                               @Field("pw") String pw,
                                               @Field("button1") String button1,
                                               @Field("button2") String button2,
                                               @Field("button3") String button3,
                                               @Field("analog1") String analog1,
                                               @Field("text1") String text1,
                                               @Field("text2") String text2);

    @FormUrlEncoded
    @POST("register")
    Observable<Response<ResponseBody>> setRegister(@Field("username") String username, @Field("pw") String pw);
}
