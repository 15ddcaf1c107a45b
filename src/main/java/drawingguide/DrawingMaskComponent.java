package drawingguide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in (written for the build; the drawing-guide views are not in the tree): a soft,
 * half-transparent white press spot over the middle of the highlighted drawing, shown together
 * with the {@link DrawingHintComponent} mark, and placed like it.
 */
public class DrawingMaskComponent extends DrawingHintComponent {

    @Override
    public View getView(LayoutInflater inflater) {
        Context context = inflater.getContext();
        int size = DrawingHintComponent.dp(context, 96);
        SpotView view = new SpotView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        return view;
    }

    static class SpotView extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SpotView(Context context) {
            super(context);
            paint.setColor(Color.argb(80, 255, 255, 255));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);
        }
    }
}
