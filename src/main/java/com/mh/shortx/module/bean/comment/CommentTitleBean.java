/*
 * Carries a single comment-section title. It counts as valid exactly when the title is not null,
 * even when the title is empty.
 */
package com.mh.shortx.module.bean.comment;

import cn.quavatro.bean.BaseBean;

/**
 * 评论标题
 */
public class CommentTitleBean extends BaseBean {

    private String title;

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isValid() {
        if(title  == null){
            return false;
        }
        return true;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
