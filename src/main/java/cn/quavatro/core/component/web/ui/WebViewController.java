/*
 * Wraps a WebView so a host screen can load, post, reload and go back, and receives page events
 * through a WebViewListener. It remembers the last requested or failing URL for saving and
 * restoring state, and handles file uploads for web pages. setupWebView installs FileChromeClient
 * and PageClient, which hold the controller weakly. For uploads, the chrome client stores the
 * page's callback in uploadCallback and starts a picker through the ActivityLauncher. The host
 * must forward its activity results to onActivityResult, which hands the picked URIs back and
 * clears the callback. destroy answers any pending callback with null and drops every reference.
 */
package cn.quavatro.core.component.web.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import cn.quavatro.core.component.web.BaseWebViewClient;

public class WebViewController
{
    /**
     * Request codes that onActivityResult matches: the first is for the single-URI openFileChooser
     * path, the second for the onShowFileChooser path that expects a Uri array.
     */
    public static final int FILE_CHOOSER_REQUEST = 5173;
    public static final int FILE_CHOOSER_LOLLIPOP_REQUEST = 5174;

    public WebView webView;
    public WebViewListener listener;
    public ActivityLauncher launcher;
    /**
     * Holds at most one pending file callback. It is raw because it holds either a
     * ValueCallback<Uri> or a ValueCallback<Uri[]>, and the matching request code decides which
     * value type is delivered.
     */
    public ValueCallback uploadCallback;
    public String url;

    public WebViewController (WebView w,ActivityLauncher l, WebViewListener lis)
    {
        webView = w;
        listener = lis;
        launcher = l;
    }

    /**
     * Answers a pending upload callback with null before dropping it, so a page waiting on a file
     * chooser gets a result instead of nothing.
     */
    public void destroy()
    {
        this.launcher = null;
        if(uploadCallback != null)
        {
            uploadCallback.onReceiveValue(null);
        }
        this.uploadCallback = null;
        if(this.webView != null)
        {
            this.webView.destroy();
            this.webView = null;
        }
        this.listener = null;
    }

    public WebView getWebView()
    {
        return this.webView;
    }

    public void loadUrl(String url)
    {
        // The URL is stored even when the WebView is gone, so saveState can still persist it.
        this.url = url;
        if(webView != null)
        {
            webView.loadUrl(this.url);
        }
    }

    public void reload()
    {
        if(webView != null)
        {
            webView.reload();
        }
    }

