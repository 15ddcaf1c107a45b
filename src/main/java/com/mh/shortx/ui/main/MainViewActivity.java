/*
 * Hosts the bottom-tab home screen. It maps each tab's view name to a fragment class, adds a
 * poster tab to the loaded tab list, and starts update, review, daily-recommend and config-refresh
 * work when opened without saved state. The shared MainManager player is released when views are
 * built and when the screen finishes, and is paused and resumed with the activity. EventBus
 * registration spans onCreate to onDestroy, so a successful sign-in triggers favorite syncing. The
 * recreating flag, set in recreate() and cleared in onDestroy, decides whether closing this screen
 * exits the app.
 */
package com.mh.shortx.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;

import app.core.ConfigManager;
import app.core.ObjectStore;

import app.feeds.ToastUtils;

import app.platform.StatusBarUtils;
import app.platform.Throttle;

import app.startup.DailyRecommendTask;
import app.startup.FavorSyncTasks;
import app.startup.ReviewPromptTask;
import app.startup.UserFavorSync;

import app.update.UpdateChecker;

import app.user2.UserTokenValue;

import cn.quavatro.core.bean.core.MediaConfig;
import cn.quavatro.core.bean.core.ParamsConfig;
import cn.quavatro.core.bean.tab.TabViewBean;
import cn.quavatro.core.bean.tab.ViewsConfig;
import cn.quavatro.core.bean.web.WebConfig;
import cn.quavatro.ui.FragmentHostActivity;
import cn.quavatro.ui.FragmentTabHostActivity;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.drawing.fragment.PosterBucketFragment;
import com.mh.shortx.ui.main.fragment.DailyFragment;
import com.mh.shortx.ui.main.fragment.UserFragment;
import com.mh.shortx.ui.template.MultipleDataViewFragment;
import com.mh.shortx.ui.template.SingleDataViewFragment;
import com.mh.shortx.ui.template.base.BaseDataViewFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.AppContext;

import player.MainManager;

import java.util.List;

public class MainViewActivity extends FragmentTabHostActivity {

    public Animation iconAnimation;
    public boolean recreating;

    /**
     * The tag extra is added only when given. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
     * A calling Activity other than this one is finished so the home screen replaces it, while a
     * call from this activity itself keeps it open.
     */
    public static void start(Context context, String checkedTag){
        Intent intent = new Intent(context, MainViewActivity.class);
        if (checkedTag != null) {
            intent.putExtra("tag", checkedTag);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity && !(context instanceof MainViewActivity)) {
            ((Activity) context).finish();
        }
    }

    /**
     * Starts from the base spec and swaps in a fragment class for known view names. "multiple" and
     * "multiple_ex" both map to MultipleDataViewFragment, "single_ex" maps to
     * BaseDataViewFragment, and any other name keeps the base spec unchanged.
     */
    @Override public FragmentHostActivity.FragmentSpec createTabSpec(String tag, String view, String title){
        FragmentHostActivity.FragmentSpec spec = super.createTabSpec(tag, view,title);
        if ("single_ex".equals(view)){
            spec = FragmentHostActivity.FragmentSpec.withDefaults(tag, BaseDataViewFragment.class, null, spec);
        }else if ("multiple_ex".equals(view)){
            spec = FragmentHostActivity.FragmentSpec.withDefaults(tag, MultipleDataViewFragment.class, null, spec);
        }else if ("single".equals(view)){
            spec = FragmentHostActivity.FragmentSpec.withDefaults(tag, SingleDataViewFragment.class, null, spec);
        }else if ("multiple".equals(view)){
            spec = FragmentHostActivity.FragmentSpec.withDefaults(tag, MultipleDataViewFragment.class, null, spec);
        }else if ("user".equals(view)){
            spec = FragmentHostActivity.FragmentSpec.withDefaults(tag, UserFragment.class, null, spec);
        }else if ("daily".equals(view)){
            spec = FragmentHostActivity.FragmentSpec.withDefaults(tag, DailyFragment.class, null, spec);
        }else if ("poster".equals(view)){
            spec = FragmentHostActivity.FragmentSpec.withDefaults(tag, PosterBucketFragment.class, null, spec);
        }
        return spec;
    }

