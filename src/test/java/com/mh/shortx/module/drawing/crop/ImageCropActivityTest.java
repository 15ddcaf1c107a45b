package com.mh.shortx.module.drawing.crop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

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
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImageCropActivity.startCrop(caller, new ImageCropView.CropConfig(Uri.fromFile(image).toString(), 1f, true));
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.REQUEST_CODE, request.requestCode);

        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, request.intent).setup().get();
        // Fresco's pipeline decodes nothing under Robolectric: the crop view gets the size its image loader would report.
        crop.cropView.logEvent(Uri.fromFile(image).toString(), 200, 100);
        Backend.await(() -> crop.cropView.isCropReady());
        DrawingPagerActivityTest.click(crop.findViewById(R.id.submit));

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        ImageCropView.CropConfig result = (ImageCropView.CropConfig) shadowOf(crop).getResultIntent().getSerializableExtra("data");
        assertEquals(Uri.fromFile(image).toString(), result.uri);
        assertEquals(0.25f, result.left, 0.01f);
        assertEquals(0.75f, result.right, 0.01f);
        assertEquals(0f, result.top, 0.01f);
        assertEquals(1f, result.bottom, 0.01f);
    }
}
