/*
 * Holds the URL constants for the feeds app. The app and CDN hosts are read from the host.server
 * system property when the class initializes, with built-in defaults as fallback. Every page and
 * API address is built by appending a path to one of those hosts, and COMMON_HOST never follows
 * the property.
 */
package app.feeds;

public class AppUrls {

    /**
     * The system property host.server points both hosts at another server, such as the backend stand-in.
     */
    /** The app's own host as its code and bundled configs name it; APP_HOST follows host.server where one is set. */
    public static final String BUILT_IN_APP_HOST = "https://app.feeds.example";

    /**
     * Read once at class initialization, so setting host.server later changes neither this value
     * nor any URL derived from it.
     */
    public static final String APP_HOST = System.getProperty("host.server", BUILT_IN_APP_HOST);

    /**
     * With host.server set, CDN_HOST and APP_HOST are equal, so CDN_API_REST and APP_VIDEO_API
     * share one server's /api/rest/ prefix.
     */
    public static final String CDN_HOST = System.getProperty("host.server", "https://cdn.feeds.example");
    public static final String CDN_API_REST = CDN_HOST + "/api/rest/";
    public static final String APP_VIDEO_API = APP_HOST + "/api/rest/app/video/";
    /**
     * SHARE_URL and POSTS_SHARE_URL end with "id=", so callers append the item id directly.
     */
    public static final String SHARE_URL = CDN_HOST + "/app/view/share.html?id=";
    public static final String FAQ_URL = CDN_HOST + "/app/view/faq.html";
    public static final String DOWNLOAD_URL = CDN_HOST + "/app/view/download.html?d=android&s=share";

    public static final String APPOINTMENT_URL = CDN_HOST + "/app/view/appointment.html";

    public static final String DECLARATION_URL = CDN_HOST + "/app/view/declaration.html";

    public static final String CHILDREN_PRIVACY_URL = CDN_HOST + "/app/view/children_sprivacy.html";
    public static final String PRIVACY_URL = CDN_HOST + "/app/view/privacy.html";
    public static final String PRIVACY_LIST_URL = CDN_HOST + "/app/view/privacy_list.html";
    public static final String SHARE_SDK_URL = CDN_HOST + "/app/view/share_sdk.html";
    public static final String ICP_AGREEMENT_URL = CDN_HOST + "/app/view/icp_agreement.html";
    public static final String WIDGET_URL = CDN_HOST + "/app/view/widget";
    public static final String USER_AGREEMENT_URL = CDN_HOST + "/app/view/user_agreement.html";
    public static final String CANCEL_AGREEMENT_URL = CDN_HOST + "/app/view/cancel_agreement.html";

    public static final String POSTS_SHARE_URL = CDN_HOST + "/app/view/posts.html?id=";
    /**
     * Fixed host that ignores host.server, so COMMON_API_REST stays the same under an override.
     */
    public static final String COMMON_HOST = "https://common.feeds.example";
    public static final String COMMON_API_REST = COMMON_HOST + "/api/rest/";
}
