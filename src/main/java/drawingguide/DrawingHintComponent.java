package drawingguide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.guideview.Component;

/**
 * Stand-in (written for the build; the drawing-guide views are not in the tree): the "tap here"
 * mark that the drawing-card guide shows over the middle of the highlighted drawing, a white ring
 * around a white dot. {@link DrawingMaskComponent} adds the soft press spot around it.
 */
public class DrawingHintComponent implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        Context context = inflater.getContext();
        int size = dp(context, 48);
        HintView view = new HintView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        return view;
    }

    static int dp(Context context, float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public int getAnchor() {
        return ANCHOR_OVER;
    }

    @Override
    public int getFitPosition() {
        return FIT_CENTER;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    static class HintView extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        HintView(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            float radius = Math.min(cx, cy);
            float stroke = radius / 8f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            canvas.drawCircle(cx, cy, radius - stroke, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, radius / 3f, paint);
        }
    }
}
