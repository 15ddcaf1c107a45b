/*
 * Records drawing commands into a reusable Picture instead of pixels. lockCanvas starts a
 * recording of the given size, unlock ends it and marks the picture playable, and draw replays it
 * onto another canvas.
 */
package app.canvas2;

import android.graphics.Canvas;
import android.graphics.Picture;

import app.canvas.CanvasSurface;

/*******************************************************************************
 * 保存canvas内容到Picture
 *******************************************************************************/
public class PictureCanvas implements CanvasSurface {

    public boolean recording = false;
    public Picture picture = null;

    @Override
    public void release() {
        // Keeps the Picture object for reuse and only marks it as unplayable.
        recording = false;
    }

    @Override
    public Canvas lockCanvas(int width, int height) {
        // Cleared while recording, so isValid reports false until unlock closes the recording.
        recording = false;
        if (picture == null) {
            picture = new Picture();
        }
        return picture.beginRecording(width, height);
    }

    @Override
    public void unlock() {
        if (picture != null) {
            picture.endRecording();
        }
        recording = true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (picture != null && canvas != null) {
            canvas.drawPicture(picture);
        }
    }

    @Override
    public boolean isValid() {
        return recording && picture!=null;
    }
}
