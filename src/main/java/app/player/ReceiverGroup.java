/*
 * Keyed container of ElementWithTextPath receivers that are stored, looked up, removed and cleared
 * by string key. Receivers are visited in bulk through a ReceiverVisitor, optionally narrowed by a
 * ReceiverFilter, and reordered by a comparator. ReceiverGroupChangeListener declares callbacks
 * for additions and removals.
 */
package app.player;

import java.util.Comparator;

public interface ReceiverGroup {

    /**
     * Exposes a set of keys and a setter that assigns a value to one of those keys.
     */
    interface ReceiverBundle {

        String[] getKeys();

        void setValue(String key, Object obj);
    }

    void addOnReceiverGroupChangeListener(ReceiverGroupChangeListener listener);

    void removeOnReceiverGroupChangeListener(ReceiverGroupChangeListener listener);

    void putReceiver(String key, ElementWithTextPath receiver);

    <T extends ElementWithTextPath> T findReceiver(String key);

    void forEachFiltered(ReceiverFilter filter, ReceiverVisitor visitor);

    void forEach(ReceiverVisitor visitor);

    void clear();

    ReceiverGroupData getReceivers();

    void removeReceiver(String key);

    void sort(Comparator<ElementWithTextPath> comparator);

    interface ReceiverFilter {
        boolean test(ElementWithTextPath element);
    }

    interface ReceiverVisitor {
        void accept(ElementWithTextPath element);
    }

    interface ReceiverGroupChangeListener {
        void onReceiverAdded(String key, ElementWithTextPath receiver);

        void onReceiverRemoved(String key, ElementWithTextPath receiver);
    }
}
