package app.api;

import cn.quavatro.core.bean.ResultModel;

import com.mh.shortx.module.bean.common.FavorBucketBean;
import com.mh.shortx.module.bean.feeds.FeedsDailyBean;
import com.mh.shortx.module.bean.subject.SubjectItemBean;
import com.mh.shortx.module.bean.user.UserDetailBean;
import com.mh.shortx.module.bean.user.UserFavorBean;
import com.mh.shortx.module.bean.widget.WidgetDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import app.reactive.ReactiveSource;

/**
 * Retrofit endpoints. Methods returning ReactiveSource need a matching call adapter registered
 * with Retrofit; those returning Call must be executed or enqueued by the caller.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("app/feedback")
    ReactiveSource<ResultModel<String>> submitFeedback(
            @Field("type") int type,
            @Field("text") String text,
            @Field("email") String email,
            @Field("param") String param
    );

    /**
     * key fills the {key} segment, so one method reaches pay/<key>/app for any key; Retrofit
     * URL-encodes the value.
     */
    @FormUrlEncoded
    @POST("pay/{key}/app")
    ReactiveSource<ResultModel<HashMap<String, String>>> getPayParams(
            @Path("key") String key,
            @Field("gid") long gid,
            @Field("appid") String appid
    );

    @GET("app/user/detail")
    ReactiveSource<ResultModel<UserDetailBean>> getUserDetail(
            @Query("id") long id
    );

    @GET("app/user/exist")
    ReactiveSource<ResultModel<String>> checkUserExist(
            @Query("no") String no
    );

    @FormUrlEncoded
    @POST("app/user/dark_room")
    ReactiveSource<ResultModel<String>> blockUser(
            @Field("tuid") long tuid,
            @Field("time") long time
    );

    @GET("pay/score/count")
    ReactiveSource<ResultModel<Long>> getScoreCount();

    @FormUrlEncoded
    @POST("pay/score/task_done")
    ReactiveSource<ResultModel<String>> reportScoreTask(
            @Field("tid") long tid,
            @Field("score") long score
    );

    @FormUrlEncoded
    @POST("pay/score/convert")
    ReactiveSource<ResultModel<String>> convertScore(
            @Field("gid") long gid
    );

    @GET("app/lists/daily")
    ReactiveSource<ResultModel<ArrayList<FeedsDailyBean>>> getDailyFeeds();

    @GET("app/user/async_favor")
    Call<ResultModel<List<UserFavorBean>>> getAsyncFavors(@Query("base") String base);

    /**
     * Retrofit leaves a null mode or param out of the query string.
     */
    @GET("app/widget/{key}")
    Call<ResultModel<WidgetDataBean>> getWidgetData(
            @Path("key") String key,
            @Query("mode") String mode,
            @Query("param") String param);

    /**
     * Same path as operateFavorBucket: GET lists the buckets, POST changes one.
     */
    @GET("app/posts_favor/bucket")
    ReactiveSource<ResultModel<ArrayList<FavorBucketBean>>> getFavorBuckets();

    @FormUrlEncoded
    @POST("app/posts_favor/bucket")
    ReactiveSource<ResultModel<Long>> operateFavorBucket(@Field("id") long id, @Field("action")  String action, @Field("param") String param);

    @FormUrlEncoded
    @POST("app/posts/operate")
    ReactiveSource<ResultModel<String>> operatePost(@Field("id") long id, @Field("action") String action, @Field("param") String param);

    @FormUrlEncoded
    @POST("app/posts/audit")
    ReactiveSource<ResultModel<String>> auditPost(@Field("id") long id, @Field("action") String action, @Field("tid") long tid, @Field("data") String data);

    /**
     * All operations travel in the single data field.
     */
    @FormUrlEncoded
    @POST("app/posts/batch_operate")
    Call<ResultModel<String>> batchOperatePosts(@Field("data") String data);

    @FormUrlEncoded
    @POST("app/subject/get")
    ReactiveSource<ResultModel<SubjectItemBean>> createSubject(@Field("name") String name, @Field("avatar") String avatar, @Field("text") String text, @Field("data") String data);

}
