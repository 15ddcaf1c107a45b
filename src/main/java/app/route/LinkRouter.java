/*
 * Routes app action strings to screens. handleLocal tests the action against paths in a fixed
 * order, starts the matching activity, page or network load, and returns true once a branch claims
 * the action, even when that branch then opens nothing. toUri turns a bare path into a full Uri so
 * that ParamParser can read its query parameters. The two data-view branches first try a value
 * cached in ConfigManager under a key built from the id; otherwise they fetch from ApiService on
 * the io scheduler, open the result on the main thread and store it under the same key. openViews
 * picks a single or a tabbed screen by list size.
 */
package app.route;

import android.content.Context;
import android.net.Uri;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.view.DataViewBean;

import com.mh.shortx.App;
import com.mh.shortx.ui.common.CommonDataMultipleTabActivity;
import com.mh.shortx.ui.common.CommonDataViewActivity;
import com.mh.shortx.ui.essay.EssayActivity;
import com.mh.shortx.ui.main.MainViewActivity;
import com.mh.shortx.ui.setting.page.FeedbackPageFragment;
import com.mh.shortx.ui.splash.SplashActivity;

import app.command.UrlCommandDispatcher;
import app.rx.BaseObserver;
import app.feeds.ToastUtils;
import app.util.ParamParser;
import app.feed.FavorManager;
import app.core.ConfigManager;
import app.user.UserManager;
import navigation.PageRouter;
import network.ApiClient;
import app.api.ApiService;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

public class LinkRouter extends UrlCommandDispatcher.UrlCommand {

    /**
     * Patterns passed to matches and extractGroup; a group written (\\d{0,}) accepts zero digits,
     * while postPage's (\\d+) needs at least one.
     */
    public final static String feedbackPage = "/feedback.html";
    public final static String topicPosts = "/posts/topic";
    public final static String topicPostsPage = "/posts/topic/(\\d{0,})";
    public final static String postPage = "/posts/(\\d+)";
    public final static String publishPath = "/posts/publish";
    public final static String userProfile = "/user/profile/(\\d{0,})";

    public final static String userEdit = "/user/edit";
    public final static String userFans = "/user/fans/(\\d{0,})";
    public final static String userFollow = "/user/follow/(\\d{0,})";
    public final static String userPosts = "/user/posts";
    public final static String userFavor = "/user/favor";
    public final static String userLike = "/user/like";
    public final static String userLook = "/user/look";

    public final static String appointmentView = "/view/appointment";

    /**
     * 工具方法 用于分析Scheme Uri
     * @param action 分析的口令
     * @return uri
     */
    public static Uri toUri(String action){
        // A null action yields a fixed fallback http Uri instead of null, so callers can read
        // parameters without a null check.
        if(action==null){
            return Uri.parse("http://app.example");
        }
        // A bare path such as /page/view.html?id=5 becomes a custom-scheme Uri with host view and
        // that path, so its query can be parsed; any other action is parsed as given.
        if(action.startsWith("/")){
            return Uri.parse("yijuyulu://view"+action);
        }
        return Uri.parse(action);
    }

    @Override
    public boolean handle(Context context, Object data, String action, String text, String params) {
        return false;
    }

