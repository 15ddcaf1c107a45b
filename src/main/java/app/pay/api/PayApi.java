/*
 * Retrofit interface that POSTs a form-encoded pay request to pay/{key}/app with the gid and appid
 * fields. The reply comes through an RxJava Observable as a ResultModel wrapping a string map.
 */
package app.pay.api;

import cn.quavatro.core.bean.ResultModel;

import java.util.HashMap;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PayApi {
    @POST("pay/{key}/app")
    @FormUrlEncoded
    Observable<ResultModel<HashMap<String, String>>> requestPay(
            @Path("key") String key,
            @Field("gid") long gid,
            @Field("appid") String wxId
    );

}
