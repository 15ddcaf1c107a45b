/*
 * Shows one data view under a title bar. start checks the bean, stops the player and passes the
 * bean and an optional title to the new activity. onCreate wires the back button to finish and
 * shows the given title, or the bean's name when none is given.
 */
package com.mh.shortx.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.quavatro.core.bean.view.DataViewBean;

import com.mh.shortx.R;
import com.mh.shortx.ui.template.base.BaseDataViewActivity;

import player.MainManager;

public class CommonDataViewActivity extends BaseDataViewActivity implements View.OnClickListener {

    public static void start(Context context, String title, DataViewBean bean) {
        // A null context, a null bean or a bean whose isValid is false launches nothing.
        if (context == null || bean == null || !bean.isValid()) {
            return;
        }
        // The player is stopped before the new screen opens.
        MainManager.getInstance().stop();
        boolean unFromActivity = !(context instanceof Activity);
        Intent intent = new Intent(context, CommonDataViewActivity.class);
        intent.putExtra("data", bean);
        // An empty title is left out, so onCreate falls back to the bean's name.
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        if (unFromActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_data_view;
    }

    @Override
    public void onClick(View v) {
        // Finishes for any clicked view; only the back view registers this listener.
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View back = this.findViewById(R.id.left);
        // Without a back view the title is not set either.
        if (back == null) {
            return;
        }
        back.setOnClickListener(this);
        String title = getIntent().getStringExtra("title");
        TextView textView = (TextView) findViewById(R.id.title);
        // The bean comes from the base class's getDataBean.
        textView.setText(TextUtils.isEmpty(title) ? getDataBean().getName() : title);
    }
}