    public void postUrl(String url,byte[] data)
    {
        this.url = url;
        if(webView != null)
        {
            webView.postUrl(this.url,data);
        }
    }

    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        // Does nothing if no upload is pending, for example when a second result arrives after the
        // callback was already answered.
        if(uploadCallback == null)
        {
            return ;
        }
        if(requestCode == FILE_CHOOSER_REQUEST)
        {
            // A cancelled or empty result delivers null to the single-URI callback.
            Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData():null;
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        }
        else if(requestCode == FILE_CHOOSER_LOLLIPOP_REQUEST)
        {
            // Prefers URIs read directly from the Intent and falls back to
            // FileChooserParams.parseResult when there are none. Either way the callback is
            // cleared, so it is answered only once.
            Uri files[] = getFileUris(data);
            if(files != null && files.length > 0)
            {
                uploadCallback.onReceiveValue(files);
            }
            else
            {
                Uri result[] = WebChromeClient.FileChooserParams.parseResult(resultCode,data);
                uploadCallback.onReceiveValue(result);
            }
            uploadCallback = null;
        }
    }

    public boolean goBack ()
    {
        if(webView != null && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void setupWebView()
    {
        if(webView == null)
        {
            return ;
        }

        //切换背景，去掉加载的黑边
        webView.setBackground(null);
        webView.setBackgroundColor(Color.TRANSPARENT);
        if (webView.getBackground() != null)
        {
            webView.getBackground().setAlpha(0);
        }
        // Both clients receive this controller. Attach them before loading so that start, finish,
        // error and upload events reach the listener.
        webView.setWebChromeClient(new FileChromeClient(this));
        webView.setWebViewClient(new PageClient(this));
    }

    /**
     * On a missing key, a null map or a non-String value, the exception is swallowed and url keeps
     * its previous value. The return value reports whether a usable URL is now held.
     */
    public boolean restoreState(Bundle savedInstanceState,HashMap<String,Serializable> data)
    {
        try
        {
            url = (String) data.get("url");
        }
        catch (Exception ignored){}

        return !TextUtils.isEmpty(url);
    }

    public boolean saveState(Bundle outState,HashMap<String,Serializable> data)
    {
        // Writes the URL only when it is non-empty and returns false otherwise, so callers can
        // tell whether anything was saved.
        boolean valid = !TextUtils.isEmpty(url);
        if(valid)
        {
            data.put("url" , url);
        }
        return valid;
    }

    //Return an array of file URIs in the Intent, or null
    //if no such files exist
    public final Uri[] getFileUris (Intent data)
    {
        Uri results[] = null;
        if (data != null)
        {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            // Multiple selections arrive as ClipData, one URI per item; for example, two picked
            // files give an array of two.
            if (clipData != null)
            {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++)
                {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            }
            // A single pick carried only in the data string becomes a one-element array. With no
            // ClipData and no data string, the result stays null.
            if ((results == null || results.length == 0) && dataString != null && !TextUtils.isEmpty(dataString))
            {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        return results;
    }

    public interface ActivityLauncher
    {
        void startActivityForResult (Intent intent,int requestCode);
    }

    /**
     * Weakly references the controller, so the WebView's client does not keep the controller
     * reachable. Every callback checks for a cleared reference first.
     */
    public static class FileChromeClient extends WebChromeClient
    {
        public final WeakReference<WebViewController> owner;

        public FileChromeClient(WebViewController owner)
        {
            this.owner = new WeakReference<>(owner);
        }

        public final Intent createChooserIntent()
        {
            Intent filesIntent = new Intent(Intent.ACTION_GET_CONTENT);
            filesIntent.addCategory(Intent.CATEGORY_OPENABLE);
            filesIntent.setType("*/*");
            String chooserTitle = "File Browser";

            return Intent.createChooser(filesIntent,chooserTitle);
        }

        public void openFileChooser(ValueCallback<Uri> callback)
        {
            openFileChooserWithType(callback,"*/*");
        }

        public void openFileChooserWithType(ValueCallback<Uri> callback,String acceptType)
        {
            openFileChooserImpl(callback,acceptType,null);
        }

        /**
         * If there is no controller or launcher, answers null right away so the page is not left
         * waiting. Any older pending callback is answered with null before being replaced. If
         * launching the picker throws, the stored callback is cleared and this one is answered
         * with null.
         */
        public void openFileChooserImpl(ValueCallback<Uri> filePathCallback,String acceptType,String capture)
        {
            WebViewController self = owner.get();

            if(self == null || getLauncher(self) == null)
            {
                if(filePathCallback != null)
                {
                    filePathCallback.onReceiveValue(null);
                }
                return;
            }

            if(getUploadCallback(self) != null)
            {
                getUploadCallback(self).onReceiveValue(null);
            }
            try
            {
                setUploadCallback(self,filePathCallback);
                getLauncher(self).startActivityForResult(createChooserIntent(), WebViewController.FILE_CHOOSER_REQUEST);
            }
            catch (Exception e)
            {
                setUploadCallback(self,null);
                if(filePathCallback != null)
                {
                    filePathCallback.onReceiveValue(null);
                }
            }
        }

        /**
         * Returns false, without keeping the callback, when there is no controller or launcher or
         * launching fails. Returns true only after the picker was started with the stored callback
         * awaiting onActivityResult.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
        {
            WebViewController self = owner.get();
            if(self == null || getLauncher(self) == null)
            {
                return false;
            }

            if(getUploadCallback(self) != null)
            {
                getUploadCallback(self).onReceiveValue(null);
            }
            try
            {
                setUploadCallback(self,filePathCallback);
                getLauncher(self).startActivityForResult(fileChooserParams.createIntent(),WebViewController.FILE_CHOOSER_LOLLIPOP_REQUEST);
            }
            catch (Exception e)
            {
                setUploadCallback(self,null);
                return false;
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            WebViewController self = owner.get();
            if(self != null && getListener(self) != null)
            {
                getListener(self).onPageProgressChanged(view,newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            WebViewController self = owner.get();
            if(self != null && getListener(self) != null && title != null)
            {
                // A title containing 404, 500 or "error" (in any case) is reported as a page error
                // with code -1 instead of as a title. The page's current URL is recorded so it can
                // be saved or retried.
                if(title.contains("404") || title.contains("500") || title.toLowerCase().contains("error"))
                {
                    WebViewListener listener = getListener(self);
                    String url = view.getUrl();
                    setUrl(self,url);
                    listener.onPageError(view,url,-1,"页面加载失败!");
                }
                else
                {
                    getListener(self).onTitleReceived(view,title);
                }
            }
        }
    }

    public interface WebViewListener
    {
        default boolean shouldOverrideUrl (WebView view, String url)
        {
            return false;
        }

        void onPageError (WebView view, String url, int errCode, String errMsg);
        void onPageLoadStarted (WebView view, String url);
        void onPageLoadFinished (WebView view, String url);
        void onPageProgressChanged (WebView view, int newProgress);
        void onTitleReceived (WebView view, String title);
    }

    public static class PageClient extends BaseWebViewClient
    {
        public final WeakReference<WebViewController> owner;
        /**
         * Set by onPageStarted and cleared by onPageFinished or by a matching network error. This
         * way each started load produces at most one finished or error callback; for example, a
         * timeout on the pending URL clears it, so the later onPageFinished reports nothing.
         */
        public String pendingUrl = null;

        public PageClient( WebViewController owner)
        {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onPageFinished(WebView view,String url)
        {
            super.onPageFinished(view,  url);
            if(this.pendingUrl != null)
            {
                this.pendingUrl = null;
                WebViewController self = owner.get();
                if(self != null && getListener(self) != null)
                {
                    getListener(self).onPageLoadFinished(view,url);
                }
            }
        }

        @Override
        public void onPageStarted(WebView view,String url,Bitmap favicon)
        {
            super.onPageStarted(view,url, favicon);
            this.pendingUrl = url;
            WebViewController self = owner.get();
            if(self != null && getListener(self) != null)
            {
                getListener(self).onPageLoadStarted(view,url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view,errorCode,description,failingUrl);

            // Only host-lookup, connect and timeout failures for the URL currently loading are
            // reported. Errors for subresources, whose failingUrl differs, are ignored.
            if(errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT)
            {
                if(this.pendingUrl != null && pendingUrl.equals(failingUrl))
                {
                    this.pendingUrl = null;
                    WebViewController self = owner.get();
                    if(self != null && getListener(self) != null)
                    {
                        WebViewListener listener = getListener(self);
                        setUrl(self,failingUrl);
                        listener.onPageError(view,failingUrl,-1,"网络连接超时!");
                    }
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url)
        {
            WebViewController self = owner.get();
            // Defers to the base client unless a live listener's shouldOverrideUrl returns true,
            // in which case false is returned.
            if(self == null || getListener(self) == null || !getListener(self).shouldOverrideUrl(view,url))
            {
                return super.shouldOverrideUrlLoading(view,url);
            }
            return false;
        }
    }

    /**
     * Static accessors used by the nested clients. The owner must be non-null, which the callers
     * check after dereferencing the weak reference.
     */
    public static ActivityLauncher getLauncher(WebViewController owner)
    {
        return owner.launcher;
    }

    public static void setUrl(WebViewController owner,String url)
    {
        owner.url = url;
    }

    public static ValueCallback getUploadCallback(WebViewController owner)
    {
        return owner.uploadCallback;
    }

    public static void setUploadCallback(WebViewController owner ,ValueCallback callback)
    {
        owner.uploadCallback = callback;
    }

    public static WebViewListener getListener(WebViewController owner)
    {
        return owner.listener;
    }
}
