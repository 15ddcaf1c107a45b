/*
 * Subscriber info built from a fixed table of method descriptions; it has no follow-up info class,
 * so createSubscriberInfo returns null.
 */
package app.subscriber;

import app.keys.SubscriberMethod;

public class IndexedSubscriberInfo extends AbstractSubscriberInfo {
    public final SubscriberMethodInfo[] methodInfos;

    public IndexedSubscriberInfo(Class subscriberClass, boolean skipSuperclasses, SubscriberMethodInfo[] methodInfos) {
        super(subscriberClass, null, skipSuperclasses);
        this.methodInfos = methodInfos;
    }

    @Override
    public synchronized SubscriberMethod[] getSubscriberMethods() {
        // Each call resolves every entry by reflection again into a new array; one missing method
        // throws for the whole call.
        int length = methodInfos.length;
        SubscriberMethod[] methods = new SubscriberMethod[length];
        for (int i = 0; i < length; i++) {
            SubscriberMethodInfo info = methodInfos[i];
            methods[i] = createSubscriberMethod(info.methodName, info.eventType, info.threadMode, info.priority, info.sticky);
        }
        return methods;
    }
}
