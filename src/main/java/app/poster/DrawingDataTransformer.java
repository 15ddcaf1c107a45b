/*
 * RxJava mapping step that runs a bean's document through an optional PosterParams transformer.
 * The result replaces the document, and the same bean instance is returned. Without a transformer,
 * the bean passes through unchanged.
 */
package app.poster;

import com.mh.shortx.module.drawing.bean.DrawingDataBean;

import params.PosterParams;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

public class DrawingDataTransformer implements Function<DrawingDataBean, DrawingDataBean> {

    public PosterParams transformer;

    public DrawingDataTransformer() {
    }

    public DrawingDataTransformer(PosterParams transformer) {
        this.transformer = transformer;
    }

    /**
     * Returns this so that configuration calls can be chained.
     */
    public DrawingDataTransformer setTransformer(PosterParams transformer) {
        this.transformer = transformer;
        return this;
    }

    public PosterParams getTransformer() {
        return transformer;
    }

    @Override
    public DrawingDataBean apply(@NonNull DrawingDataBean drawingDataBean) throws Exception {
        if (transformer != null)
            drawingDataBean.setData(transformer.transform(drawingDataBean.getData()));
        return drawingDataBean;
    }
}
