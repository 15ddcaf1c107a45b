package listener;

/**
 * Told of each page that SmoBackgroundAdapter builds and drops; B is the adapter's page item.
 */
public interface PageItemListener<B> {

    void onItemInstantiated(B item);

    void onItemDestroyed(B item);
}
