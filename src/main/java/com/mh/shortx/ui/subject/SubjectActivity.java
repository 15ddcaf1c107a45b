/*
 * Shows the content list for one subject through the shared data-view screen. start() passes the
 * subject as a serializable extra, and shouldInit reads it back. shouldInit lets the base set-up
 * run only for a present, valid subject, so getDataBean and getShareTitle can use it without null
 * checks.
 */
package com.mh.shortx.ui.subject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.quavatro.core.bean.view.DataViewBean;

import com.mh.shortx.module.bean.subject.SubjectItemBean;
import com.mh.shortx.ui.common.CommonDataViewActivity;

public class SubjectActivity extends CommonDataViewActivity {

    public SubjectItemBean subject;

    public static void start(Context context, SubjectItemBean subject) {
        if (context == null || subject == null || !subject.isValid()) {
            return;
        }
        Intent intent = new Intent(context, SubjectActivity.class);
        intent.putExtra("subject", subject);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public DataViewBean getDataBean() {
        // The title falls back to a fixed label when the name is empty; the path is built from the
        // id, so id 42 gives "app/subject/42".
        return new DataViewBean("subject", TextUtils.isEmpty(subject.getName()) ? "专题详情" : subject.getName(),
                "app/subject/" + subject.getId(), new int[]{102, 101, 20, 10}, false, true, true, 1, false,
                "专题丢了呢", "我是有底线的", 1);
    }

    @Override
    public String getSourceType() {
        return "subject";
    }

    @Override
    public String getShareTitle() {
        // Appending "" turns the id into its string form.
        return this.subject.getId() + "";
    }

    @Override
    public boolean shouldInit(Bundle savedInstanceState) {
        subject = getIntent() != null ? (SubjectItemBean) getIntent().getSerializableExtra("subject") : null;
        if (subject != null && subject.isValid()) {
            return super.shouldInit(savedInstanceState);
        }
        return false;
    }
}