    @Override public void onStateMissing() {
        // The base handling runs first, then the startup tasks in order: update check, review
        // prompt, daily recommendation check, then config refresh.
        super.onStateMissing();
        UpdateChecker.check(this);

        new ReviewPromptTask().promptReview(this);
        new DailyRecommendTask().checkDailyRecommend();
        // Fetches the "common" configs (those ConfigLoader reads) whose version changed on the server.
        ConfigManager.getInstance().refreshConfigs("common", MediaConfig.class, ParamsConfig.class, ViewsConfig.class, WebConfig.class);

    }

    @Override
    public void finish() {
        // Releases the shared player before the activity finishes, so playback does not outlive
        // the home screen.
        MainManager.getInstance().release();
        super.finish();
    }

    @Override
    public void applyStatusBar(StatusBarUtils statusBarUtils) {
        // The status bar is made transparent before the base class applies its own status bar
        // settings.
        statusBarUtils.setTransparentStatusBar(this.getWindow());
        super.applyStatusBar(statusBarUtils);
    }

    @Override public void initViews() {
        super.initViews();
        // Releases the shared player right after the base views are built.
        MainManager.getInstance().release();
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loaded once per instance from the application context. onDestroy clears it, and
        // onTabSelect skips the animation while it is null.
        if(iconAnimation == null){
            iconAnimation = AnimationUtils.loadAnimation(AppContext.getContext().getApplicationContext(),R.anim.menu_icon_change);
        }
    }

    @Override public void onBackPressed() {
        // MainManager gets the back press first; the double-press exit check runs only when
        // MainManager does not handle it.
        if(!MainManager.getInstance().handleBack()){
            // A second press within the throttle window leaves the app
            if(ObjectStore.getByType(Throttle.class).isThrottled()){
                super.onBackPressed();
            }else{
                ToastUtils.showMessageShort("再次点击，退出程序~");
            }
        }
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregistration in onDestroy. Clearing recreating gives each new instance a
        // clean flag.
        EventBus.getDefault().register(this);
        this.recreating = false;
    }

    @Override public void onDestroy() {
        // Unregisters before super.onDestroy(), so no user status event reaches a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        this.iconAnimation = null;
        super.onDestroy();
        // Closing the main screen exits the app, unless it is only being recreated
        if(!this.recreating){
            App.getInstance().exit();
        }else{
            this.recreating = false;
        }
    }


    @Override public void onPause() {
        // The player is paused before the base onPause runs; onResume likewise resumes it before
        // the base call.
        MainManager.getInstance().pause();
        super.onPause();
    }

    @Override public void onResume() {
        MainManager.getInstance().resume();
        super.onResume();
    }

    @Override public void recreate() {
        // AppCompat's night-mode switch already recreates the activity: a second request would destroy the new one
        if (this.recreating) return;
        this.recreating = true;
        super.recreate();
    }

    @Override public boolean onTabSelect(View tabView, String tabTag, int tabIndex, Object cmd, Object param) {
        boolean status = super.onTabSelect(tabView, tabTag, tabIndex, cmd, param);
        // The icon animation plays only when the base class accepted the selection and the tab
        // view's type tag is "fresco" or "image". A tab without an icon view is skipped.
        if(status && this.iconAnimation != null) {
            Object type = tabView.getTag(R.id.type);
            if ("fresco".equals(type) || "image".equals(type)) {
                View img = tabView.findViewById(R.id.icon);
                if (img != null) {
                    img.startAnimation(this.iconAnimation);
                }
            }
        }
        return status;
    }


    @Subscribe
    public void onUpdateUserStatus(UserTokenValue user){
        // Ignores null events and any status other than STATUS_OK, so only a successful sign-in
        // starts both favorite syncs.
        if(user != null && user.getStatus() == UserTokenValue.STATUS_OK){
            new FavorSyncTasks().syncFavorites(MainViewActivity.this,true);
            new UserFavorSync().syncUserFavors();
        }
    }

    @Override public List<TabViewBean> loadTabs() {
        List<TabViewBean> beans = super.loadTabs();
        // A null list from the base class is passed through without adding the poster tab.
        if (beans == null) return null;
        TabViewBean bean = new TabViewBean();
        // This view name is the one createTabSpec maps to PosterBucketFragment.
        bean.setView("poster");
        bean.setName("卡片心情");
        bean.setIcon("image,tab_home_btn_card");
        // The index is size-1 clamped to 1..3. With 2, 3 or 4 tabs the poster tab lands just
        // before the last one (index 1, 2 or 3); with 5 or more tabs it stays at index 3.
        beans.add(Math.min(3, Math.max(1,beans.size() -1)), bean);
        return beans;
    }


}
