/*
 * Holds one record of counters and durations in two groups, prefixed off and on, each with up,
 * down, ping and pong counts plus a duration, together with a start time, an end time and two
 * version numbers, xmsfVc and androidVc. Every field is public and also has a plain getter and
 * setter with no validation, so callers may write values either way. toString prints all fields in
 * one line for logging.
 */
package app.db;

public class PowerStats {
    /**
     * Off group counters; like every field here they start at zero, because nothing in the class
     * initialises them, and as ints they wrap past Integer.MAX_VALUE.
     */
    public int offUpCount;
    public int offDownCount;
    public int offPingCount;
    public int offPongCount;
    /**
     * Held as a long, unlike the int counters, so it can grow past the int range.
     */
    public long offDuration;

    /**
     * On group counters, laid out the same way as the off group above.
     */
    public int onUpCount;
    public int onDownCount;
    public int onPingCount;
    public int onPongCount;
    public long onDuration;

    /**
     * No check keeps endTime at or after startTime; whatever is set is stored.
     */
    public long startTime;
    public long endTime;
    public int xmsfVc;
    public int androidVc;

    public int getAndroidVc() {
        return androidVc;
    }

    public void setAndroidVc(int androidVc) {
        this.androidVc = androidVc;
    }

    public int getOffUpCount() {
        return offUpCount;
    }

    public long getOffDuration() {
        return offDuration;
    }

    public void setOffUpCount(int offUpCount) {
        this.offUpCount = offUpCount;
    }

    public void setOffDuration(long offDuration) {
        this.offDuration = offDuration;
    }

    public int getOffDownCount() {
        return offDownCount;
    }

    public long getOnDuration() {
        return onDuration;
    }

    public void setOffDownCount(int offDownCount) {
        this.offDownCount = offDownCount;
    }

    public void setOnDuration(long onDuration) {
        this.onDuration = onDuration;
    }

    public int getOffPingCount() {
        return offPingCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setOffPingCount(int offPingCount) {
        this.offPingCount = offPingCount;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getOffPongCount() {
        return offPongCount;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setOffPongCount(int offPongCount) {
        this.offPongCount = offPongCount;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getOnUpCount() {
        return onUpCount;
    }

    public void setOnUpCount(int onUpCount) {
        this.onUpCount = onUpCount;
    }

    public int getOnDownCount() {
        return onDownCount;
    }

    public void setOnDownCount(int onDownCount) {
        this.onDownCount = onDownCount;
    }

    public int getOnPingCount() {
        return onPingCount;
    }

    public void setOnPingCount(int onPingCount) {
        this.onPingCount = onPingCount;
    }

    public int getOnPongCount() {
        return onPongCount;
    }

    public void setOnPongCount(int onPongCount) {
        this.onPongCount = onPongCount;
    }

    public int getXmsfVc() {
        return xmsfVc;
    }

    public void setXmsfVc(int xmsfVc) {
        this.xmsfVc = xmsfVc;
    }

    /**
     * The printed label is PowerStatsModel, not the class name, so log searches must use that
     * prefix.
     */
    @Override
    public String toString() {
        return "PowerStatsModel{" +
                "offUpCount=" + offUpCount +
                ", offDownCount=" + offDownCount +
                ", offPingCount=" + offPingCount +
                ", offPongCount=" + offPongCount +
                ", offDuration=" + offDuration +
                ", onUpCount=" + onUpCount +
                ", onDownCount=" + onDownCount +
                ", onPingCount=" + onPingCount +
                ", onPongCount=" + onPongCount +
                ", onDuration=" + onDuration +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", xmsfVc=" + xmsfVc +
                ", androidVc=" + androidVc +
                '}';
    }
}
