/*
 * Mutable pair of an AnchorPosition and an integer offset from it. Both fields are public and are
 * also exposed through plain getters and setters.
 */
package app.layout;

public class AnchorOffset {
    public AnchorPosition position;
    public int offset;

    public AnchorOffset(AnchorPosition position, int offset) {
        this.position = position;
        this.offset = offset;
    }

    public AnchorPosition getPosition() {
        return position;
    }

    public int getOffset() {
        return offset;
    }

    public void setPosition(AnchorPosition position) {
        this.position = position;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
