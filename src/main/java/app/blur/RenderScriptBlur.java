package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Stand-in (written for the build): Gaussian blur with RenderScript's intrinsic blur (radius 1..25). Returns a
 * new bitmap; throws RSRuntimeException where RenderScript is not available.
 */
public class RenderScriptBlur {

    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation in = Allocation.createFromBitmap(rs, bitmap);
            Allocation res = Allocation.createFromBitmap(rs, out);
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(Math.max(1, Math.min(25, radius)));
            script.setInput(in);
            script.forEach(res);
            res.copyTo(out);
        } finally {
            rs.destroy();
        }
        return out;
    }
}
