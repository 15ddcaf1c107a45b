package app.update;

import java.io.Serializable;

/**
 * Stand-in (written for the build): the answer of the update check, {code, msg, data}; data describes the newest
 * version, or is null when there is none. UpdateChecker makes it, the update dialogs show it.
 */
public class UpdateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int code;
    public String msg;
    public Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        /** version code of the new build */
        public int version;
        /** version name shown to the user */
        public String name;
        /** what changed */
        public String desc;
        /** download url of the apk */
        public String url;
        /** the user can not skip this update */
        public boolean force;

        public int getVersion() {
            return version;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getUrl() {
            return url;
        }

        public boolean isForce() {
            return force;
        }
    }
}
