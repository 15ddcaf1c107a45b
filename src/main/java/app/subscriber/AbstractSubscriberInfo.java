/*
 * Base for EventBus subscriber descriptions: it records the subscriber class, an optional
 * follow-up info class and whether superclasses are skipped. It turns a method name plus event
 * type into a SubscriberMethod by reflection. Subclasses supply getSubscriberMethods and can build
 * each entry with createSubscriberMethod.
 */
package app.subscriber;

import app.keys.SubscriberMethod;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbstractSubscriberInfo implements SubscriberInfo {
    public final Class subscriberClass;
    public final Class<? extends SubscriberInfo> infoClass;
    public final boolean skipSuperclasses;

    public AbstractSubscriberInfo(Class subscriberClass, Class<? extends SubscriberInfo> infoClass,
                                  boolean skipSuperclasses) {
        this.subscriberClass = subscriberClass;
        this.infoClass = infoClass;
        this.skipSuperclasses = skipSuperclasses;
    }

    @Override
    public Class getSubscriberClass() {
        return subscriberClass;
    }

    @Override
    public SubscriberInfo createSubscriberInfo() {
        // No info class means null; otherwise a new instance comes from its no-argument
        // constructor, with reflection errors rethrown unchecked.
        if (infoClass == null) return null;
        try {
            return infoClass.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isSkipSuperclasses() {
        return skipSuperclasses;
    }

    public SubscriberMethod findSubscriberMethod(String methodName, Class<?> eventType) {
        // Shortcut with POSTING thread mode, priority 0 and not sticky.
        return createSubscriberMethod(methodName, eventType, ThreadMode.POSTING, 0, false);
    }

    public SubscriberMethod findSubscriberMethod(String methodName, Class<?> eventType, ThreadMode threadMode) {
        return createSubscriberMethod(methodName, eventType, threadMode, 0, false);
    }

    public SubscriberMethod createSubscriberMethod(String methodName, Class<?> eventType, ThreadMode threadMode,
                                                   int priority, boolean sticky) {
        try {
            // getDeclaredMethod searches only subscriberClass itself, not its superclasses, and
            // needs exactly one eventType parameter; a miss becomes an EventBusException.
            Method method = subscriberClass.getDeclaredMethod(methodName, eventType);
            return new SubscriberMethod(method, eventType, threadMode, priority, sticky);
        } catch (NoSuchMethodException e) {
            throw new EventBusException("Could not find subscriber method in " + subscriberClass +
                    ". Maybe a missing ProGuard rule?", e);
        }
    }
}
