/*
 * Shows the cached daily recommendations as a swipeable pager of rounded images, with the selected
 * item's two text lines, an item counter and a background image that follows the swipe direction.
 * The copy, favor and share buttons act on currentBean, which onPageSelected sets each time a page
 * is chosen. The favor state of a newly selected page is looked up through RxFeedsDataHandler off
 * the main thread, and FavorIconObserver draws it on the main thread. loadFeeds fills the adapter
 * from the config cache or a built-in fallback entry, selects the first page, and only then
 * attaches the adapter.
 */
package com.mh.shortx.ui.main.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.core.ConfigManager;
import app.core.ObjectStore;

import app.feed.FavorManager;
import app.feed.FeedActions;

import app.feeds.ToastUtils;

import app.platform.ClickGuard;

import app.rx.WeakRefObserver;

import app.util.AppUtils;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.widget.adapter.viewpager.CachePagerAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mh.shortx.R;
import com.mh.shortx.common.widget.ScaleViewPager;
import com.mh.shortx.common.widget.pager.AlphaScalePageTransformer;
import com.mh.shortx.common.widget.pager.TouchEventView;
import com.mh.shortx.common.widget.pager.view.FrescoBackgroundSwitcherView;
import com.mh.shortx.common.widget.view.ItemsCountView;
import com.mh.shortx.module.bean.common.Icon;
import com.mh.shortx.module.bean.feeds.BaseFeedsBean;
import com.mh.shortx.module.bean.feeds.FeedsDailyBean;
import com.mh.shortx.module.cell.feed.handler.RxFeedsDataHandler;
import com.mh.shortx.ui.dialog.share.ShareFeedsDialogFragment;

import io.reactivex.schedulers.Schedulers;

import com.facebook.drawee.generic.RoundingParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.AppContext;

import app.share.ClipboardShare;

import com.mh.shortx.ui.anim.AnimationCache;

import io.reactivex.Observable;

public class DailyFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {


    /**
     * Its item list is replaced in loadFeeds, not appended to.
     */
    public DailyPagerAdapter adapter = new DailyPagerAdapter();
    /**
     * -1 means no page has been shown yet, so the first onPageSelected(0) counts as a forward
     * move.
     */
    public int currentPosition = -1;
    public ScaleViewPager viewPager;
    public FrescoBackgroundSwitcherView bgSwitcher;
    public RxFeedsDataHandler feedsHandler;
    public FavorIconObserver favorObserver;

    public TextView titleView;
    public TextView contentView;
    public ItemsCountView itemsCountView;
    public ImageView favIcon;

    /**
     * Null until the first page is selected; onClick does nothing while it is null.
     */
    public FeedsDailyBean currentBean;


    public static class DailyPagerAdapter extends CachePagerAdapter<FeedsDailyBean, DailyPagerAdapter.ImageHolder> {
        /**
         * Each holder owns one SimpleDraweeView whose corners are rounded to 3.6 dp, converted to
         * pixels for the device.
         */
        @Override public ImageHolder createHolder(LayoutInflater inflater, ViewGroup view, String tag) {
            SimpleDraweeView drawee = new SimpleDraweeView(view.getContext());
            ImageHolder holder = new ImageHolder(drawee);
            drawee.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(AppUtils.dpToPx(3.6f)));
            return holder;
        }

        @Override public void bindView(ImageHolder imageHolder, FeedsDailyBean feedsDailyBean, int i) {
            // The image loads from the bean's icon URI, the same one the background switcher is
            // given.
            imageHolder.image.setImageURI(feedsDailyBean.getIcon());
        }

