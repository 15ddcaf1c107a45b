package app.share.content;

import androidx.annotation.NonNull;

import io.reactivex.functions.Function;

/**
 * Stand-in (written for the build): the step of a share stream that converts the content for the channel; content
 * the channel can not take fails the stream.
 */
public class TransformFunction<T> implements Function<ShareData, T> {

    public final ShareTransformer<T> transformer;

    public TransformFunction(ShareTransformer<T> transformer) {
        this.transformer = transformer;
    }

    @Override
    public T apply(@NonNull ShareData data) throws Exception {
        T result = transformer.transform(data);
        if (result == null) {
            throw new IllegalArgumentException("Content not supported by " + transformer.getChannel());
        }
        return result;
    }
}
