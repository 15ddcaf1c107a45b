/*
 * Declares the app's HTTP endpoints, which Retrofit turns into a working proxy. Relative paths
 * resolve against the base URL the Retrofit instance was built with. @Query values go into the
 * query string, @Path values replace {key} segments, and @Field values form an
 * application/x-www-form-urlencoded body. Most answers come wrapped in ResultModel, whose data
 * holds the typed payload; the list endpoints answer ResultItemsModel and the version check
 * answers UpdateInfo directly. No endpoint depends on another being called first.
 */
package app.api;

import cn.quavatro.core.bean.ResultItemsModel;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.common.ImageBean;
import cn.quavatro.core.bean.core.SplashBean;
import cn.quavatro.core.bean.core.StoreDataResult;
import cn.quavatro.core.bean.core.UploadConfig;
import cn.quavatro.core.bean.user.UserRule;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.core.bean.view.DataViewBean;

import com.mh.shortx.module.bean.common.FavorBucketBean;
import com.mh.shortx.module.bean.feeds.FeedsDailyBean;
import com.mh.shortx.module.bean.subject.SubjectItemBean;
import com.mh.shortx.module.bean.user.UserDetailBean;
import com.mh.shortx.module.bean.user.UserFavorBean;
import com.mh.shortx.module.bean.widget.WidgetDataBean;

import app.update.UpdateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import io.reactivex.Observable;

