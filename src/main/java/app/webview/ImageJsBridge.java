package app.webview;

import android.net.Uri;
import android.webkit.WebView;

import jsbridge.CmdHandler;
import app.webtools.WebViewUtils;

import cn.quavatro.core.component.photos.PhotosActivity;

import java.util.ArrayList;

public class ImageJsBridge extends CmdHandler {

    @Override
    public void onPageFinished(WebView view, String url) {
        // Runs after each page load. Each img uses its data-src when that starts with http, else
        // src. All URLs are URI-encoded and joined with commas into window.imgsStr, and a click sends 'openImage'
        // with the clicked URL and that list.
        WebViewUtils.runJs(view, "var imgs = window.document.getElementsByTagName('img');var imgsStr = '';for(var i=0;i<imgs.length;i++){    var src = imgs[i].getAttribute('data-src');    if(!src || 0 != src.indexOf('http')){        src = imgs[i].src;    }    if(imgsStr.length > 0){        imgsStr = imgsStr+','+encodeURIComponent(src);    }else{        imgsStr = encodeURIComponent(src);    }    imgs[i].onclick=function(){        var src = this.getAttribute('data-src');        if(!src || 0 != src.indexOf('http')){            src = this.src;        }        window.native.run('openImage', src, window.imgsStr);    }}window.imgsStr = imgsStr;");
    }

    @Override
    public String onCall(WebView view, String name, String url, String param) {
        // The name is matched case-insensitively, so 'openImage' lands here. url is the clicked
        // image and param is the comma list of encoded URLs, each of which is decoded here.
        if ("openimage".equals(name.toLowerCase())) {
            String[] imgArray = param.split(",");
            ArrayList<String> imgs = new ArrayList<>();
            for (String item : imgArray) {
                imgs.add(Uri.decode(item));
            }
            PhotosActivity.start(view.getContext(), url, imgs);
            return result(0);
        }
        return null;
    }
}
