package progress;

/**
 * ProgressPresenter の ProgressViewをLazyに提供するコールバック.
 */
public interface ViewProvider {
    /**
     * May return null. attachProvider then leaves no view attached.
     */
    ProgressView getView();
}
