/*
 * Contract for describing a subscriber class, its handler methods and superclass handling.
 */
package app.subscriber;

import app.keys.SubscriberMethod;

public interface SubscriberInfo {
    Class<?> getSubscriberClass();

    SubscriberMethod[] getSubscriberMethods();

    SubscriberInfo createSubscriberInfo();

    boolean isSkipSuperclasses();
}
