/*
 * Declares the server endpoints as Retrofit methods, each returning an unexecuted Call that a
 * loader or caller runs later. Every endpoint is a POST whose relative path resolves against the
 * base URL in INDApiServiceGenerator, and the shared interceptor adds its headers to each. Calls
 * made on behalf of a user put the user id in the path and send deviceid and apihash as form
 * fields. getList and getListWithParameters instead take their target through @Url.
 */
package com.pelvivia.indiapp.api;

import com.pelvivia.indiapp.api.models.INDApiApplicationVersionStatus;
import com.pelvivia.indiapp.api.models.INDApiCallStatus;
import com.pelvivia.indiapp.api.models.INDApiEntity;
import com.pelvivia.indiapp.api.models.INDApiMenu;
import com.pelvivia.indiapp.api.models.INDApiResultSet;
import com.pelvivia.indiapp.api.models.INDApiSubmitData;
import com.pelvivia.indiapp.api.models.INDApiUploadResult;
import com.pelvivia.indiapp.api.models.INDApiUser;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface INDApiService {
    /**
     * Form-encodes the sign-up fields together with deviceid and apihash, and the reply is read as
     * an INDApiUser.
     */
    @FormUrlEncoded
    @POST("auth/createnewuser")
    Call<INDApiUser> authCreateNewUser(@Field("username") String username, @Field("email") String email, @Field("password") String password, @Field("deviceid") String deviceId, @Field("apihash") String apiHash);

    @FormUrlEncoded
    @POST("auth/forgotpassword")
    Call<INDApiCallStatus> authForgotPassword(@Field("email") String email, @Field("password") String password, @Field("deviceid") String deviceId, @Field("apihash") String apiHash);

    @FormUrlEncoded
    @POST("auth/login/facebook")
    Call<INDApiUser> authLoginFacebook(@Field("facebooktoken") String facebookToken, @Field("deviceid") String deviceId, @Field("apihash") String apiHash);

    @FormUrlEncoded
    @POST("auth/login/indi")
    Call<INDApiUser> authLoginIndi(@Field("email") String email, @Field("password") String password, @Field("deviceid") String deviceId, @Field("apihash") String apiHash);

    @POST("browse/featured")
    Call<INDApiResultSet> browseFeatured();

    @POST("indi/products/categories")
    Call<INDApiResultSet> browseShopping();

    /**
     * encoded = true inserts userId into the path as given, so characters such as a slash are not
     * percent-encoded.
     */
    @FormUrlEncoded
    @POST("{userid}/following/add")
    Call<INDApiCallStatus> follow(@Path(encoded = true, value = "userid") String userId, @Field("recipient") String recipient, @Field("deviceid") String deviceId, @Field("apihash") String apiHash);

    /**
     * The whole relative path is entityid, inserted unencoded, so an id such as a/b reaches the
     * path a/b under the base URL.
     */
    @POST("{entityid}")
    Call<INDApiEntity> getEntity(@Path(encoded = true, value = "entityid") String entityId);

    /**
     * Uses the same path as the overload above but form-encodes a searchterm field into the body.
     */
    @FormUrlEncoded
    @POST("{entityid}")
    Call<INDApiEntity> getEntity(@Path(encoded = true, value = "entityid") String entityId, @Field("searchterm") String searchTerm);

    @POST("me/feed")
    Call<INDApiResultSet> getFeed();

    /**
     * Unlike the other user actions, the reply is read as a plain String rather than a model
     * class.
     */
    @FormUrlEncoded
    @POST("{userid}/following/check")
    Call<String> getFollowingStatus(@Path(encoded = true, value = "userid") String userId, @Field("recipient") String recipient, @Field("deviceid") String deviceId, @Field("apihash") String apiHash);

    @FormUrlEncoded
    @POST("{userid}/favorites/check")
    Call<String> getLikeStatus(@Path(encoded = true, value = "userid") String userId, @Field("recipient") String recipient, @Field("deviceid") String deviceId, @Field("apihash") String apiHash);

    @POST
    Call<INDApiResultSet> getList(@Url String url);

    /**
     * Numbers are sent as decimal text, so start 20 and size 10 give start=20&size=10 in the body.
     */
    @FormUrlEncoded
    @POST
    Call<INDApiResultSet> getListWithParameters(@Url String url, @Field("start") int start, @Field("size") int size, @Field("pagingKey") int pagingKey, @Field("filters") String filters, @Field("searchterm") String searchTerm);

    @POST("app/menu")
    Call<INDApiMenu> getMenu();

    @POST("browse/me")
    Call<INDApiResultSet> getMyChannel();

    /**
     * This userid path has no encoded flag, so Retrofit percent-encodes the id.
     */
    @FormUrlEncoded
    @POST("{userid}/submissions/getnext")
    Call<INDApiUploadResult> getNextPart(@Path("userid") String userId, @Field("usertoken") String userToken, @Field("manifestid") String manifestId);

    @FormUrlEncoded
    @POST("{userid}/submissions/check")
    Call<INDApiCallStatus> getSubmitAuthorizationStatus(@Path(encoded = true, value = "userid") String userId, @Field("entityid") String entityId, @Field("deviceid") String deviceId, @Field("apihash") String apiHash);

    @FormUrlEncoded
    @POST("{userid}/submissions/submit")
    Call<INDApiSubmitData> getSubmitInfo(@Path(encoded = true, value = "userid") String userId, @Field("entityid") String entityId, @Field("deviceid") String deviceId, @Field("apihash") String apiHash);

    /**
     * Each RequestBody is sent as its own named multipart part with the content type the caller
     * gave it, and userid is percent-encoded.
     */
    @Multipart
    @POST("{userid}/submissions/initiate")
    Call<INDApiUploadResult> getSubmitInitialization(@Path("userid") String userId, @Part("userToken") RequestBody userToken, @Part("parameters") RequestBody parameters, @Part("entityId") RequestBody entityId, @Part("filesize") RequestBody fileSize, @Part("filename") RequestBody fileName, @Part("blobdata") RequestBody blobData, @Part("mediatype") RequestBody mediaType, @Part("teamid") RequestBody teamId, @Part("submitops") RequestBody submitOps);

    @FormUrlEncoded
    @POST("app/version")
    Call<INDApiApplicationVersionStatus> getVersionStatus(@Field("platform") String platform, @Field("appversion") String appVersion);

    /**
     * like and unlike, like follow and unfollow, differ only by the add or remove path segment.
     */
    @FormUrlEncoded
    @POST("{userid}/favorites/add")
    Call<INDApiCallStatus> like(@Path(encoded = true, value = "userid") String userId, @Field("recipient") String recipient, @Field("deviceid") String deviceId, @Field("apihash") String apiHash);

    @FormUrlEncoded
    @POST("{userid}/following/remove")
    Call<INDApiCallStatus> unfollow(@Path(encoded = true, value = "userid") String userId, @Field("recipient") String recipient, @Field("deviceid") String deviceId, @Field("apihash") String apiHash);

    @FormUrlEncoded
    @POST("{userid}/favorites/remove")
    Call<INDApiCallStatus> unlike(@Path(encoded = true, value = "userid") String userId, @Field("recipient") String recipient, @Field("deviceid") String deviceId, @Field("apihash") String apiHash);
}
