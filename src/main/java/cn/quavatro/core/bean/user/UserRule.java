/*
 * Answers whether a policy name was granted, by an exact List.contains match. A null policy or a
 * null policies list both give false.
 */
package cn.quavatro.core.bean.user;

import java.io.Serializable;
import java.util.List;

/**
 * 用户权限：policies 为已授予的权限名（如 app:posts:post）
 */
public class UserRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> policies;

    public boolean check(String policy) {
        return policy != null && policies != null && policies.contains(policy);
    }
}
