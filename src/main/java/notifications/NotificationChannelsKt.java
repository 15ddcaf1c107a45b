/*
 * Looks up a group by name on collections that support named lookup and throws
 * UnsupportedOperationException for any other collection.
 */
package notifications;

import apistatus.SinceVersion;

import groups.Group;
import groups.GroupCollection;
import groups.NamedGroupCollection;

import nullness.NonNull;
import nullness.Nullable;

public final class NotificationChannelsKt {
    @Nullable
    @SinceVersion(version = "1.2")
    public static final Group getChannelGroup(@NonNull GroupCollection receiver, @NonNull String name) {
        NamedGroupCollection namedGroups;
        // Only NamedGroupCollection offers get(name), and the result is declared nullable.
        if (receiver instanceof NamedGroupCollection) {
            namedGroups = (NamedGroupCollection) receiver;
        } else {
            namedGroups = null;
        }
        if (namedGroups != null) {
            return namedGroups.get(name);
        }
        throw new UnsupportedOperationException("Retrieving groups by name is not supported on this platform.");
    }
}
