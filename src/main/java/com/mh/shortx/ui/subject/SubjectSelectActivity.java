/*
 * Lets the user search for subjects and hands the chosen one back to the caller as an activity
 * result. Each text change calls search(), which trims the text, skips repeats, stores the keyword
 * and refreshes the presenter; requestLoad then builds the query from the stored keyword. Tapping
 * a normal row returns its subject. Tapping the create row opens a dialog, and the new subject
 * comes back through onSubjectPicked. returnSubject puts the subject under "data" with RESULT_OK
 * and finishes.
 */
package com.mh.shortx.ui.subject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.loader.PagedDataLoader;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.dataview.ItemDataViewActivity;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.subject.SubjectCreateItemBean;
import com.mh.shortx.module.bean.subject.SubjectItemBean;
import com.mh.shortx.ui.subject.dialog.SubjectCreateDialogFragment;

import java.io.Serializable;

import app.core.ObjectStore;

import app.platform.ClickGuard;

public class SubjectSelectActivity extends ItemDataViewActivity implements View.OnClickListener, TextWatcher, CustomRecyclerView.OnItemClickListener {

    /**
     * Callers match this code in onActivityResult before reading the "data" extra.
     */
    public static final int REQUEST_CODE = 0x1772;

    public static void startFromActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(new Intent(activity, SubjectSelectActivity.class), REQUEST_CODE);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
    }

    public static void startFromFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        fragment.startActivityForResult(new Intent(fragment.getContext(), SubjectSelectActivity.class), REQUEST_CODE);
        // The fragment starts the request, so the result goes to the fragment; the transition is
        // applied to its hosting activity.
        fragment.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
    }

    public EditText searchEdit;
    public View clearButton;
    /**
     * The last trimmed keyword searched; it is null until the first search and lets search() skip
     * duplicate refreshes.
     */
    public String keyword;
    /**
     * Created on the first create-row tap and reused after that; dropped in onDestroy.
     */
    public SubjectCreateDialogFragment createDialog;


    @Override
    public int getLayoutId() {
        return R.layout.activity_select_topic;
    }

    @Override
    public void initViews() {
        super.initViews();
        this.clearButton = findViewById(R.id.id_clear);
        this.searchEdit = findViewById(R.id.search_edit);
        searchEdit.setHint("输入要查找的专题");
        // The field does not restore its old text on recreation, so it starts empty, in step with
        // the null keyword.
        searchEdit.setSaveEnabled(false);
        // Shown by search() only while the keyword is non-empty.
        clearButton.setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        ((CustomRecyclerView) this.getDataPresenter().getContentView()).setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ClickGuard manager = ObjectStore.getByType(ClickGuard.class);
        // Taps that come too fast in a row are ignored.
        if (manager.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.id_clear) {
            // setText("") already fires onTextChanged and search(""); the explicit call then finds
            // the same keyword and returns without a second refresh.
            searchEdit.setText("");
            search("");
        }
    }

    @Override
    public void onDestroy() {
        this.createDialog = null;
        super.onDestroy();
    }

    /**
     * Called by the create dialog with the new subject, which is returned the same way as a picked
     * row.
     */
    public final void onSubjectPicked(SubjectItemBean subject) {
        returnSubject(subject);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder viewHolder, int position, float x, float y) {
        if (getDataPresenter() == null || getDataPresenter().getAdapter() == null) {
            return;
        }
        Serializable object = getDataPresenter().getAdapter().getItem(position);
        if (object == null) {
            return;
        }
        if (object instanceof SubjectCreateItemBean) {
            if (searchEdit != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the dialog opens.
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
            //创建新专题
            if (createDialog == null) {
                createDialog = new SubjectCreateDialogFragment();
            }
            // The typed name on the create row is passed in as the dialog's starting name.
            createDialog.showTopicDialog(getSupportFragmentManager(),
                    ((SubjectCreateItemBean) object).getName(), this::onSubjectPicked);
        } else if (object instanceof SubjectItemBean) {
            returnSubject((SubjectItemBean) object);
        }
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder viewHolder, int position, float x, float y) {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Appending "" turns the CharSequence into a String; a search runs on every keystroke, and
        // repeats are filtered inside search().
        search(s + "");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public DataViewBean getDataBean() {
        return new DataViewBean("search_subject", "搜索专题", "app/search/subject",
                new int[]{117, 118, 10}, false, true, true, 1, false,
                "专题走丢了呢！", "到底了，没有更多了～", 1);
    }

    @Override
    public void requestLoad(PagedDataLoader loader, String path, boolean first, int time, int order, String lastId) {
        // The path argument is not used; the query comes from the stored keyword, trimmed and
        // URI-encoded, so "my topic " becomes "q=my%20topic", and a null keyword gives an empty q.
        loader.startLoad("app/search/subject?q=" + Uri.encode(keyword == null ? "" : keyword.trim()), first, time, order, lastId);
    }

    public final void returnSubject(SubjectItemBean item) {
        Intent data = new Intent();
        data.putExtra("data", item);
        setResult(RESULT_OK, data);
        finish();
    }

    public final void search(String keyword) {
        if (getDataPresenter() == null) {
            return;
        }
        // Returns early when nothing has been searched yet and no text came in; otherwise null is
        // treated as an empty string.
        if (keyword == null && this.keyword == null) {
            return;
        }
        keyword = keyword == null ? "" : keyword.trim();
        // Example: "ab " and then "ab" both trim to "ab", so the second call returns without a
        // refresh.
        if (keyword.equals(this.keyword)) {
            return;
        }
        // Stored before the refresh so that the reload's requestLoad reads the new keyword.
        this.keyword = keyword;
        this.clearButton.setVisibility(this.keyword.length() > 0 ? View.VISIBLE : View.GONE);
        this.getDataPresenter().onRefresh();
    }

}