        public static class ImageHolder extends CachePagerAdapter.CacheHolder{
            public SimpleDraweeView image;
            public ImageHolder(SimpleDraweeView view) {
                super(view);
                this.image = view;
                // Uses the same 1.625 ratio that initViews gives the pager.
                this.image.setAspectRatio(1.625F);
            }
        }
    }

    /**
     * Receives the favor lookup result for the selected page and swaps the icon between the filled
     * and empty favor images. Errors and completion are ignored, so a failed lookup leaves the
     * icon as it was.
     */
    public static class FavorIconObserver extends WeakRefObserver<ImageView,BaseFeedsBean> {

        public FavorIconObserver(ImageView ref) {
            super(ref);
        }

        @Override
        public void onReferenceNext(ImageView imageView, BaseFeedsBean bean) {
            if (imageView != null){
                imageView.setImageResource(bean.isFavor() ? R.mipmap.ic_r_favor_f : R.mipmap.ic_r_favor);
            }
        }

        @Override public void onReferenceError(@io.reactivex.annotations.NonNull ImageView ref, Throwable e) {
        }

        @Override public void onComplete() {
        }

    }

    /**
     * Called by the favor button, its callback and the share dialog's favor action. It does
     * nothing before initViews has found the icon, and each call plays a new favor animation from
     * AnimationCache.
     */
    private void updateFavIcon(boolean isFav){
        if (favIcon == null) return;
        favIcon.setImageResource(isFav ? R.mipmap.ic_r_favor_f : R.mipmap.ic_r_favor);
        favIcon.startAnimation(AnimationCache.getInstance().createFavorAnimation());
    }

    @Override
    public boolean collectState(Bundle savedInstanceState, HashMap<String, Serializable> states) {
        // Both state hooks return false and put nothing into states.
        return false;
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> states) {
        return false;
    }

    @Override
    public void onStateMissing() {
        // Removing the listener first keeps the fragment registered only once if this runs more
        // than once.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_daily;
    }

    @Override
    public void initViews(View view) {
        bgSwitcher = view.findViewById(R.id.bg_switcher_element);
        viewPager = view.findViewById(R.id.viewPager);
        titleView = view.findViewById(R.id.title);
        contentView = view.findViewById(R.id.content);
        itemsCountView = view.findViewById(R.id.items_count_view);
        TouchEventView touchView = view.findViewById(R.id.touch_event_view);
        touchView.setTarget(viewPager);
        favIcon = view.findViewById(R.id.btn_fav_icon);
        view.findViewById(R.id.btn_copy).setOnClickListener(this);
        view.findViewById(R.id.btn_fav).setOnClickListener(this);
        view.findViewById(R.id.btn_share).setOnClickListener(this);
        view.findViewById(R.id.text_container).setOnClickListener(this);
        viewPager.setRatio(1.625F);
        // Keeps three pages on each side of the current one attached.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(false,new AlphaScalePageTransformer());
        this.feedsHandler = new RxFeedsDataHandler();
        // Built after favIcon is found, so the observer wraps the real view. loadFeeds runs last
        // because it calls onPageSelected, which needs feedsHandler, favorObserver and all the
        // text views.
        this.favorObserver = new FavorIconObserver(favIcon);
        loadFeeds();
    }

    @Override public void onClick(View v) {
        // Ignores taps before any page is selected and taps that ClickGuard reports as too fast.
        if(currentBean == null || ObjectStore.getByType(ClickGuard.class).isFastClick()) return;
        switch (v.getId()){
            case R.id.btn_copy:
                // Content and note are joined with a newline. This button also hands the image URI
                // and title to ClipboardShare, unlike a tap on the text container, which copies
                // only the text.
                AppUtils.copyText(getContext(), currentBean.getContent()+"\n"+currentBean.getNote());
                ObjectStore.getByType(ClipboardShare.class).share(getContext(),currentBean.getIcon(),currentBean.getTitle());
                ToastUtils.showNotice("内容已复制到粘贴板,配图开始下载...");
                FeedActions.saveToHistory(currentBean);
                break;
            case R.id.btn_fav:
                // Captured before any change and passed to the callback, which compares it with
                // the result that toggleFavor reports.
                boolean isFavor = currentBean.isFavor();
                // Un-favoring is shown at once; the callback restores the state if needed
                if (isFavor){
                    currentBean.setFavor(false);
                    updateFavIcon(false);
                }
                FavorManager.toggleFavor(getContext(), currentBean, !isFavor, favor -> onFavorChanged(isFavor, favor));
                break;
            case R.id.btn_share:
                new ShareFeedsDialogFragment("daily","")
                        .setActionCallback(action ->  onShareAction(action))
                        .showFor(getChildFragmentManager(), currentBean);
                break;
            case R.id.text_container:
                AppUtils.copyText(getContext(), currentBean.getContent()+"\n"+currentBean.getNote());
                FeedActions.saveToHistory(currentBean);
                ToastUtils.showNotice("内容已复制到粘贴板");
                break;
        }
    }

    private void onShareAction(String action) {
        if ("action_favor".equals(action) && currentBean != null){
            // Redraws the icon from the bean after the share dialog reports its favor action.
            updateFavIcon(currentBean.isFavor());
        }
    }

    /**
     * old is the state before the tap and now is the result reported by FavorManager. When an item
     * that was not a favorite comes back true, it is marked and drawn as a favorite.
     */
    private void onFavorChanged(boolean old, Boolean now) {
        if(!old && !!now){
            currentBean.setFavor(true);
            updateFavIcon(true);
        }else if(old && !now){
            currentBean.setFavor(true);
            updateFavIcon(true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override public void onPageSelected(int position) {
        FrescoBackgroundSwitcherView.Direction direction = null;
        // Direction follows the swipe: a higher position slides LEFT, a lower one RIGHT, and
        // reselecting the same position passes null. On the first load, onPageSelected(0) with
        // currentPosition -1 gives LEFT.
        if(position != currentPosition){
            if(position > currentPosition ){
                direction = FrescoBackgroundSwitcherView.Direction.LEFT;
            }else if(position < currentPosition ){
                direction = FrescoBackgroundSwitcherView.Direction.RIGHT;
            }
        }
        // The counter gets both the new and the old position before currentPosition is
        // overwritten.
        itemsCountView.updateCount(position, currentPosition, adapter.getCount());
        currentPosition = position;
        currentBean = adapter.getItem(position);
        bgSwitcher.loadImage(currentBean.getIcon(),direction);
        titleView.setText("    " + currentBean.getContent());
        contentView.setText("    " + currentBean.getNote());
        if(favorObserver != null){
            // The single observer is reset before it is subscribed again for the new page.
            favorObserver.reset();
        }
        // Look up the favor state off the main thread and update the icon on it
        Observable.just(currentBean)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(feedsHandler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(favorObserver);

    }

    @Override public void onPageScrollStateChanged(int state) {

    }


    @Override public void onPause() {
        super.onPause();
        if (favIcon != null){
            favIcon.clearAnimation();
        }
    }

    public void loadFeeds() {
        List<FeedsDailyBean> daily = null;
        try{
            // A failed lookup or cast leaves daily null, so the code falls through to the built-in
            // entry.
            daily = (ArrayList<FeedsDailyBean>) ConfigManager.getInstance().getCached("recommend_daily");
        }catch (Exception e){
        }
        // Nothing cached: force a new daily check and show a built-in entry
        if(daily == null || daily.size() < 1){
            SharedPreferences sp = AppContext.getContext().getSharedPreferences("app_task_info", Context.MODE_PRIVATE);
            // commit writes synchronously, so the cleared timestamp is stored before the fallback
            // is shown.
            sp.edit().putLong("daily_check_at",0L).commit();
            daily = new ArrayList<>();
            FeedsDailyBean bean = new FeedsDailyBean();
            // The fallback is one fixed entry whose single icon and icon URI point to the same
            // image.
            bean.setId(617L);
            bean.setContent("Only a person who has faith in himself is able to be faithful to others.");
            bean.setNote("只有对自己有信心的人才会对他人守信。 ");
            Icon icon = new Icon();
            icon.setUrl("http://cdn.iciba.com/news/word/big_20190921b.jpg");
            icon.setW(938);
            icon.setH(580);
            List<Icon> icons = new ArrayList<>();
            icons.add(icon);
            bean.setIcons(icons);
            bean.setIcon("http://cdn.iciba.com/news/word/big_20190921b.jpg");
            daily.add(bean);
        }

        this.adapter.getItems().clear();
        this.adapter.getItems().addAll(daily);
        // The first page is selected before the adapter is attached, so the text, counter,
        // background and favor lookup come from item 0 without waiting for a page event.
        if(this.adapter.getCount() > 0){
            onPageSelected(0);
        }
        this.viewPager.setAdapter(this.adapter);
    }


}
