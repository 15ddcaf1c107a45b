/*
 * Holds the app's login state: the user token, the permission rule and the user detail, kept in
 * the instance that getInstance returns. Login, token refresh and logout call the API service on
 * io threads and deliver replies on the main thread. LoginObserver stores a returned token through
 * persistToken and then loadRule fetches the rule. persistToken saves the token in ConfigManager
 * and drops the rule and detail when the user changes; the constructor reads that saved token back
 * and refreshes it. Changes are announced on the EventBus as UserTokenValue, UserRule and
 * UpdateEvent posts.
 */
package app.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.core.ConfigManager;
import app.rx.BaseObserver;
import app.rx.ResultObserver;
import app.util.AppUtils;
import app.util.Md5Utils;
import network.ApiClient;
import app.user2.UserTokenValue;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.user.UserRule;
import cn.quavatro.core.bean.user.UserToken;
import functional.NamedConsumer;
import app.api.ApiService;
import com.mh.shortx.module.bean.user.UserDetailBean;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserManager {

    /**
     * Set by the first getInstance call.
     */
    public static UserManager instance;

    /**
     * Current login token, or null when logged out; isLoggedIn also requires token.isValid().
     */
    public UserToken token;

    /**
     * Permission rule of the current user, or null until loadRule gets one. persistToken and
     * logout reset it.
     */
    public UserRule rule;

    public UserManager() {
        try {
            // Reads the token that persistToken saved under the same key. Any exception, such as a
            // failed cast, leaves token null.
            token = (UserToken) ConfigManager.getInstance().getCached("user_authorize_token");
            if (token != null) {
                // Starts an asynchronous refresh whose reply reaches LoginObserver with events off
                // and no callback.
                refreshToken();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Static accessors that RuleObserver and LoginObserver use to read and write the shared
     * instance.
     */
    public static UserRule getRule(UserManager manager) {
        return manager.rule;
    }

    public static void setRule(UserManager manager, UserRule rule) {
        manager.rule = rule;
    }

    public static void saveTokenFor(UserManager manager, UserToken token) {
        manager.persistToken(token);
    }

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * False whenever no rule is loaded, even for a logged-in user; loadRule fills it.
     */
    public boolean hasPermission(String policy) {
        return rule != null && rule.check(policy);
    }

    /**
     * -1 stands for logged out, and postUpdate sends it in UpdateEvent after logout.
     */
    public long getUid () {
        return isLoggedIn() ? token.getUid() : -1;
    }

    public UserRule getLoggedInRule() {
        return isLoggedIn() ? rule : null;
    }

    public UserToken getToken() {
        return token;
    }

    public boolean isLoggedIn() {
        return (token != null && token.isValid());
    }

    /**
     * Answers through one of three paths: null at once when logged out, the cached rule at once,
     * or a server fetch whose result RuleObserver hands to the consumer on the main thread.
     */
    public void loadRule(NamedConsumer<UserRule> consumer) {
        if (!isLoggedIn()) {
            if (consumer != null) {
                consumer.accept(null);
            }
            return;
        }

        if (rule != null) {
            if (consumer != null) {
                consumer.accept(rule);
            }
            return ;
        }

        ApiClient.createService(ApiService.class)
                .getUserRule()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RuleObserver(consumer));
    }

    /**
     * One-shot observer: callback is cleared after the first onNext or onError, so the consumer
     * fires at most once.
     */
    public static class RuleObserver extends ResultObserver<UserRule> {
        public NamedConsumer<UserRule> callback;


        public RuleObserver(NamedConsumer<UserRule> consumer) {
            this.callback = consumer;
        }

        @Override
        public void onNext(@NonNull ResultModel<UserRule> model) {
            UserRule rule = null;
            // Any non-zero code or missing data stores null, which replaces a rule loaded earlier.
            if (model.getCode() == 0 && model.getData() != null) {
                rule = model.getData();
            }

            UserManager.setRule(UserManager.getInstance(), rule);
            if (callback != null) {
                callback.accept(rule);
            }
            // The rule event and UpdateEvent go out only when a rule was actually received.
            if (rule != null) {
                EventBus.getDefault().post(rule);
                // The user page shows the admin entry by the rule: it refreshes on the update event.
                UserManager.getInstance().postUpdate();
            }
            callback = null;
        }

        @Override
        public void onError(@NonNull Throwable e) {
            if (callback != null) {
                // On failure the consumer receives whatever rule is already stored, possibly null.
                callback.accept(UserManager.getRule(UserManager.getInstance()));
            }
            callback = null;
        }
    }

    public interface LoginCallback {
        void onLoginResult(boolean result, String msg, UserToken token);
    }

    /**
     * Handles replies to login (postEvents true) and token refresh (postEvents false). A refresh
     * posts no UserTokenValue or UpdateEvent.
     */
    public static class LoginObserver implements Observer<ResultModel<UserToken>> {

        public LoginCallback callback;

        public final boolean postEvents;

        public LoginObserver(boolean postEvents, LoginCallback callback) {
            this.callback = callback;
            this.postEvents = postEvents;
        }

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(ResultModel<UserToken> result) {
            if (result == null) {
                if (callback != null) {
                    callback.onLoginResult(false, "未知错误，请联系管理员！", null);
                }
                return;
            } else if(result.getCode() == 0 && result.getData() != null && result.getData().isValid()) {
                // Reached only on code 0 with a token that reports itself valid; every other reply
                // falls to the branches below.
                UserToken token = result.getData();
                if (!postEvents) {
                    // A refresh passes the current token to fillInfo before the new one is stored.
                    token.fillInfo(getInstance().getToken());
                }
                // The token is stored before the callback runs, so the callback already sees
                // isLoggedIn() true.
                saveTokenFor(getInstance(), token);
                if (callback != null) {
                    callback.onLoginResult(true, "", token);
                }
                if (postEvents) {
                    EventBus.getDefault().post(new UserTokenValue(token.getUid(), token));
                    getInstance().postUpdate();
                }
                // 开始加载用户权限
                UserManager.getInstance().loadRule(null);
            } else if (result.getCode() == -3000){
                // token 失效
                saveTokenFor(getInstance(), null);
                // The saved token was cleared just above, and that also resets rule and detail.
                if (callback != null) {
                    callback.onLoginResult(false, "登陆失效", null);
                }
                if (postEvents) {
                    EventBus.getDefault().post(new UserTokenValue(-1L));
                    getInstance().postUpdate();
                }
            } else {
                // Other server errors pass the server's message on and leave the stored token as
                // it was.
                if (callback != null) {
                    callback.onLoginResult(false, result.getMsg(), null);
                }
            }
            // Cleared after every outcome so one observer answers its callback only once.
            callback = null;
        }

        @Override
        public void onError(Throwable e) {
            if (callback != null) {
                callback.onLoginResult(false, "连接服务器错误！", null);
            }
            callback = null;
        }

        @Override
        public void onComplete() {
            callback = null;
        }

    }

    /**
     * Builds the password-login payload. The password goes through Md5Utils.md5String, and login
     * adds the device field.
     */
    public void loginWithPassword(String username, String password, LoginCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("type", "common");
        data.put("username", username);
        data.put("password", Md5Utils.md5String(password));
        login(data, callback);
    }

    public void login(@NonNull Map<String, String> data, LoginCallback callback) {
        // An empty map ends here with a failure callback and no request.
        if (data == null || data.size() < 1){
            if (callback != null) {
                callback.onLoginResult(false, "登录信息不完整!", null);
            }
            return;
        }
        // Writes into the caller's map, so that map must accept put.
        data.put("device", "android");
        ApiClient.createService(ApiService.class)
                .login(
                        // 将登陆请求参数包装成 json string
                        new JSONObject(data).toString(),
                        Build.BRAND,
                        Build.MODEL,
                        AppUtils.currentNetworkType()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginObserver(true, callback));
    }

    /** The server answered -3000 (session expired): logs out and asks the user to log in again. */
    public void onLoginExpired() {
        // Called from io threads too: the logout and the notice go through the main thread.
        Runnable expire = () -> {
            logout();
            app.feeds.ToastUtils.showHint("请重新登陆后操作!");
        };
        // On the main thread the work runs at once; otherwise it is queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            expire.run();
        } else {
            new Handler(Looper.getMainLooper()).post(expire);
        }
    }

    public void logout() {
        // Does nothing when already logged out, so the logout events are not posted again.
        if (isLoggedIn()) {
            // uid is read before persistToken(null) clears the token, so the broadcast still names
            // the user who left.
            long uid = token.getUid();
            // 发布注销动作
            ApiClient.createService(ApiService.class)
                    .logout()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver());

            // 清理自己持有的变量内容
            persistToken(null);
            // 广播用户注销
            EventBus.getDefault().post(new UserTokenValue(uid));

            // A freshly constructed UserRule is posted in place of the old one.
            rule = null;
            EventBus.getDefault().post(new UserRule());
            // getUid() is now -1, so this UpdateEvent carries -1.
            postUpdate();
        }
    }

    public final void persistToken(UserToken newToken) {
        // Name and avatar carry over from the old token when the new one lacks them and both share
        // a uid. For example, old uid 5 named "A" and new uid 5 with an empty name stores name
        // "A", while new uid 7 copies nothing.
        if (newToken != null && TextUtils.isEmpty(newToken.getName()) && token != null) {
            if (token.getUid() == newToken.getUid() && !TextUtils.isEmpty(token.getName())) {
                // 这里进行信息本地补齐
                newToken.setName(token.getName());
            }
        }
        if (newToken != null && TextUtils.isEmpty(newToken.getAvatar()) && token != null) {
            if (token.getUid() == newToken.getUid() && !TextUtils.isEmpty(token.getAvatar())) {
                newToken.setAvatar(token.getAvatar());
            }
        }

        // Rule and detail belong to one user. They are dropped when the uid changes or either
        // token is null, and kept when the same user refreshes.
        if (newToken == null || token == null || newToken.getUid() != token.getUid()) {
            detail = null;
            rule = null;
        }
        this.token = newToken;
        // Also reached with null on logout and session expiry.
        ConfigManager.getInstance().saveWithExpiry("user_authorize_token", newToken, 0);
    }

    /**
     * 对本地数据进行更新
     * @param name 用户名。为空或者空字符串表示不进行用户名修改
     * @param avatar 头像。为空或者空字符串表示不进行头像修改
     */
    public void updateProfile(String name, String avatar) {
        // The token is edited in place and then saved by persistToken. There newToken and token
        // are the same object, so rule and detail stay.
        if (isLoggedIn()) {
            if (!TextUtils.isEmpty(name)) {
                token.setName(name);
            }
            if (!TextUtils.isEmpty(avatar)) {
                token.setAvatar(avatar);
            }
            persistToken(token);
            EventBus.getDefault().post(new UserTokenValue(token.getUid(), token));
            postUpdate();
        }
    }

    public final void refreshToken() {
        if (!isLoggedIn()) {
            return ;
        }

        // Sends the refresh token. LoginObserver(false, null) replaces the token on success or
        // clears it on -3000, with no callback.
        ApiClient.createService(ApiService.class)
                .refreshToken(token.getRef_token())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginObserver(false, null));
    }

    /**
     * Posted on the event bus after the user's token or detail changed (login, logout, profile, detail loaded).
     */
    public static class UpdateEvent {
        /**
         * Uid at post time, or -1 when logged out.
         */
        public final long uid;

        public UpdateEvent(long uid) {
            this.uid = uid;
        }
    }

    /**
     * Must match the login screen's fully qualified class name; otherwise startActivity in
     * checkLogin throws ActivityNotFoundException.
     */
    public static final String LOGIN_ACTIVITY = "com.mh.shortx.ui.user.authorize.UserAuthorizeActivity";

    /** Detail of the logged-in user, loaded from app/user/detail; null until loaded. */
    public UserDetailBean detail;

    public final void postUpdate() {
        EventBus.getDefault().post(new UpdateEvent(getUid()));
    }

    /**
     * @return the loaded detail of the logged-in user, or null (logged out, or not loaded yet: then a load starts
     * and an UpdateEvent follows it)
     */
    public UserDetailBean getUserDetail() {
        // When logged out, the stale detail is dropped as well.
        if (!isLoggedIn()) {
            detail = null;
            return null;
        }
        if (detail == null) {
            // Returns null for now, and each call made while detail is still null starts another
            // request.
            loadUserDetail(null);
        }
        return detail;
    }

    /**
     * Same as getUserDetail.
     */
    public UserDetailBean getDetail() {
        return getUserDetail();
    }

    /**
     * Same as getUserDetail.
     */
    public UserDetailBean getUser() {
        return getUserDetail();
    }

    /**
     * Loads the detail of the logged-in user from the server; the consumer gets it (null when logged out or on
     * failure, then the last loaded detail).
     */
    public void loadUserDetail(NamedConsumer<UserDetailBean> consumer) {
        if (!isLoggedIn()) {
            if (consumer != null) {
                consumer.accept(null);
            }
            return;
        }
        // Captured so that a reply arriving after logout or a user switch is ignored in onNext.
        final long uid = token.getUid();
        ApiClient.createService(ApiService.class)
                .getUserDetail(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultModel<UserDetailBean>>() {
                    @Override
                    public void onNext(@NonNull ResultModel<UserDetailBean> model) {
                        // Kept only on code 0 with data, and only while the same user is still
                        // logged in.
                        if (model.getCode() == 0 && model.getData() != null && getUid() == uid) {
                            detail = model.getData();
                            postUpdate();
                        }
                        if (consumer != null) {
                            // The consumer gets the stored detail, which may be an earlier one, or
                            // null when this reply was rejected.
                            consumer.accept(detail);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // BaseObserver's own error handling runs first.
                        super.onError(e);
                        if (consumer != null) {
                            consumer.accept(detail);
                        }
                    }
                });
    }

    /**
     * Reloads the user's detail after the delay (e.g. while a payment is being confirmed).
     */
    public void refreshUser(long delayMillis) {
        // Negative delays are clamped to 0, and the load starts on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> loadUserDetail(null), Math.max(0L, delayMillis));
    }

    public void refreshDelayed(long delayMillis) {
        refreshUser(delayMillis);
    }

    /**
     * @param openLogin open the login screen when logged out
     * @return whether the user is logged in
     */
    public boolean checkLogin(Context context, boolean openLogin) {
        if (isLoggedIn()) {
            return true;
        }
        if (openLogin && context != null) {
            // Same start as UserAuthorizeActivity.launchLogin(context, true, null); named by class name so this
            // manager does not depend on the screen.
            Intent intent = new Intent().setClassName(context, LOGIN_ACTIVITY);
            intent.putExtra("load_info", true);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // Android throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        // Returns false even after the login screen was opened.
        return false;
    }

    /**
     * Tells the callback whether the logged-in user is a member (false when logged out).
     *
     * @param reload ask the server again even when the detail is loaded
     */
    public void checkMember(Context context, boolean reload, NamedConsumer<Boolean> callback) {
        // Without a callback there is nothing to report, so no load starts.
        if (callback == null) {
            return;
        }
        if (!isLoggedIn()) {
            callback.accept(false);
        } else if (!reload && detail != null) {
            // A loaded detail answers at once unless reload is set.
            callback.accept(detail.isMember());
        } else {
            // A failed load with no earlier detail reports false.
            loadUserDetail(bean -> callback.accept(bean != null && bean.isMember()));
        }
    }

    public void requireMember(Context context, boolean reload, NamedConsumer<Boolean> callback) {
        checkMember(context, reload, callback);
    }

}