/**
 * Retrofit endpoints. Methods returning Observable need a matching call adapter registered
 * with Retrofit; those returning Call must be executed or enqueued by the caller.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("app/feedback")
    Observable<ResultModel<String>> submitFeedback(
            @Field("type") int type,
            @Field("text") String text,
            @Field("email") String email,
            @Field("param") String param
    );

    /**
     * key replaces the {key} segment, so key "abc" calls pay/abc/app. A null key makes Retrofit
     * throw instead of building the request. The answer is a flat string-to-string map.
     */
    @FormUrlEncoded
    @POST("pay/{key}/app")
    Observable<ResultModel<HashMap<String, String>>> getPayParams(
            @Path("key") String key,
            @Field("gid") long gid,
            @Field("appid") String appid
    );

    /**
     * id goes out as a query parameter: id 42 requests app/user/detail?id=42.
     */
    @GET("app/user/detail")
    Observable<ResultModel<UserDetailBean>> getUserDetail(
            @Query("id") long id
    );

    /**
     * A null no drops the "no" parameter from the query string entirely, and the answer is a
     * String payload.
     */
    @GET("app/user/exist")
    Observable<ResultModel<String>> checkUserExist(
            @Query("no") String no
    );

    /**
     * Both tuid and time are sent in the form body as the decimal text of their long values.
     */
    @FormUrlEncoded
    @POST("app/user/dark_room")
    Observable<ResultModel<String>> blockUser(
            @Field("tuid") long tuid,
            @Field("time") long time
    );

    /**
     * Takes no parameters, and the count is read from the Long payload of ResultModel.
     */
    @GET("pay/score/count")
    Observable<ResultModel<Long>> getScoreCount();

    /**
     * Like convertScore, this endpoint reports through the ResultModel code and message whether it
     * took effect; the payload is only a String.
     */
    @FormUrlEncoded
    @POST("pay/score/task_done")
    Observable<ResultModel<String>> reportScoreTask(
            @Field("tid") long tid,
            @Field("score") long score
    );

    @FormUrlEncoded
    @POST("pay/score/convert")
    Observable<ResultModel<String>> convertScore(
            @Field("gid") long gid
    );

    /**
     * Answers the whole daily list in one response; unlike getItems, it has no paging parameters.
     */
    @GET("app/lists/daily")
    Observable<ResultModel<ArrayList<FeedsDailyBean>>> getDailyFeeds();

    /**
     * Returns Call, so it can run synchronously through execute() on a worker thread. A null base
     * omits the base parameter from the query.
     */
    @GET("app/user/async_favor")
    Call<ResultModel<List<UserFavorBean>>> getAsyncFavors(@Query("base") String base);

    /**
     * key fills the path and must be non-null, while a null mode or param is simply dropped from
     * the query string.
     */
    @GET("app/widget/{key}")
    Call<ResultModel<WidgetDataBean>> getWidgetData(
            @Path("key") String key,
            @Query("mode") String mode,
            @Query("param") String param);

    /**
     * Shares its path with operateFavorBucket: the GET reads the buckets and the POST changes one.
     * FavorBucketTask is the observer typed for this answer.
     */
    @GET("app/posts_favor/bucket")
    Observable<ResultModel<ArrayList<FavorBucketBean>>> getFavorBuckets();

    /**
     * Answers a Long payload, the type FavorOperationTask consumes. That task treats code 0 as
     * success and drops the cached bucket list.
     */
    @FormUrlEncoded
    @POST("app/posts_favor/bucket")
    Observable<ResultModel<Long>> operateFavorBucket(@Field("id") long id, @Field("action")  String action, @Field("param") String param);

    /**
     * Has the same id/action/param shape as operateFavorBucket but targets posts, and the answer
     * is only a String.
     */
    @FormUrlEncoded
    @POST("app/posts/operate")
    Observable<ResultModel<String>> operatePost(@Field("id") long id, @Field("action") String action, @Field("param") String param);

    /**
     * Adds tid and data to the id/action pair. data travels as one string, so structured input has
     * to be serialised by the caller first.
     */
    @FormUrlEncoded
    @POST("app/posts/audit")
    Observable<ResultModel<String>> auditPost(@Field("id") long id, @Field("action") String action, @Field("tid") long tid, @Field("data") String data);

    /**
     * A batch goes out as a single data field. Because this returns Call, the caller can block on
     * execute() for the result.
     */
    @FormUrlEncoded
    @POST("app/posts/batch_operate")
    Call<ResultModel<String>> batchOperatePosts(@Field("data") String data);

    /**
     * Posts name, avatar, text and data in one form body and answers the SubjectItemBean the
     * server returns. Any null field is left out.
     */
    @FormUrlEncoded
    @POST("app/subject/get")
    Observable<ResultModel<SubjectItemBean>> createSubject(@Field("name") String name, @Field("avatar") String avatar, @Field("text") String text, @Field("data") String data);

    // Endpoints below were added for callers of the build; their paths are not in the code that calls them and
    // follow the naming of the ones above (inferred).

    @GET("app/lists/items")
    Observable<ResultItemsModel> getItems(@Query("path") String path, @Query("psize") int psize,
                                          @Query("caller") String caller, @Query("total") boolean total,
                                          @Query("order") int order, @Query("base") String base,
                                          @Query("t") long time);

    /**
     * url is a full http(s) list address.
     */
    @GET
    Observable<ResultItemsModel> getItemsByUrl(@Url String url, @Query("psize") int psize,
                                               @Query("caller") String caller, @Query("total") boolean total,
                                               @Query("order") int order, @Query("base") String base);

    /**
     * Fetches a single view by its string id; getDataViews takes the same id but answers a list.
     */
    @GET("app/view/get")
    Observable<ResultModel<DataViewBean>> getDataView(@Query("id") String id);

    @GET("app/view/list")
    Observable<ResultModel<ArrayList<DataViewBean>>> getDataViews(@Query("id") String id);

    /**
     * Takes no parameters, and the whole splash list comes back in one answer.
     */
    @GET("app/splash/list")
    Observable<ResultModel<ArrayList<SplashBean>>> getSplashes();

    /**
     * The Java parameter lastId travels under the wire name last. A null sno is omitted from the
     * query.
     */
    @GET("app/insert/get")
    Call<ResultModel<ImageBean>> getInsert(@Query("sno") String sno, @Query("time") long time, @Query("last") long lastId);

    /**
     * versions: JSON object of config name to the version held; answers the names whose version changed.
     */
    @FormUrlEncoded
    @POST("app/config/check")
    Call<ResultModel<Map<String, String>>> checkVersions(@Field("type") String type, @Field("data") String versions);

    /**
     * The config text comes back as the String payload of ResultModel. type, name and ver are all
     * query values, and any null one is omitted.
     */
    @GET("app/config/get")
    Call<ResultModel<String>> getConfig(@Query("type") String type, @Query("name") String name, @Query("ver") String ver);

    /**
     * Sends no parameters, and the answer is the UserRule payload.
     */
    @GET("app/user/rule")
    Observable<ResultModel<UserRule>> getUserRule();

    /**
     * data: JSON object of the login parameters.
     */
    @FormUrlEncoded
    @POST("app/user/login")
    Observable<ResultModel<UserToken>> login(@Field("data") String data, @Field("brand") String brand,
                                             @Field("model") String model, @Field("net") String net);

    @POST("app/user/logout")
    Observable<ResultModel<String>> logout();

    /**
     * refToken is sent as ref_token, and a fresh UserToken comes back in the same shape that login
     * returns.
     */
    @FormUrlEncoded
    @POST("app/user/refresh_token")
    Observable<ResultModel<UserToken>> refreshToken(@Field("ref_token") String refToken);

    /**
     * Like login, the payload goes as one data string rather than as separate fields.
     */
    @FormUrlEncoded
    @POST("app/user/bind")
    Observable<ResultModel<String>> bindAuthorization(@Field("data") String data);

    @FormUrlEncoded
    @POST("app/user/task")
    Observable<ResultModel<String>> submitTask(@Field("data") String data);

    /**
     * type is an int sent as its decimal text. platform and alias are omitted from the body when
     * null.
     */
    @FormUrlEncoded
    @POST("app/push/register")
    Observable<ResultModel<String>> registerPushDevice(@Field("type") int type, @Field("platform") String platform,
                                                       @Field("alias") String alias);

    /**
     * Identifies the user by uid rather than by the alias used at registration.
     */
    @FormUrlEncoded
    @POST("app/push/unregister")
    Observable<ResultModel<String>> unregisterPushUser(@Field("type") int type, @Field("uid") long uid);

    /**
     * registrationId goes out under the wire name rid, and a null param is dropped from the body.
     */
    @FormUrlEncoded
    @POST("app/push/tag")
    Observable<ResultModel<String>> updatePushTag(@Field("action") String action, @Field("platform") String platform,
                                                  @Field("rid") String registrationId, @Field("tag") String tag,
                                                  @Field("param") String param);

    /**
     * The whole report travels as a single data string.
     */
    @FormUrlEncoded
    @POST("app/push/report")
    Observable<ResultModel<String>> reportPush(@Field("data") String data);

    /**
     * versions is posted under the name data. The answer maps names to Long values, unlike
     * checkVersions, whose map holds strings.
     */
    @FormUrlEncoded
    @POST("app/obb/versions")
    Call<ResultModel<Map<String, Long>>> queryObbVersions(@Field("data") String versions);

    /**
     * Call-based like queryStore and commitStore, so the three can run one after another on a
     * worker thread with execute().
     */
    @GET("app/upload/config")
    Call<ResultModel<UploadConfig>> uploadConfig(@Query("bucket") String bucket);

    /**
     * hasExpiry goes out as has_expiry with the text true or false, and expiry as a decimal long.
     * Both are sent even when hasExpiry is false.
     */
    @FormUrlEncoded
    @POST("app/upload/query")
    Call<ResultModel<StoreDataResult>> queryStore(@Field("hash") String hash, @Field("key") String key,
                                                  @Field("expiry") long expiry, @Field("has_expiry") boolean hasExpiry);

    /**
     * Twelve form fields are bound by position. taskBucket travels as task_bucket and hasExpiry as
     * has_expiry, booleans go as true or false text, and any null String field is left out of the
     * body.
     */
    @FormUrlEncoded
    @POST("app/upload/commit")
    Call<ResultModel<StoreDataResult>> commitStore(@Field("url") String url, @Field("name") String name,
                                                   @Field("hash") String hash, @Field("size") long size,
                                                   @Field("mime") String mime, @Field("info") String info,
                                                   @Field("bucket") String bucket, @Field("task_bucket") String taskBucket,
                                                   @Field("key") String key, @Field("expiry") long expiry,
                                                   @Field("has_expiry") boolean hasExpiry,
                                                   @Field("override") boolean override);

    /**
     * Answers the newest version when it is newer than ver (the installed version code).
     */
    @GET("app/version/check")
    Observable<UpdateInfo> checkUpdate(@Query("ver") int ver);

}
