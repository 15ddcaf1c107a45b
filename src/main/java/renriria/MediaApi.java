/*
 * Retrofit service for the media backend that returns RxJava Observables wrapping ResultModel.
 * Splash and feed lists are fetched with GET query parameters (app id, placement id, item count),
 * and events are reported with a form-encoded POST.
 */
package renriria;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.component.media.ed.bean.NativeMediaBean;
import cn.quavatro.core.component.media.ed.bean.SplashMediaBean;

import java.util.ArrayList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import io.reactivex.Observable;

/**
 * Paths are relative to the host passed to getService.
 */
public interface MediaApi {
    @GET("app/media/splash")
    Observable<ResultModel<ArrayList<SplashMediaBean>>> getSplashMedia(
            @Query("appid") String appid,
            @Query("id") String id,
            @Query("size") int size);

    @GET("app/media/feeds")
    Observable<ResultModel<ArrayList<NativeMediaBean>>> getFeedMedia(
            @Query("appid") String appid,
            @Query("id") String id,
            @Query("size") int size);


    /**
     * The placement id is sent as cid and the content id as id; NativeMediaController sends
     * "exposure" and "click" as the action.
     */
    @FormUrlEncoded
    @POST("app/media/report")
    Observable<ResultModel<String>> reportMedia(
            @Field("appid") String appid,
            @Field("cid") String id,
            @Field("id") long contentId,
            @Field("action") String action);
}