    /**
     * 从本地App处理口令
     * @param context 上下文
     * @param data 附加数据
     * @param action 处理的口令
     * @return 已处理 返回true  未处理 返回false
     */
    @Override
    public boolean handleLocal(Context context, Object data, String action, boolean isLogin) {
        // Stays 0 when the id cannot be read, which the check below treats as invalid.
        long postId = 0;
        if(matches(postPage,action)){
            try {
                // Any failure, such as a null group or a number too large for a long, is swallowed
                // and leaves postId at 0.
                postId = Long.parseLong(extractGroup(action,postPage,null));
            }catch (Exception ignore){}

            // A bad id still returns true, so the action counts as handled though nothing opens.
            if(postId < 1){
                return true;
            }
            EssayActivity.startFromContext(context,postId, null, -1);
            return true;
        }else  if(action.contains("/main/view.html")){

            Uri uri = toUri(action);
            String key = ParamParser.getUriString(uri,"key","");
            // Starts MainViewActivity directly only when the tracker already holds one; otherwise
            // it goes through the splash screen with the home flag.
            if(App.getInstance().getActivityTracker().findActivity(MainViewActivity.class)!=null){
                MainViewActivity.start(context, key);
            }else {
                SplashActivity.startWithHomeFlag(context,true);
            }
            return true;
        }else  if(matches(feedbackPage,action)){

            PageRouter.openPage(context,FeedbackPageFragment.class.getSimpleName(),null);

            return true;
        }else  if(matches(userFavor,action)){
            if(UserManager.getInstance().isLoggedIn()){
                FavorManager.openFavorList(context);
            }else {
                // Logged-out users only get a hint, yet the action is still reported handled.
                ToastUtils.showHint("请登陆后操作!");
            }

            return true;
        }else  if(action.contains("/page/view.html")){

            Uri uri = toUri(action);
            // id defaults to 0 and cache to "true"; for example ?id=7&cache=false skips the cache
            // read and always requests id 7.
            long user_id = ParamParser.getUriLong(uri,"id",0);
            boolean isUseCache = "true".equals(ParamParser.getUriString(uri,"cache","true"));
            if(user_id<1){
                return true;
            }

            // 先读取缓存的部分
            if(isUseCache){
                try {
                    // Key data_view_7 for id 7; any exception while reading, such as a stored
                    // value of another type, falls through to the network request.
                    DataViewBean cache = ConfigManager.getInstance().getCachedOr("data_view_"+user_id,null);
                    // A missing or invalid cached bean also falls through to the request.
                    if(cache!=null && cache.isValid()){
                        CommonDataViewActivity.start(context,cache.getName(),cache);
                        return true;
                    }
                }catch (Exception ignore){}
            }

            // The request runs on the io scheduler and results arrive on the main thread, where
            // activities are started and toasts shown; true is returned before any result arrives.
            ApiClient.createService(ApiService.class).getDataView(""+user_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<ResultModel<DataViewBean>>() {
                @Override
                public void onNext(ResultModel<DataViewBean> result) {
                    if(result.getCode()==0 && result.getData()!=null && result.getData().isValid()){
                        CommonDataViewActivity.start(context,result.getData().getName(),result.getData());
                        // Saved only after a successful open, under the same key the cache read
                        // uses.
                        ConfigManager.getInstance().saveAsyncWithExpiry("data_view_"+user_id,result.getData(),0);
                    }else {
                        // A nonzero code or invalid data shows the server message; the string
                        // concatenation prints a null message as "null".
                        ToastUtils.showMessage(""+result.getMsg());
                    }
                }
                @Override
                public void onError(Throwable t) {
                    ToastUtils.showMessage("获取View信息失败,请重试!");
                }
            });

            return true;
        }else  if(action.contains("/page/views.html")){

            Uri uri = toUri(action);
            long user_id = ParamParser.getUriLong(uri,"id",0);
            String title = ParamParser.getUriString(uri,"title","");
            // tab defaults to an empty string, so useTab is true only when tab=true is given.
            boolean useTab = "true".equals(ParamParser.getUriString(uri,"tab",""));
            boolean isUseCache = "true".equals(ParamParser.getUriString(uri,"cache","true"));
            if(user_id<1){
                return true;
            }

            // 先读取缓存的部分
            if(isUseCache){
                try {
                    // Key data_views_7 for id 7; an empty cached list is treated like a miss.
                    ArrayList<DataViewBean> cache = ConfigManager.getInstance().getCachedOr("data_views_"+user_id,null);
                    if(cache!=null && cache.size() > 0){
                        openViews(context,title,cache,useTab);
                        return true;
                    }
                }catch (Exception ignore){}
            }

            ApiClient.createService(ApiService.class).getDataViews(""+user_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<ResultModel<ArrayList<DataViewBean>>>() {
                @Override
                public void onNext(ResultModel<ArrayList<DataViewBean>> result) {
                    if(result.getCode()==0 && result.getData()!=null && result.getData().size()>0){
                        openViews(context,title,result.getData(),useTab);
                        ConfigManager.getInstance().saveAsyncWithExpiry("data_views_"+user_id,result.getData(),0);
                    }else {
                        ToastUtils.showMessage(""+result.getMsg());
                    }
                }
                @Override
                public void onError(Throwable t) {
                    ToastUtils.showMessage("获取Views信息失败,请重试!");
                }
            });

            return true;
        }
        return false;
    }

    public void openViews(Context context, String title, ArrayList<DataViewBean> views,boolean useTab){
        // Null or empty lists open nothing.
        if(views==null || views.size()<1){
            return;
        }
        // More than one view opens the tabbed screen at index 0; a single element opens directly,
        // and a single null element opens nothing.
        if(views.size()>1){
            CommonDataMultipleTabActivity.start(context,views,0);
        }else {
            if(views.get(0)!=null){
                DataViewBean data = views.get(0);
                CommonDataViewActivity.start(context,data.getName(),data);
            }
        }
    }


}
