/*
 * RxJava mapping step that unwraps a DrawingDataBean into the DesignDocument it carries.
 */
package app.poster;

import com.mh.shortx.module.drawing.bean.DrawingDataBean;

import design.model.DesignDocument;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

public class DrawingDataExtractor implements Function<DrawingDataBean, DesignDocument> {
    @Override
    public DesignDocument apply(@NonNull DrawingDataBean drawingDataBean) throws Exception {
        return drawingDataBean.getData();
    }
}
