/*
 * Hands out a PlaybackInfo through which callers read player state.
 */
package app.player;

public interface PlaybackInfoProvider {
    PlaybackInfo getPlaybackInfo();
}
