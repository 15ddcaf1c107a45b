/*
 * Lets the user search topics by typing and returns the tapped topic to the caller. Each text
 * change goes through filterKeyword, which trims the query, stores it in keyword and refreshes the
 * presenter only when it differs. requestLoad then builds the search URL from keyword. A tap on a
 * topic item ends the activity with RESULT_OK and the item under data, answering a start made with
 * REQUEST_CODE_SELECT.
 */
package com.mh.shortx.ui.topic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.dataview.ItemDataViewActivity;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.topic.TopicCreateItemBean;
import com.mh.shortx.module.bean.topic.TopicItemBean;

import java.io.Serializable;

import app.feeds.ToastUtils;

import app.core.ObjectStore;

import app.platform.ClickGuard;

import app.loader.PagedDataLoader;

/**
 * 话题栏目搜索
 */
public class TopicSelectActivity extends ItemDataViewActivity implements View.OnClickListener, TextWatcher, CustomRecyclerView.OnItemClickListener {

    // 选中栏目的结果返回获取
    public static final int REQUEST_CODE_SELECT = 6001;

    // 搜索关键字变化
    public String keyword;

    // 交互组件
    public EditText searchEdit;
    public View clearButton;

    // 过滤文本
    private void filterKeyword(String query) {
        // Text changes that arrive before the presenter exists are ignored.
        if (getDataPresenter() == null) return;
        if (query == null && keyword == null) return;
        query = query == null ? "" : query.trim();
        // Trimming makes whitespace-only edits do nothing: with keyword abc, typing abc plus a
        // space trims back to abc and skips the refresh.
        if (query.equals(keyword)) return;
        keyword = query;
        // The clear button shows only while the trimmed keyword is not empty.
        clearButton.setVisibility(keyword.length() > 0 ? View.VISIBLE : View.GONE);
        getDataPresenter().onRefresh();
    }

    // 窗口切换进入
    public static void start(Activity activity) {
        if (activity == null) return;
        activity.startActivityForResult(new Intent(activity, TopicSelectActivity.class), REQUEST_CODE_SELECT);
        // The same fade-in animation is applied to both the entering and the exiting side.
        activity.overridePendingTransition(R.anim.fade_in,R.anim.fade_in);
    }

    // 从碎片中发起
    // 窗口切换进入
    public static void startFromFragment(Fragment fragment) {
        if (fragment == null) return;
        fragment.startActivityForResult(new Intent(fragment.getContext(), TopicSelectActivity.class), REQUEST_CODE_SELECT);
        fragment.getActivity().overridePendingTransition(R.anim.fade_in,R.anim.fade_in);
    }

    @Override
    public void requestLoad(PagedDataLoader loader, String url, boolean lazy, int page, int count, String extra) {
        // The url argument is ignored and the query comes from keyword, encoded. A null keyword
        // searches with an empty q, and the keyword a b is sent as a%20b.
        loader.startLoad("app/search/topic?q=" + Uri.encode(keyword == null ? "" : keyword.trim()), lazy, page, count, extra);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_topic;
    }

    @Override
    public void initViews() {
        super.initViews();
        clearButton = findViewById(R.id.id_clear);
        searchEdit = findViewById(R.id.search_edit);
        // Stops the framework from restoring the typed text on recreation, so the box starts
        // empty, just as keyword does.
        searchEdit.setSaveEnabled(false);
        clearButton.setVisibility(View.GONE);
        searchEdit.setHint("输入要查找的栏目");
        // 点击事件
        findViewById(R.id.back).setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        // 条目点击事件
        ((CustomRecyclerView) getDataPresenter().getContentView()).setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ObjectStore.getByType(ClickGuard.class).isFastClick()) {
            return;
        }
        int vid = v.getId();
        if (vid == R.id.back) {
            onBackPressed();
        } else if (vid == R.id.id_clear) {
            // Setting empty text fires onTextChanged; the explicit call then returns early when
            // the watcher has already set keyword to empty.
            this.searchEdit.setText("");
            filterKeyword("");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, RecyclerView.ViewHolder holder, int position, float x, float y) {
        if (getDataPresenter() == null || getDataPresenter().getAdapter() == null) {
            return;
        }
        Serializable item = getDataPresenter().getAdapter().getItem(position);
        if (item == null) {
            return;
        }
        // Create entries only show a notice, and items of any other type are ignored.
        if (item instanceof TopicCreateItemBean) {
            ToastUtils.showMessageShort("当前不支持客户端创建栏目!");
        } else if (item instanceof TopicItemBean) {
            returnResult((TopicItemBean) item);
        }
    }

    @Override
    public boolean onLongClick(RecyclerView recyclerView, View itemView, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return false;
    }

    // 结果返回
    public final void returnResult(TopicItemBean result) {
        // The result carries the topic under data, and finishing hands it to the caller's
        // onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("data", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Concatenating with an empty string turns the CharSequence into a String for
        // filterKeyword.
        this.filterKeyword("" + s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public DataViewBean getDataBean() {
        // The base URL is the same path that requestLoad builds on, and requestLoad supplies the
        // query itself.
        return new DataViewBean("topic", "主题选择", "app/search/topic", new int[]{111, 116, 10}, false, true, false, 1, false, "主题走丢了呢!", "到底了,没有更多了", 60);
    }

}
