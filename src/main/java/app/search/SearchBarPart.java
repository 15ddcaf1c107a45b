/*
 * Drives the search input bar. Text changes toggle the clear button, switch the action button
 * between its cancel and search labels, and report the text to the SearchListener. The part keeps
 * a state of 0 while editing and 1 after a submit, and notifies the listener only when that state
 * changes. Submitting, from the action button or the keyboard's search action, trims the text and
 * rejects empty input with a toast.
 */
package app.search;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.feeds.ToastUtils;
import app.search.listener.SearchListener;

import cn.quavatro.ui.R;

/**
 * 搜索框
 */
public class SearchBarPart extends SearchPart implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    public TextView actionButton;
    public EditText input;
    public int state;
    public View clearButton;
    public String lastKeyword;
    public boolean hasText = false;

    public SearchBarPart(Activity activity, SearchListener listener) {
        super(activity, listener);
    }

    @Override
    public void bindViews(Activity activity) {

        actionButton = activity.findViewById(R.id.back);
        clearButton = activity.findViewById(com.mh.shortx.R.id.id_clear);
        input = activity.findViewById(com.mh.shortx.R.id.search_edit);
        // The field's text is not saved and restored with the view state.
        input.setSaveEnabled(false);
        state = 0;
        hasText = false;

        input.addTextChangedListener(this);
        input.setOnEditorActionListener(this);

        clearButton.setVisibility(View.GONE);

        actionButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        // Names the input and its parent so a shared-element transition can match these views by
        // name.
        ViewCompat.setTransitionName(input,"SEARCH_TEXT");
        ViewCompat.setTransitionName((View) input.getParent(),"SEARCH_BG");
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Setting the current value again sends no notification; for example, typing while already at
     * 0 stays silent.
     */
    public final void setState(int state) {
        if (state == this.state) {
            return;
        }
        this.state = state;

        if (null != listener) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Clears the view, keyword and listener references; the listener calls are then skipped by
     * their null checks.
     */
    public void release(){
        input=null;
        clearButton=null;
        actionButton=null;
        lastKeyword=null;

        if(null!=listener){
            listener=null;
        }
    }

    public int getState() {
        return state;
    }

    public EditText getInput() {
        return input;
    }

    /**
     * 提交关键字
     */
    public final void submitKeyword(String keyword) {
        // The keyword must be non-null. Callers pass trimmed text, so input of only spaces arrives
        // empty and is rejected here.
        if (keyword.length() < 1) {
            ToastUtils.showMessageShort("至少输入一个以上的关键字哦！");
            return;
        }

        // Resubmitting the same keyword skips onKeywordSubmit but still hides suggestions and sets
        // state 1.
        if (!keyword.equals(lastKeyword)) {
            lastKeyword = keyword;

            if (null != listener) {
                listener.onKeywordSubmit(keyword);
            }
        }

        if (null != listener) {
            listener.setSuggestVisible(false);
        }

        setState(1);
    }

    /**
     * setText fires onTextChanged, which already updates the buttons, reports the text and sets
     * state 0.
     */
    public void setKeyword(String keyword){
        if(TextUtils.isEmpty(keyword)){
            return;
        }
        setState(0);

       input.setText(""+keyword);

        updateButtons(keyword);
    }

    public void reset(){
        updateButtons("");
        setState(0);
    }

    /**
     * setText triggers onTextChanged and so moves the state to 0, notifying only if it was 1;
     * submitKeyword then moves it to 1.
     */
    public void setKeywordAndSubmit(String keyword){

        if(TextUtils.isEmpty(keyword)){
            return;
        }

        input.setText(""+keyword);

        updateButtons(keyword);

        submitKeyword(keyword);
    }

    /**
     * Acts only when the text switches between empty and non-empty, tracked in hasText. Going from
     * "" to "a" shows the clear button and the search label, while going from "a" to "ab" changes
     * nothing.
     */
    public final void updateButtons(CharSequence charSequence) {
        if (!hasText && charSequence.toString().length() > 0) {

            hasText = true;

            clearButton.setVisibility(View.VISIBLE);
            actionButton.setText("搜索");

        } else if (hasText && charSequence.toString().length() < 1) {

            hasText = false;

            clearButton.setVisibility(View.GONE);
            actionButton.setText("取消");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.back) {

            // With text the button submits, without it cancels, matching the label that
            // updateButtons set.
            if (hasText) {
                submitKeyword(input.getText().toString().trim());
            } else if (null != listener) {
                listener.onCancel();
            }

        } else if (id == com.mh.shortx.R.id.id_clear) {
            // Clearing goes through setText, so onTextChanged hides the clear button and restores
            // the cancel label.
            input.setText("");
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

        // Only the search IME action is consumed; other actions fall through to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            submitKeyword(input.getText().toString().trim());
            return true;
        }

        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateButtons(s);

        if (null != listener) {
            listener.onInputChanged(s + "");
        }

        // Any edit returns the bar to the editing state.
        setState(0);
    }
}
