package com.mh.shortx.module.bean.common;

import com.mh.shortx.module.bean.user.UserBean;

/**
 * 用户推荐
 */
public class UserRecommendBean extends BaseHorizontalBean<UserBean>{
}
