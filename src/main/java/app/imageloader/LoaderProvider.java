/*
 * Supplies a default getImageLoader that returns the storage object held by the application
 * singleton.
 */
package app.imageloader;

import cn.quavatro.core.BaseApplication;

public interface LoaderProvider {

    default ImageLoader getImageLoader() {
        return BaseApplication.getInstance().getStorage();
    }

}
