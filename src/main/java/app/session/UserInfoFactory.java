/*
 * Builds a MediaSessionManager.RemoteUserInfo from a package name, process id and user id.
 */
package app.session;

import android.media.session.MediaSessionManager;

public final class UserInfoFactory {

    public static MediaSessionManager.RemoteUserInfo create(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }
}
