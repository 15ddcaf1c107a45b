/*
 * Loads TTF fonts by name from the assets folder "fonts/" and keeps each loaded Typeface in a
 * shared map. The single instance is created lazily by getInstance and is emptied and dropped by
 * release. loadTypeface does the loading and caching, and preload and preloadAsync warm the cache.
 * setTypeface applies a font on the caller's thread. setTypefaceAsync applies a cached font at
 * once, or loads it on an RxJava io thread and sets it on the main thread.
 */
package app.font;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.annotations.NonNull;

import app.rx.WeakRefObserver;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.functions.Function;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.AppContext;

import io.reactivex.Observable;

/**
 * 字体加载
 */
public class FontCache {

    /*apk中的字体文件名*/
    public Map<String, Typeface> typefaces;
    public static FontCache instance;

    public static void release(){
        if(null!=instance){
            instance.typefaces.clear();
            instance=null;
        }
    }

    public static FontCache getInstance() {
        if (null == instance) {
            instance = new FontCache();
        }
        return instance;
    }

    public FontCache() {
        typefaces = new ConcurrentHashMap<>();
    }

    /*预加载*/
    public void preloadAsync(String... names) {
        // Runs preload on a new plain thread and returns at once; nothing reports when the loading
        // ends.
        if (null == names || names.length < 1) {
            return;
        }
        /*异步加载*/
        new Thread(() -> {
            preload(names);
        }).start();

    }

    /*预加载*/
    public void preload(String... names) {
        if (null == names || names.length < 1) {
            return;
        }

        for (String name : names) {
            loadTypeface(name);
        }
    }

    /**
     * Returns null for an empty name, a missing asset or any load failure. Failures are not
     * cached, so the next call reads the asset again. For example, the name "kai" reads
     * fonts/kai.ttf.
     */
    public Typeface loadTypeface(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        // The contains-then-put runs under a lock on the name object, so callers passing the same
        // String instance load the file once.
        synchronized (name) {

            if (!typefaces.containsKey(name)) {

                try {
                    Typeface typeface = Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/" + name + ".ttf");
                    if (typeface == null) {
                        return null;
                    }
                    typefaces.put(name, typeface);
                    return typeface;

                } catch (Exception e) {

                    return null;
                }
            }

            return typefaces.get(name);
        }
    }

    public void setTypefaceAsync(TextView textView, String name) {

        if (null == textView || TextUtils.isEmpty(name)) {
            return;
        }

        if (typefaces.containsKey(name)) {
            textView.setTypeface(typefaces.get(name));
            return;
        }

        // The mapper runs on the io scheduler and the observer on the main thread. If the font
        // cannot load, the mapper returns null, which RxJava 2 turns into an error.
        // onReferenceError ignores that error, so the view keeps its current font.
        Observable.just(name)
                .subscribeOn(Schedulers.io())
                .map(new TypefaceMapper())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TypefaceObserver(textView));

    }

    public void setTypeface(TextView textView, String name) {

        if (null == textView ) {
            return;
        }


        // Loads on the calling thread when the font is not cached; an empty name or a failed load
        // passes null.
        textView.setTypeface(loadTypeface(name));
    }

    public static class TypefaceMapper implements Function<String, Typeface> {
        @Override
        public Typeface apply(@NonNull String s) throws Exception {
            return FontCache.getInstance().loadTypeface(s);
        }
    }

    /**
     * Receives the TextView given at construction and applies the loaded font to it on the main
     * thread.
     */
    public static class TypefaceObserver extends WeakRefObserver<TextView, Typeface> {

        public TypefaceObserver(TextView textView) {
            super(textView);
        }

        @Override
        public void onReferenceError(@NonNull TextView object, Throwable e) {

        }

        @Override
        public void onReferenceNext(@NonNull TextView object, Typeface typeface) {
            if (null != typeface) {
                object.setTypeface(typeface);
            }
        }
    }
}
