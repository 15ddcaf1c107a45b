/*
 * Host activity that shows fragments produced by a pluggable FragmentProvider in the R.id.frame
 * container. start and createIntent put the provider class, action, title, optional data and
 * optional bundle into an intent. handleIntent instantiates the provider by reflection, asks it
 * for a fragment and shows that fragment without a back-stack entry. showFragment replaces the
 * frame and sets the activity title from the fragment, and the back-stack listener added in
 * onCreate keeps the title matching the visible fragment. HandlerFragment lets hosted fragments
 * open further pages through their host.
 */
package cn.quavatro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.app.base.BaseFragment;

import java.io.Serializable;
import java.util.HashMap;

public class FragmentHandlerActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener
{
    /**
     * Provider for the current intent; it is kept across new intents as long as they name the same
     * class.
     */
    public FragmentProvider handler;

    public static void start(Context context, Class<? extends FragmentProvider> clz, String action, String data, String title, Class<? extends FragmentHandlerActivity> targetClz)
    {
        start(context, clz, action, data, title, null, targetClz);
    }

    public static void start(Context context, Class<? extends FragmentProvider> clz, String action, String data, String title, Bundle bundle, Class<? extends FragmentHandlerActivity> targetClz)
    {
        // With a null context or provider class nothing is started.
        if (context == null || clz == null) return;

        Intent intent = createIntent(context, clz, action, data, title, bundle, targetClz);

        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; the slide
        // transition applies only when launching from an activity.
        boolean isActivity = context instanceof Activity;
        if (!isActivity){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

        if (isActivity)
        {
            Activity act = (Activity) context;
            act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public static Intent createIntent(Context context, Class<? extends FragmentProvider> clz, String action, String data, String title, Bundle bundle, Class<? extends FragmentHandlerActivity> targetClz){

        // targetClz lets a subclass be the host. Empty data is not stored, so an empty string
        // arrives as null from getStringExtra.
        Intent intent = new Intent(context, targetClz);
        intent.putExtra("hander", clz);
        intent.putExtra("action", action);
        intent.putExtra("title", title);
        if(bundle != null){
            intent.putExtra("args", bundle);
        }
        if (!TextUtils.isEmpty(data)){
            intent.putExtra("data", data);
        }
        return intent;
    }

    @Override
    public int getLayoutId()
    {
        return 0;
    }

    @Override
    public void initViews()
    {

    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> data)
    {
        return true;
    }

    @Override
    public void onStateMissing()
    {
        // With no saved state, the page is built from the launch intent.
        handleIntent(getIntent());
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> data)
    {
        // The fragments come back by themselves; the provider is not saved and is built again
        // from the launch intent's class, so openPage and showFragment keep working.
        Class clz = getIntent() == null ? null : (Class) getIntent().getSerializableExtra("hander");
        // Only fills in a missing provider; a failed instantiation leaves it null, and later
        // openPage calls then do nothing.
        if (handler == null && clz != null) {
            try {
                handler = (FragmentProvider) clz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void onBackStackChanged()
    {
        // After a pop, the title comes from whichever fragment is now in the frame.
        updateTitle(getSupportFragmentManager().findFragmentById(R.id.frame));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registered here and removed in onDestroy, so the listener does not outlive the activity.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onDestroy() {
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reuses the activity and replaces the current page without a back-stack
        // entry.
        handleIntent(intent);
    }

    public void handleIntent(Intent intent){
        Class clz = intent == null ? null : (Class) intent.getSerializableExtra("hander");
        // A new provider is made only when there is none or the intent names a different class. An
        // intent without a class keeps the existing provider, and a failed instantiation also
        // leaves the old one in place.
        if(handler == null || (clz != null && clz.isInstance(handler) == false)){
            try {
                handler = (FragmentProvider) clz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (handler == null) return;
        // 切换内容
        String action = intent.getStringExtra("action");
        String data = intent.getStringExtra("data");
        String title = intent.getStringExtra("title");
        Bundle bundle = intent.getBundleExtra("args");

        // addToBack is false, so the page from an intent replaces what is shown instead of
        // stacking on it.
        openFragment(action, data, title, bundle, false);
    }

    /**
     * 显示一个在当前FRAME中显示的界面
     * @param action 界面状态标识
     * @param data 扩展数据
     * @param addToBack 是否添加到后退列表
     */
    public void showPage(String action, String data, String title, boolean addToBack)
    {
        openFragment(action, data, title, null, addToBack);
    }

    public void openFragment(String action, String data, String title, Bundle bundle, boolean addToBack)
    {
        // Without a provider nothing happens; a provider returning null is absorbed by
        // showFragment.
        if (this.handler == null) return;
        Fragment f = this.handler.createFragment(action, data, title, bundle);
        showFragment(f, addToBack);
    }

    public void showFragment(Fragment fragment, boolean addToBackStack)
    {
        if (fragment == null) return;
        FragmentTransaction tsc = getSupportFragmentManager().beginTransaction();
        // The slide animation is used only for back-stack pushes, and the entry is named after the
        // fragment's class.
        if (addToBackStack)
        {
            tsc.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        tsc.replace(R.id.frame, fragment);
        if (addToBackStack)
        {
            tsc.addToBackStack(fragment.getClass().getName());
        }
        // commit is asynchronous, so the title is set directly from the new fragment instead of
        // waiting for the back-stack listener.
        tsc.commit();
        updateTitle(fragment);
    }

    /**
     * 更新标题
     * @param f
     */
    public final void updateTitle(Fragment f)
    {
        String title = null;
        if (f != null && f instanceof BaseFragment)
        {
            title = ((BaseFragment) f).getTitle();
        }
        // A missing title, or one containing "Fragment" such as "SettingsFragment", is shown as an
        // empty title.
        if (TextUtils.isEmpty(title) || title.contains("Fragment")){
            title = "";
        }
        setTitle(title);
    }

    public static interface FragmentProvider {

        Fragment createFragment(String action, String data, String title, Bundle bundle);
    }

    public static abstract class HandlerFragment extends BaseFragment{


        public void showFragment(Fragment fragment, boolean addToBackStack){
            // Does nothing when the fragment is detached or its host is not a
            // FragmentHandlerActivity.
            if(this.getActivity() instanceof FragmentHandlerActivity) {
                FragmentHandlerActivity a = (FragmentHandlerActivity) this.getActivity();
                a.showFragment(fragment, addToBackStack);
            }
        }

        public void openPage(String action, String data, String title, boolean addToBack) {
            if(this.getActivity() instanceof FragmentHandlerActivity) {
                FragmentHandlerActivity a = (FragmentHandlerActivity) this.getActivity();
                a.showPage(action, data,title, addToBack);
            }
        }

        public void showPage(String action, String data, boolean addToBack)
        {
            // Opens the page with a null title, so the title comes from the new fragment via
            // updateTitle.
            openPage(action, data, null, addToBack);
        }
    }
}
