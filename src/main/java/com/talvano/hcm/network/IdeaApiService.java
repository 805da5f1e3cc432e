/*
 * Declares the Retrofit endpoints used by the app, each returning an RxJava Observable that sends
 * nothing until it is subscribed. RetrofitHelper binds this one interface to several base URLs, so
 * a method only works on the instance whose server serves its path. Paths have no leading slash,
 * so Retrofit appends them to the base URL's path. Most results come wrapped in BasicResponse,
 * some in BaseResultBean, and signCloud returns SigninCloudBean directly.
 */
package com.talvano.hcm.network;

import com.talvano.hcm.bean.AuthDataBean;
import com.talvano.hcm.bean.BaseResultBean;
import com.talvano.hcm.bean.HeartBeatBean;
import com.talvano.hcm.bean.MenuItemBean;
import com.talvano.hcm.bean.PurviewBean;
import com.talvano.hcm.bean.SigninCloudBean;
import com.talvano.hcm.bean.UploadBean;
import com.talvano.hcm.bean.VersionResult;
import com.talvano.hcm.bean.WindosBean;
import com.talvano.hcm.bean.WindosBeanRequest;
import com.talvano.hcm.utils.rxJava.entity.BasicResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface IdeaApiService {
    /**
     * Each entry of the map becomes a query parameter of this GET request.
     */
    @GET("api/auth/app/loginByPasswordApp")
    Observable<BasicResponse<AuthDataBean>> login(@QueryMap Map<String, String> requestData);

    @POST("api/auth0/index")
    Observable<BasicResponse<List<MenuItemBean>>> authIndex();


    /**
     * Each part in the list is written as its own section of one multipart body.
     */
    @Multipart
    @POST("api/file/uploadFiles")
    Observable<BasicResponse<List<UploadBean>>> commonUploadFiles(@Part List<MultipartBody.Part> requestData);

    @Multipart
    @POST("api/file/uploadFile")
    Observable<BasicResponse<UploadBean>> commonUpload(@Part MultipartBody.Part requestData);

    /**
     * The map is turned into the request body by the converter configured when IdeaApi builds the
     * service.
     */
    @POST("api/auth/checkVersion")
    Observable<BasicResponse<VersionResult>> checkVersion(@Body Map<String,String> requestData);

    @POST("api/auth0/getCode")
    Observable<BasicResponse<String>> getCode(@Body Map<String, String> requestData);

    @POST("api/auth0/subApplicationEnterPurview")
    Observable<BasicResponse<PurviewBean>> subApplicationEnterPurview(@Body Map<String, String> requestData);

    @POST("api/windows/list")
    Observable<BasicResponse<WindosBean>> windosList(@Body WindosBeanRequest requestData);

    @POST("api/windows/detail")
    Observable<BaseResultBean> windosDetail(@Body Map<String,String> requestData);

    /**
     * The token is passed per call as a header; Retrofit leaves out a header whose value is null.
     */
    @POST("api/trainClass/faceSign")
    Observable<BasicResponse<Map<String,String>>> faceSign(@Header("x-access-token")String accessToken,@Body Map<String,String> requestData);

    /**
     * The .do endpoints here match the auth instance's base, which shares host, port and path with
     * NeuStringPostRequest's constants.
     */
    @GET("newGetPhone.do")
    Observable<BaseResultBean> newGetPhone(@Query("userName") String username);

    @GET("newSendCodeMessage.do")
    Observable<BaseResultBean> newSendCodeMessage(@QueryMap Map<String,String> requestData);

    @POST("api/auth0/heartbeat")
    Observable<BasicResponse<HeartBeatBean>> heartbeat();

    /**
     * A POST whose values all go into the query string, so its request body is empty.
     */
    @POST("newSetUserPwd.do")
    Observable<BaseResultBean> newSetUserPwd(@QueryMap Map<String,String> requestData);

    @GET("newGetPasswordRule.do")
    Observable<BaseResultBean> newGetPasswordRule();

    /**
     * Unlike the other endpoints, the response is parsed straight into SigninCloudBean with no
     * wrapper.
     */
    @GET("cloudPartyH5/messageSecond/sigin.do")
    Observable<SigninCloudBean> signCloud(@Header("x-access-token")String accessToken,@QueryMap Map<String,String> requestData);

}
