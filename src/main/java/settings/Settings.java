/*
 * Mutable holder of integer settings and an enabled flag, each with a getter and a setter that
 * returns this, so calls chain like new Settings().setCount(4).setStep(2).
 */
package settings;

// Settings holder with chainable setters.
public class Settings {
    public int code = 2002;
    public int size = 51;
    public int step = 1;
    public int count = 8;
    /**
     * Minimum and maximum both default to -2, and the setters do no range checks, so minimum may
     * be set above maximum.
     */
    public int minimum = -2;
    public int maximum = -2;
    /**
     * left and top have no initializer, so a fresh instance starts at 0, 0.
     */
    public int left;
    public int top;
    public boolean enabled = true;

    public int getCount() {
        return count;
    }

    public int getStep() {
        return step;
    }

    public int getSize() {
        return size;
    }

    public int getMaximum() {
        return maximum;
    }

    public int getMinimum() {
        return minimum;
    }

    public int getCode() {
        return code;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Each setter stores its argument unchanged and returns the same instance rather than a copy.
     */
    public Settings setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public Settings setCount(int count) {
        this.count = count;
        return this;
    }

    public Settings setStep(int step) {
        this.step = step;
        return this;
    }

    public Settings setSize(int size) {
        this.size = size;
        return this;
    }

    public Settings setMaximum(int maximum) {
        this.maximum = maximum;
        return this;
    }

    public Settings setMinimum(int minimum) {
        this.minimum = minimum;
        return this;
    }

    public Settings setCode(int code) {
        this.code = code;
        return this;
    }

    public Settings setLeft(int left) {
        this.left = left;
        return this;
    }

    public Settings setTop(int top) {
        this.top = top;
        return this;
    }
}
