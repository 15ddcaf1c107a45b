/*
 * Shows toasts with the application context from AppContext, so callers need no Activity. The text
 * helpers all go through showMessageFor with Toast.LENGTH_SHORT. String resource IDs go through
 * showResourceFor, which leaves it to Toast to resolve the text.
 */
package app.feeds;

import android.widget.Toast;

import androidx.annotation.StringRes;

import app.AppContext;

public class ToastUtils {

    public static void showHint(CharSequence message){
        showMessageFor(message, Toast.LENGTH_SHORT);
    }

    /**
     * 显示提示
     */
    public static void showMessage(CharSequence message) {
        showMessageFor(message, Toast.LENGTH_SHORT);
    }

    public static void showNotice(CharSequence message){
        showMessageFor(message, Toast.LENGTH_SHORT);
    }

    public static void showMessageFor(CharSequence message, int duration) {
        Toast.makeText(AppContext.getContext(),message,duration).show();
    }

    public static void showMessageShort(CharSequence message){
        showMessageFor(message, Toast.LENGTH_SHORT);
    }

    /**
     * Takes a resource ID rather than text; Toast looks up the string itself.
     */
    public static void showResourceFor(@StringRes int message, int duration) {
        Toast.makeText(AppContext.getContext(),message,duration).show();
    }

    public static void showResource(@StringRes int message) {
        showResourceFor(message, Toast.LENGTH_SHORT);
    }
    
}
