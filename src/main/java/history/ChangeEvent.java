package history;

import model.ImageStyle;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in (written for the build): one undoable change of a page or group ("add", "remove", "move"), with an
 * optional parameter (the index path of the group it happened in) and its data (change records or indices).
 */
public class ChangeEvent implements Serializable {
    private static final long serialVersionUID = 2920946171006428612L;

    private final String cmd;
    private String param;
    private final Serializable[] datas;

    private ChangeEvent(String cmd, Serializable[] datas) {
        this.cmd = cmd;
        this.datas = datas;
    }

    public static ChangeEvent obtain(String cmd, Serializable... data) {
        return new ChangeEvent(cmd, data);
    }

    public static ChangeEvent obtain(String cmd, List<? extends Serializable> data) {
        return new ChangeEvent(cmd, data == null ? new Serializable[0] : data.toArray(new Serializable[0]));
    }

    public ChangeEvent param(String param) {
        this.param = param;
        return this;
    }

    public String getCmd() {
        return cmd;
    }

    public String getParam() {
        return param;
    }

    public Serializable[] getDatas() {
        return datas;
    }

    /**
     * A layer's position in its container and a copy of its data.
     */
    public static class ChangeRecord implements Serializable {
        private static final long serialVersionUID = -5398011764937283409L;

        private final int index;
        private final ImageStyle data;

        public ChangeRecord(int index, ImageStyle data) {
            this.index = index;
            this.data = data;
        }

        public int getIndex() {
            return index;
        }

        public ImageStyle getData() {
            return data;
        }
    }
}
