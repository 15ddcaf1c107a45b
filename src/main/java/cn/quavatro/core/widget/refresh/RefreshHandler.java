/*
 * Declares what a pull-to-refresh implementation provides. It is handed a view with the current
 * state, offsets and fraction to style it, asked whether a content view may refresh, switched
 * active or reset, and asked for a RefreshParamConfig. The nested config class is a plain mutable
 * holder for those parameters.
 */
package cn.quavatro.core.widget.refresh;

import android.view.View;

public interface RefreshHandler {
    /**
     * State codes run from 1 to 5; they are bytes, but applyRefreshStyle takes an int state, so
     * they widen to it without a cast.
     */
    byte STATE_NORMAL = 1;
    byte STATE_PULLING = 2;
    byte STATE_RELEASING = 3;
    byte STATE_REFRESHING = 4;
    byte STATE_COMPLETE = 5;

    void applyRefreshStyle(View v,
                           int state, float totalOffset, float distanceY, float fraction, float refreshWaitTime, float refreshShowTime);

    boolean canRefresh(View content);

    void setRefreshActive(View v, boolean active);

    void resetRefresh(View v);

    RefreshParamConfig getRefreshParamConfig();


    /**
     * Fields are public and unchecked, so setters and direct writes are interchangeable and any
     * value, including a negative one, is kept as given.
     */
    public static class RefreshParamConfig{
        public int style;
        public float startOffset;
        public float endOffset;
        public float scale;
        public int duration;
        public int delay;

        /**
         * Leaves every field at zero until setters fill it.
         */
        public RefreshParamConfig() {

        }

        public RefreshParamConfig(int style, float startOffset, float endOffset, float scale, int duration, int delay) {
            this.style = style;
            this.startOffset = startOffset;
            this.endOffset = endOffset;
            this.scale = scale;
            this.duration = duration;
            this.delay = delay;
        }

        public int getDelay() {
            return delay;
        }

        public int getDuration() {
            return duration;
        }

        public float getStartOffset() {
            return this.startOffset;
        }

        public float getEndOffset() {
            return this.endOffset;
        }

        public int getStyle() {
            return this.style;
        }

        public float getScale() {
            return this.scale;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setStartOffset(float startOffset) {
            this.startOffset = startOffset;
        }

        public void setEndOffset(float endOffset) {
            this.endOffset = endOffset;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }
    }

}
