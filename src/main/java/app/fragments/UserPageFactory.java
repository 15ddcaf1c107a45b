/*
 * Supplies the fragment for a page key to FragmentHandlerActivity. Each of the two account pages
 * is built only when the key equals that fragment's simple class name and a user is logged in.
 */
package app.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.user.UserManager;

import cn.quavatro.ui.FragmentHandlerActivity;

import com.mh.shortx.ui.user.common.page.CancelUserPageFragment;
import com.mh.shortx.ui.user.common.page.UserAuthorizePageFragment;

public class UserPageFactory implements FragmentHandlerActivity.FragmentProvider {
    @Override
    public Fragment createFragment(String page, String template, String coreCls, Bundle initData) {
        if (CancelUserPageFragment.class.getSimpleName().equals(page) && UserManager.getInstance().isLoggedIn()) {
            return new CancelUserPageFragment();
        }
        if (UserAuthorizePageFragment.class.getSimpleName().equals(page) && UserManager.getInstance().isLoggedIn()) {
            return new UserAuthorizePageFragment();
        }
        // Any other key, or either key while logged out, yields null.
        return null;
    }
}
