/*
 * Pairs a user id with its token. Status is fixed at construction, INVALID for a null token and OK
 * otherwise, and setValue does not update it.
 */
package app.user2;

import cn.quavatro.core.bean.user.UserToken;

public class UserTokenValue extends KeyedValue<Long, UserToken> {

    public static final int STATUS_INVALID = -1;
    public static final int STATUS_OK = 0;

    public UserTokenValue(long uid) {
        this(uid, null);
    }

    public UserTokenValue(long uid, UserToken token) {
        super(token == null ? STATUS_INVALID : STATUS_OK, uid, token);
    }
}
