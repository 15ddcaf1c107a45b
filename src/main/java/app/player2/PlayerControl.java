/*
 * Declares the contract for a media player: playback commands (prepare, start, pause, resume,
 * stop, seek), data source, position and state queries, render type and aspect ratio selection,
 * and audio settings such as volume, looping, speed and audio session id.
 */
package app.player2;

import com.kk.taurus.playerbase.render.IRender;

import app.data.DataSource;
import app.render.AspectRatio;

public interface PlayerControl {
    void start();

    void stop();

    void resume();

    void seekTo(int i10);

    void setDataSource(DataSource dataSource);

    void pause();

    int getDuration();

    int getCurrentPosition();

    int getState();

    boolean isPlaying();

    boolean isPlayable();

    void setAspectRatio(AspectRatio aspectRatio);

    void setRenderType(int i10);

    IRender getRender();

    boolean isRenderSupported(int i10);

    int getBufferPercentage();

    void setVolume(float f10, float f11);

    void setLooping(boolean z10);

    void setSpeed(float f10);

    void setAudioSessionId(int i10);

    int getAudioSessionId();

    public void prepare();
}
