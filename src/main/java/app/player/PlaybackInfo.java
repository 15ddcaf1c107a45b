/*
 * Read-only view of player state: playing flag, buffer, position, duration, state.
 */
package app.player;

public interface PlaybackInfo {

    boolean isPlaying();

    int getBufferPercentage();

    int getCurrentPosition();

    int getDuration();

    int getState();
}
