/*
 * Contract for a host that holds TabPage objects by string key and switches between them. switchTo
 * forwards to switchToWithState with a null Bundle, and an EventListener receives page events.
 */
package tabs;

import android.os.Bundle;

//ViewGroupのタブ表示をラップするIF.
public interface TabContainer {
    interface EventListener {
        void onTabEvent(TabPage sender, String key, String event);
    }

    String status();

    void addView(String key, TabPage view);
    TabPage remove(final String key);
    void release();

    default void switchTo(String key) {
        switchToWithState(key, null);
    }
    void switchToWithState(String key, Bundle state);

    void setEventListener(EventListener listener);
    EventListener getEventListener();
}
