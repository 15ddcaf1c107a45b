package app.keys;

/**
 * Stand-in (written for the build): the app's event bus handle used by CoreInitializer and UserFragment. It works
 * on greenrobot's default bus, where UserManager posts its events, so subscribers use
 * {@code @org.greenrobot.eventbus.Subscribe} methods.
 */
public class EventBus {

    private static EventBus instance;

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * Drops the handle; the next getInstance() makes a new one.
     */
    public static synchronized void release() {
        instance = null;
    }

    private org.greenrobot.eventbus.EventBus bus() {
        return org.greenrobot.eventbus.EventBus.getDefault();
    }

    public void register(Object subscriber) {
        if (subscriber != null && !bus().isRegistered(subscriber)) {
            bus().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        if (subscriber != null && bus().isRegistered(subscriber)) {
            bus().unregister(subscriber);
        }
    }

    public void post(Object event) {
        bus().post(event);
    }

    /**
     * Removes the sticky events kept by the bus.
     */
    public void clear() {
        bus().removeAllStickyEvents();
    }
}
