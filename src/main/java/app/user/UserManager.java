package app.user;

import android.os.Build;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserManager {

    public static UserManager instance;

    public UserToken token;

    public UserRule rule;

    public UserManager() {
        try {
            token = (UserToken) ConfigManager.getInstance().getCached("user_authorize_token");
            if (token != null) {
                refreshToken();
            }
        } catch (Exception ignored) {
        }
    }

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

    public boolean hasPermission(String policy) {
        return rule != null && rule.check(policy);
    }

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
                .subscribeOn(dj.b_2.d())
                .observeOn(ci.a_2.c())
                .subscribe(new RuleObserver(consumer));
    }

    public static class RuleObserver extends ResultObserver<UserRule> {
        public NamedConsumer<UserRule> callback;


        public RuleObserver(NamedConsumer<UserRule> consumer) {
            this.callback = consumer;
        }

        @Override
        public void onNext(@NonNull ResultModel<UserRule> model) {
            UserRule rule = null;
            if (model.getCode() == 0 && model.getData() != null) {
                rule = model.getData();
            }

            UserManager.setRule(UserManager.getInstance(), rule);
            if (callback != null) {
                callback.accept(rule);
            }
            if (rule != null) {
                fm.c_2.f().q(rule);
            }
            callback = null;
        }

        @Override
        public void onError(@NonNull Throwable e) {
            if (callback != null) {
                callback.accept(UserManager.getRule(UserManager.getInstance()));
            }
            callback = null;
        }
    }

    public interface LoginCallback {
        void onLoginResult(boolean result, String msg, UserToken token);
    }

    public static class LoginObserver implements zh.i0<ResultModel<UserToken>> {

        public LoginCallback callback;

        public final boolean postEvents;

        public LoginObserver(boolean postEvents, LoginCallback callback) {
            this.callback = callback;
            this.postEvents = postEvents;
        }

        @Override
        public void onSubscribe(ei.c_2 d) {

        }

        @Override
        public void onNext(ResultModel<UserToken> result) {
            if (result == null) {
                if (callback != null) {
                    callback.onLoginResult(false, "未知错误，请联系管理员！", null);
                }
                return;
            } else if(result.getCode() == 0 && result.getData() != null && result.getData().isValid()) {
                UserToken token = result.getData();
                if (!postEvents) {
                    token.fillInfo(getInstance().getToken());
                }
                saveTokenFor(getInstance(), token);
                if (callback != null) {
                    callback.onLoginResult(true, "", token);
                }
                if (postEvents) {
                    fm.c_2.f().q(new UserTokenValue(token.getUid(), token));
                }
                // 开始加载用户权限
                UserManager.getInstance().loadRule(null);
            } else if (result.getCode() == -3000){
                // token 失效
                saveTokenFor(getInstance(), null);
                if (callback != null) {
                    callback.onLoginResult(false, "登陆失效", null);
                }
                if (postEvents) {
                    fm.c_2.f().q(new UserTokenValue(-1L));
                }
            } else {
                if (callback != null) {
                    callback.onLoginResult(false, result.getMsg(), null);
                }
            }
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

    public void loginWithPassword(String username, String password, LoginCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("type", "common");
        data.put("username", username);
        data.put("password", Md5Utils.md5String(password));
        login(data, callback);
    }

    public void login(@NonNull Map<String, String> data, LoginCallback callback) {
        if (data == null || data.size() < 1){
            if (callback != null) {
                callback.onLoginResult(false, "登录信息不完整!", null);
            }
            return;
        }
        data.put("device", "android");
        ApiClient.createService(ApiService.class)
                .login(
                        // 将登陆请求参数包装成 json string
                        new JSONObject(data).toString(),
                        Build.BRAND,
                        Build.MODEL,
                        AppUtils.currentNetworkType()
                )
                .subscribeOn(dj.b_2.d())
                .observeOn(ci.a_2.c())
                .subscribe(new LoginObserver(true, callback));
    }

    public void logout() {
        if (isLoggedIn()) {
            long uid = token.getUid();
            // 发布注销动作
            ApiClient.createService(ApiService.class)
                    .logout()
                    .subscribeOn(dj.b_2.d())
                    .observeOn(ci.a_2.c())
                    .subscribe(new BaseObserver());

            // 清理自己持有的变量内容
            persistToken(null);
            // 广播用户注销
            fm.c_2.f().q(new UserTokenValue(uid));

            rule = null;
            fm.c_2.f().q(new UserRule());
        }
    }

    public final void persistToken(UserToken newToken) {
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

        this.token = newToken;
        ConfigManager.getInstance().saveWithExpiry("user_authorize_token", newToken, 0);
    }

    /**
     * 对本地数据进行更新
     * @param name 用户名。为空或者空字符串表示不进行用户名修改
     * @param avatar 头像。为空或者空字符串表示不进行头像修改
     */
    public void updateProfile(String name, String avatar) {
        if (isLoggedIn()) {
            if (!TextUtils.isEmpty(name)) {
                token.setName(name);
            }
            if (!TextUtils.isEmpty(avatar)) {
                token.setAvatar(avatar);
            }
            persistToken(token);
            fm.c_2.f().q(new UserTokenValue(token.getUid(), token));
        }
    }

    public final void refreshToken() {
        if (!isLoggedIn()) {
            return ;
        }

        ApiClient.createService(ApiService.class)
                .refreshToken(token.getRef_token())
                .subscribeOn(dj.b_2.d())
                .observeOn(ci.a_2.c())
                .subscribe(new LoginObserver(false, null));
    }

}
