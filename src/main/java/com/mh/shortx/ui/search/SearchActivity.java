/*
 * Search screen that wires a search bar, a tag and history list, and a results list, each built in
 * initViews with this activity as listener. The static launchers put the query in "text" and a
 * submit flag in "search". handleIntent reads both on a fresh start or a new intent, and either
 * fills the box or submits. onStateChanged shows either suggestions or results, and Back first
 * resets a non-zero bar state before leaving.
 */
package com.mh.shortx.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;

import com.mh.shortx.R;
import com.mh.shortx.ui.template.base.BaseAppActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.search.listener.SearchListener;

import app.search.HotTagsPart;
import app.search.ResultPart;
import app.search.SearchBarPart;

public class SearchActivity extends BaseAppActivity implements SearchListener {
    public static final String TRANSITION_BG_NAME = "SEARCH_BG";
    public static final String TRANSITION_TEXT_NAME = "SEARCH_TEXT";

    public ResultPart resultFragment;
    public HotTagsPart suggestionFragment;
    public SearchBarPart searchPresenter;

    private void handleIntent(Intent intent) {
        // Skipped until initViews has created the search bar, so an early intent is ignored rather
        // than failing.
        if (intent == null || searchPresenter == null) {
            return;
        }
        String text = intent.getStringExtra("text");
        if (!TextUtils.isEmpty(text)) {
            // Defaults to submitting when the extra is absent; the launchers here always set it.
            boolean isSearch = intent.getBooleanExtra("search", true);
            if (isSearch) searchPresenter.setKeywordAndSubmit(text);
            else searchPresenter.setKeyword(text);
        }

    }


    public static void startWithTransition(Activity activity, View bgView, View textView, Intent intent) {
        // With no shared view there is nothing to animate, and nothing is started.
        if (bgView == null && textView == null) return;
        List<Pair<View, String>> pairs = new ArrayList<>();
        if (bgView != null) {
            ViewCompat.setTransitionName(bgView, TRANSITION_BG_NAME);
            pairs.add(new Pair<>(bgView, TRANSITION_BG_NAME));
        }
        if (textView != null) {
            ViewCompat.setTransitionName(textView, TRANSITION_TEXT_NAME);
            pairs.add(new Pair<>(textView, TRANSITION_TEXT_NAME));
        }
        // The array holds one or two pairs, depending on which views were given.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity
                , pairs.toArray(new Pair[pairs.size()]));
        ContextCompat.startActivity(activity, intent, options.toBundle());
    }

    public static void startWithViews(Context context, View bgView, View textView, String text) {
        startSearch(context, bgView, textView, text, false);
    }

    /**
     * The anim argument is stored as the "search" extra, so true submits the text on arrival and
     * false only fills the box; for example, startSearchText(ctx, "abc") leads to
     * setKeyword("abc").
     */
    public static void startSearch(Context context, View bgView, View textView, String text, boolean anim) {
        if (context == null) return;
        boolean isActivity = context instanceof Activity;
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("text", text);
        intent.putExtra("search", anim);
        if (!isActivity) {
            // A non-activity context has no task of its own, so a new task is required to start
            // the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The shared-element transition needs an Activity and at least one view; other activity
        // starts use a fade instead.
        if (isActivity && (bgView != null || textView != null)) {
            startWithTransition((Activity) context, bgView, textView, intent);
        } else if (isActivity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            context.startActivity(intent);
        }
    }

    public static void startSearchText(Context context, String text) {
        startSearch(context, null, null, text, false);
    }


    public static void startSearchMode(Context context, String text, boolean anim) {
        startSearch(context, null, null, text, anim);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void onInputChanged(String text) {

    }

    @Override
    public void onKeywordSubmit(String text) {
        // Hides the keyboard before the results reload.
        setSuggestVisible(false);
        if (resultFragment != null) {
            // The results part is reloaded with the submitted text and an empty second argument,
            // then the text is recorded as history.
            resultFragment.reloadPages(getSupportFragmentManager(), text, "");
        }
        if (suggestionFragment != null) {
            suggestionFragment.addHistory(text);
        }
    }

    @Override
    public boolean collectState(Bundle savedInstanceState, HashMap<String, Serializable> map) {
        // Nothing is saved, and restoreState reports no restore; the query comes only from the
        // launch intent.
        return false;
    }

    @Override
    public void onStateMissing() {
        // A start without saved state applies the launch intent's query.
        handleIntent(getIntent());
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> map) {
        return false;
    }

    @Override
    public void initViews() {
        searchPresenter = new SearchBarPart(this, this);
        suggestionFragment = new HotTagsPart(this, this);
        resultFragment = new ResultPart(this, this);
    }

    @Override
    public void onBackPressed() {
        // a non-zero search bar state is reset first instead of leaving the screen
        if (searchPresenter == null || searchPresenter.getState() == 0) {
            super.onBackPressed();
        } else {
            searchPresenter.reset();
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void setSuggestVisible(boolean visible) {
        if (!visible && searchPresenter != null) {
            // Only the hide case acts; the keyboard is hidden 500 ms later, posted on the input
            // view.
            searchPresenter.getInput().postDelayed(this::hideKeyboard, 500);
        }
    }

    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Reads searchPresenter without a check; it is only scheduled after setSuggestVisible has
        // checked it for null.
        imm.hideSoftInputFromWindow(searchPresenter.getInput().getWindowToken(), 0);
    }

    @Override
    public void onStateChanged(int pageStyle) {
        // Style 0 shows suggestions; any other value shows results.
        if (pageStyle == 0) {
            if (suggestionFragment != null) suggestionFragment.setVisible(true);
            if (resultFragment != null) resultFragment.setVisible(false);
        } else {
            if (suggestionFragment != null) suggestionFragment.setVisible(false);
            if (resultFragment != null) resultFragment.setVisible(true);
        }

    }

    @Override
    public void onCancel() {
        setSuggestVisible(false);
        // Calls the superclass directly, so the state reset in this class's onBackPressed is
        // bypassed and the screen closes.
        super.onBackPressed();
    }

    @Override
    public void onKeywordSelected(String text) {
        // Choosing a tag fills the box and submits it in one step.
        if (searchPresenter != null) searchPresenter.setKeywordAndSubmit(text);
    }
}
