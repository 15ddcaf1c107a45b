package faq;

import com.mh.shortx.ui.feedback.FeedbackActivity;

/**
 * Stand-in written from its caller (UserFragment's FAQ entry): opens the help and feedback page.
 * The unread dot beside the entry is read by the caller itself from the feedback SDK.
 */
public class FaqManager {

    private static FaqManager instance;

    public static synchronized FaqManager getInstance() {
        if (instance == null) {
            instance = new FaqManager();
        }
        return instance;
    }

    /**
     * No context is passed in, so FeedbackActivity starts from the application context.
     */
    public void open() {
        FeedbackActivity.start(null);
    }
}
