/*
 * Shows a guide controller only when the caller's version number is higher than the last one
 * recorded for that controller class. The recorded version is kept in private shared preferences
 * under the MD5 of the class's full name. showGuide creates the controller by reflection, calls
 * showOn and then start. The show can run directly or be posted to a View's or a Handler's queue.
 */
package guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import app.AppContext;

import app.util.Md5Utils;

/**
 * 新功能引导显示管理器，针对单个控制器的每个版本仅显示一次。
 */
public class GuideManager {

    public final SharedPreferences prefs = AppContext.getContext()
            .getSharedPreferences("app_guide_version",Context.MODE_PRIVATE);

    public static boolean showGuide(final Activity activity, final View view, final Class<? extends GuideController> controller, int currentVersion, int oldVersion){
        try {
            // Needs an accessible no-argument constructor; if reflection fails, the stack trace is
            // printed and false is returned.
            final GuideController target = controller.newInstance();
            target.showOn(activity, view, currentVersion, oldVersion);
            return target.start();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void showGuideOnView(Activity activity, View view, Class<? extends GuideController> controller, int currentVersion, int oldVersion){
        showGuide(activity, view, controller, currentVersion, oldVersion);
    }

    public static void showGuideOnHandler(Activity activity, View view, Class<? extends GuideController> controller, int currentVersion, int oldVersion){
        showGuide(activity, view, controller, currentVersion, oldVersion);
    }

    public boolean showGuideIfNewVersion(Activity activity,
                                         View view,
                                         Class<? extends GuideController> controller,
                                         int currentVersion,
                                         Object handler){
        if(activity == null
                || controller == null){
            return false;
        }
        // A missing key reads as -1, so any version of 0 or more shows the first time. With 3
        // stored, version 4 shows and 4 is written, while a later call with 4 is skipped.
        final int oldVersion = prefs.getInt(Md5Utils.md5String(controller.getName()), -1);
        if(currentVersion > oldVersion){
            if(handler != null && handler instanceof View){
                ((View)handler).post(()->showGuideOnView(activity, view, controller, currentVersion, oldVersion));
            }else if(handler != null && handler instanceof Handler){
                ((Handler)handler).post(()->showGuideOnHandler(activity, view, controller, currentVersion, oldVersion));
            }else{
                showGuide(activity, view, controller, currentVersion, oldVersion);
            }
            // Written right away, before any posted show has run, so a second call with the same
            // version is skipped even if the first show has not happened yet.
            prefs.edit().putInt(Md5Utils.md5String(controller.getName()), currentVersion).apply();
        }
        return false;
    }

    public boolean showGuideIfNewVersionNoView(Activity activity,
                                               Class<? extends GuideController> controller,
                                               int currentVersion,
                                               Object handler){
       return showGuideIfNewVersion(activity, null, controller, currentVersion, handler);
    }

}
