package app.search.listener;

/**
 * Stand-in (written for the build): what the search screen's parts (search bar, hot tags, results) tell the
 * screen that hosts them.
 */
public interface SearchListener {

    /** The text in the search box changed. */
    void onInputChanged(String text);

    /** A keyword was submitted from the search box. */
    void onKeywordSubmit(String keyword);

    /** A hot tag or history keyword was picked. */
    void onKeywordSelected(String keyword);

    void setSuggestVisible(boolean visible);

    /** 0 = typing (suggestions), 1 = showing results. */
    void onStateChanged(int state);

    /** The cancel button was pressed with an empty box. */
    void onCancel();
}
