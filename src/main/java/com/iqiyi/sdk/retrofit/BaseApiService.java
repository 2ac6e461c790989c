/*
 * Retrofit interface behind RetrofitHttpClient. executeGet, executePost and uploadFiles take the
 * endpoint as an encoded path value appended to the base URL, so slashes in it stay slashes.
 * executeGet sends params as a query map that is already encoded, executePost form-encodes them,
 * and uploadFiles posts prebuilt multipart parts.
 */
package com.iqiyi.sdk.retrofit;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface BaseApiService {

    //GET方式提交参数
    @GET("{url}")
    Observable<ResponseBody> executeGet(@Path(value = "url", encoded = true) String url, @HeaderMap Map<String, Object> headers, @QueryMap(encoded = true) Map<String, Object> params);

    @FormUrlEncoded
    @POST("{url}")
    Observable<ResponseBody> executePost(@Path(value = "url", encoded = true) String url, @HeaderMap Map<String, Object> headers, @FieldMap Map<String, Object> params);

    @Multipart
    @POST("{url}")
    Observable<ResponseBody> uploadFiles(@Path(value = "url", encoded = true) String url, @HeaderMap() Map<String, Object> headers, @Part()List<MultipartBody.Part> parts);

    /**
     * The quotes inside the part name end the name early, so the Content-Disposition header reads
     * name="image"; filename="image.jpg" for the single body.
     */
    @Multipart
    @POST("{url}")
    Observable<ResponseBody> uploadFile(@Path("url")String url, @Part("image\"; filename=\"image.jpg")RequestBody file);

    @Streaming
    @GET()
    Observable<ResponseBody> downloadFile(@Url String fileUrl);

}
