/*
 * Covers the crop screen from both sides: a crop started for a result and then submitted, the two
 * launch helpers that pass a result to a callback from an activity or from a fragment, and the
 * crop view's pinch handling. Results travel as a CropConfig under the "data" extra. The helpers
 * are checked by feeding a made-up result back to the caller.
 */
package com.mh.shortx.module.drawing.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ScaleGestureDetector;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.drawing.DrawingPagerActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import host.Backend;

/** Image crop: a 2:1 picture cropped to the layer's locked 1:1 ratio comes back to the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropActivityTest {

    @Test
    public void submitReturnsTheCentredCropOfTheLockedRatio() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 200 × 100 picture, twice as wide as it is high, so a 1:1 crop cannot use its full
            // width.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImageCropActivity.startCrop(caller, new ImageCropView.CropConfig(Uri.fromFile(image).toString(), 1f, true));
        // startCrop starts the crop screen for a result. The recorded request supplies the request
        // code and the intent the crop screen is built from.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.REQUEST_CODE, request.requestCode);

        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, request.intent).setup().get();
        // Fresco's pipeline decodes nothing under Robolectric: the crop view gets the size its image loader would report.
        crop.cropView.logEvent(Uri.fromFile(image).toString(), 200, 100);
        // Submits only once the view reports that the crop is ready.
        Backend.await(() -> crop.cropView.isCropReady());
        DrawingPagerActivityTest.click(crop.findViewById(R.id.submit));

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        ImageCropView.CropConfig result = (ImageCropView.CropConfig) shadowOf(crop).getResultIntent().getSerializableExtra("data");
        assertEquals(Uri.fromFile(image).toString(), result.uri);
        // Worked numbers: a square of side 100 centred in the 200 × 100 image spans x 50 to 150.
        // As fractions of the width that is 0.25 to 0.75, and the full height gives 0 to 1.
        assertEquals(0.25f, result.left, 0.01f);
        assertEquals(0.75f, result.right, 0.01f);
        assertEquals(0f, result.top, 0.01f);
        assertEquals(1f, result.bottom, 0.01f);
    }

    @Test
    public void launchCropFromAClickStartsTheCropAndHandsBackItsResult() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, which runs onCreate, so the activity is created with the
        // app theme.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity caller = controller.setup().get();
        ImageCropView.CropConfig[] result = new ImageCropView.CropConfig[1];
        ImageCropActivity.launchCrop(caller, new ImageCropView.CropConfig("file:///a.png", 1f, true), r -> result[0] = r);
        assertReturned(caller, result);
    }

    @Test
    public void launchCropFromAStartedFragmentStartsTheCropAndHandsBackItsResult() {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so it is already part of the activity and
        // follows its lifecycle when the crop is launched.
        caller.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        ImageCropView.CropConfig[] result = new ImageCropView.CropConfig[1];
        ImageCropActivity.launchCropFromFragment(fragment, new ImageCropView.CropConfig("file:///a.png", 1f, true), r -> result[0] = r);
        assertReturned(caller, result);
    }

    /**
     * Shared check for both launch helpers. The caller must have started the crop screen for a
     * result, and feeding RESULT_OK with a CropConfig back to the caller must hand that config to
     * the callback.
     */
    private static void assertReturned(Activity caller, ImageCropView.CropConfig[] result) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), request.intent.getComponent().getClassName());
        // The URI differs from the launched one, so the callback's value can only have come from
        // this result.
        Intent data = new Intent().putExtra("data", new ImageCropView.CropConfig("file:///b.png", 1f, true));
        shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, data);
        assertNotNull(result[0]);
        assertEquals("file:///b.png", result[0].uri);
    }

    @Test
    public void pinchAtTheContainerCentreKeepsItInPlace() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImageCropView view = new ImageCropView(activity);
        activity.setContentView(view);
        // Idling the main looper lets layout run, so the view has a real width and height for the
        // focus point.
        shadowOf(Looper.getMainLooper()).idle();
        // A detector with fixed answers: a scale of 2 and a focus at the view's centre, as if a
        // pinch were in progress there.
        ScaleGestureDetector pinch = new ScaleGestureDetector(activity, view) {
            @Override public boolean isInProgress() { return true; }
            @Override public float getScaleFactor() { return 2f; }
            @Override public float getFocusX() { return view.getWidth() / 2f; }
            @Override public float getFocusY() { return view.getHeight() / 2f; }
        };
        view.onScaleBegin(pinch);
        view.onScale(pinch);
        assertEquals(2f, view.container.getScaleX(), 0.001f);
        // Scaling about the centre must leave the container in place, within one pixel.
        assertEquals(0f, view.container.getTranslationX(), 1f);
        assertEquals(0f, view.container.getTranslationY(), 1f);
    }
}
