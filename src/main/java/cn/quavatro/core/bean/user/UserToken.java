/*
 * Holds a login credential together with display fields. isValid decides whether the token can be
 * used. fillInfo lets a newly received token of the same uid keep the name and avatar of the
 * previous one when it lacks them.
 */
package cn.quavatro.core.bean.user;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 登录凭证：uid，token（请求头 sesid），ref_token（刷新用），以及用户名和头像
 */
public class UserToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private long uid;
    private String token;
    private String ref_token;
    private String name;
    private String avatar;

    public long getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getRef_token() {
        return ref_token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isValid() {
        // A uid of 0 or below, or a null or empty token, makes it invalid; ref_token, name and
        // avatar are not checked.
        return uid > 0 && !TextUtils.isEmpty(token);
    }

    /**
     * 以同一用户的旧凭证补齐空缺的用户名和头像
     */
    public void fillInfo(UserToken old) {
        // A different uid means another user, so nothing is copied. Fields that are already
        // non-empty are never overwritten.
        if (old == null || old.uid != uid) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            name = old.name;
        }
        if (TextUtils.isEmpty(avatar)) {
            avatar = old.avatar;
        }
    }
}
