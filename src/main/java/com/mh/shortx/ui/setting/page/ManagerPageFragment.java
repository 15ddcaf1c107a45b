/*
 * Admin menu page built on MenusFragment. Users with the app:posts:post permission get two
 * entries. One opens the generic data list of user posts, and the other starts subject selection.
 * The picked subject comes back through onActivityResult and opens the subject screen. Any other
 * result is passed to the parent.
 */
package com.mh.shortx.ui.setting.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.quavatro.core.bean.view.DataViewBean;

import com.mh.shortx.module.bean.subject.SubjectItemBean;
import com.mh.shortx.ui.common.CommonDataViewActivity;
import com.mh.shortx.ui.setting.base.MenusFragment;
import com.mh.shortx.ui.subject.SubjectActivity;
import com.mh.shortx.ui.subject.SubjectSelectActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import com.mh.shortx.ui.setting.base.MenuItem;

import app.user.UserManager;

public class ManagerPageFragment extends MenusFragment {

    @Override
    public List<MenuItem> createItems(List<MenuItem> items) {
        // 发布帖子的权限
        if(UserManager.getInstance().hasPermission("app:posts:post"))
        {
            items.add(new MenuItem("用户投稿", "posts_user"));
            items.add(new MenuItem("专题内容", "posts_subject"));
        }
        return items;
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {
        String uid = item.getKey();
        if ("posts_audit".equals(uid)) {
            // no action for the audit entry
        }else if ("posts_user".equals(uid)) {
            // Opens the generic list screen with a null second argument. The DataViewBean carries
            // the key, the title and the relative list path app/lists/new?rid=0, along with the
            // settings that screen reads.
            CommonDataViewActivity.start(getContext(),null, new DataViewBean("posts_user", "用户投稿", "app/lists/new?rid=0", new int[]{102, 101, 20, 10, 30}, false, true, false, 1, false, "暂无投稿哦～", "我是有底线的", 1));
        }else if ("posts_subject".equals(uid)) {
            // Starting the picker from the fragment sends its result back to this fragment's
            // onActivityResult under SubjectSelectActivity.REQUEST_CODE.
            SubjectSelectActivity.startFromFragment(this);
        }
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> superState) {
        return false;
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> superState) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled pick, another request code or a missing Intent falls through to super. The
        // "data" extra is cast to SubjectItemBean, so a different serialized type there would
        // throw ClassCastException.
        if (requestCode == SubjectSelectActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            SubjectItemBean subject = (SubjectItemBean) data.getSerializableExtra("data");
            SubjectActivity.start(getContext(),subject);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
