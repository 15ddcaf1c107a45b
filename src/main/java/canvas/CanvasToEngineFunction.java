/*
 * Turns a valid design document into a layered page for use without a view. It rejects null or
 * invalid input, gives the page a host that ignores redraw and layout requests, then loads the
 * document into it.
 */
package canvas;

import androidx.annotation.NonNull;
import design.model.DesignDocument;
import app.layers.LayeredPage;
import io.reactivex.functions.Function;

/**
 * DesignDocument 转 LayeredPage
 */
public class CanvasToEngineFunction implements Function<DesignDocument, LayeredPage> {

    @Override
    public LayeredPage apply(@NonNull DesignDocument drawingBean) throws Exception {

        if (null == drawingBean || !drawingBean.isValid()) throw new Exception("Invalid DrawingBean!");

        LayeredPage engine = new LayeredPage();

        engine.attach(new NoopCallback());
        engine.load(drawingBean);


        return engine;
    }

    /**
     * Host whose callbacks do nothing, so a page built outside any view can still receive
     * invalidate and layout requests.
     */
    public static class NoopCallback implements LayeredPage.ViewHost {
        @Override
        public void postInvalidate() {

        }

        @Override
        public void requestLayout() {

        }
    }
}
