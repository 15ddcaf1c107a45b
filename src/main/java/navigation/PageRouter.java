/*
 * Maps a page key to the fragment that the generic fragment-hosting activity should display, and
 * offers static helpers that launch that activity with this class as the provider. Keys equal to a
 * fragment class's simple name create that fragment with an empty argument bundle. A few fixed
 * keys open web pages built from the host.server system property, and any key starting with http
 * opens that address directly. Unmatched keys give null.
 */
package navigation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.ui.FragmentHandlerActivity;

import com.mh.shortx.App;
import com.mh.shortx.ui.common.CommonActivity;
import com.mh.shortx.ui.setting.page.AboutPageFragment;
import com.mh.shortx.ui.setting.page.CommonWebFragment;
import com.mh.shortx.ui.setting.page.FeedbackPageFragment;
import com.mh.shortx.ui.setting.page.ManagerPageFragment;
import com.mh.shortx.ui.setting.page.PushPageFragment;
import com.mh.shortx.ui.setting.page.SettingPageFragment;
import com.mh.shortx.ui.setting.test.TestPageFragment;

import app.user.UserManager;

public class PageRouter implements FragmentHandlerActivity.FragmentProvider {

    @Override
    public Fragment createFragment(String page, String payload, String title, Bundle extra) {
        // Stays null when no branch matches, and that null is what the method returns for unknown
        // keys.
        BaseFragment fragment = null;
        if(SettingPageFragment.class.getSimpleName().equals(page)){
            fragment = new SettingPageFragment();
            fragment.setArguments(new Bundle());
        }else if(FeedbackPageFragment.class.getSimpleName().equals(page)){
            fragment = new FeedbackPageFragment();
            fragment.setArguments(new Bundle());
        }else if(AboutPageFragment.class.getSimpleName().equals(page)){
            fragment = new AboutPageFragment();
            fragment.setArguments(new Bundle());
        }else if(PushPageFragment.class.getSimpleName().equals(page)){
            fragment = new PushPageFragment();
            fragment.setArguments(new Bundle());
        }else if("privacy".equals(page)){
            // Each fixed web key builds its address from the host.server system property (or the
            // built-in default) plus a fixed path, passes it under the data key, and sets a fixed
            // title.
            Bundle arguments = new Bundle();
            String url = System.getProperty("host.server", "https://static.example") + "/app/view/privacy.html";
            // Night mode is passed to the page as a query flag; these fixed paths carry no query
            // of their own, so ? is the right separator here.
            if(App.getInstance().isNightMode()){
                url += "?night=1";
            }
            arguments.putString("data", url);
            CommonWebFragment webFragment = new CommonWebFragment();
            webFragment.setTitle("隐私协议");
            webFragment.setArguments(arguments);
            fragment = webFragment;
        }else if("privacy_list".equals(page)){
            Bundle arguments = new Bundle();
            String url = System.getProperty("host.server", "https://static.example") + "/app/view/privacy_list.html";
            if(App.getInstance().isNightMode()){
                url += "?night=1";
            }
            arguments.putString("data", url);
            CommonWebFragment webFragment = new CommonWebFragment();
            webFragment.setTitle("已收集个人信息清单");
            webFragment.setArguments(arguments);
            fragment = webFragment;
        }else if("sdk".equals(page)){
            Bundle arguments = new Bundle();
            String url = System.getProperty("host.server", "https://static.example") + "/app/view/share_sdk.html";
            if(App.getInstance().isNightMode()){
                url += "?night=1";
            }
            arguments.putString("data", url);
            CommonWebFragment webFragment = new CommonWebFragment();
            webFragment.setTitle("第三方共享个人信息清单");
            webFragment.setArguments(arguments);
            fragment = webFragment;
        }else if("cprivacy".equals(page)){
            Bundle arguments = new Bundle();
            String url = System.getProperty("host.server", "https://static.example") + "/app/view/children_sprivacy.html";
            if(App.getInstance().isNightMode()){
                url += "?night=1";
            }
            arguments.putString("data", url);
            CommonWebFragment webFragment = new CommonWebFragment();
            webFragment.setTitle("未成年人个人信息处理规则");
            webFragment.setArguments(arguments);
            fragment = webFragment;
        }else if("user".equals(page)){
            Bundle arguments = new Bundle();
            String url = System.getProperty("host.server", "https://static.example") + "/app/view/user_agreement.html";
            if(App.getInstance().isNightMode()){
                url += "?night=1";
            }
            arguments.putString("data", url);
            CommonWebFragment webFragment = new CommonWebFragment();
            webFragment.setTitle("用户协议");
            webFragment.setArguments(arguments);
            fragment = webFragment;
        }else if((""+page).startsWith("http")){
            Bundle arguments = new Bundle();
            String http = page;
            if(App.getInstance().isNightMode() && page != null){
                // Chooses the separator by whether a query is already present: a page ending in
                // ?id=7 gets &night=1 appended, while one with no ? gets ?night=1.
                if(page.indexOf("?") > 0){
                    http += "&night=1";
                }else{
                    http += "?night=1";
                }
            }
            arguments.putString("data", http);
            CommonWebFragment webFragment = new CommonWebFragment();
            // The web fragment keeps its own title when none was supplied.
            if(!TextUtils.isEmpty(title)){
                webFragment.setTitle(title);
            }
            webFragment.setArguments(arguments);
            return webFragment;
        } else if(ManagerPageFragment.class.getSimpleName().equals(page)
                && UserManager.getInstance().hasPermission("app:posts:post")){
            // Reached only when the current user holds the app:posts:post permission; without it
            // the key matches no later branch and null is returned.
            fragment = new ManagerPageFragment();
            fragment.setArguments(new Bundle());
        }else if(TestPageFragment.class.getSimpleName().equals(page)){
            fragment = new TestPageFragment();
            fragment.setArguments(new Bundle());
        }
        return fragment;
    }

    public static void openPageWithTitle(Context context, String p, String title){
        if(TextUtils.isEmpty(p)){
            return;
        }
        // The title is passed both as the payload and as the title; an empty page key launches
        // nothing.
        FragmentHandlerActivity.start(context, PageRouter.class, p, title, title, CommonActivity.class);
    }

    public static void openSettingPage(Context context){
        FragmentHandlerActivity.start(
                context, PageRouter.class,
                SettingPageFragment.class.getSimpleName(), null, null
                , CommonActivity.class);
    }

    /**
     * Passes no title, so web pages opened this way keep the fragment's default title.
     */
    public static void openPage(Context context, String p, String payload){
        FragmentHandlerActivity.start(
                context, PageRouter.class,
                p, payload, null
                , CommonActivity.class);
    }

    public static void openTestPage(Context context){
        FragmentHandlerActivity.start(
                context, PageRouter.class,
                TestPageFragment.class.getSimpleName(), null, null
                , CommonActivity.class);
    }
}
