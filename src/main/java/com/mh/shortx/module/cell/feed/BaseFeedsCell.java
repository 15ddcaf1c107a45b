/*
 * Shows the fields every feed item shares: author name, avatar, title, relative time and three
 * icon-font action labels. On each bind it starts an RxJava chain that emits the bean, maps it
 * through one shared handler on the io scheduler, and delivers the result on the main thread to a
 * subscriber owned by the holder. Subclasses supply the holder through getFeedsViewHolder and call
 * super.onBindViewHolder before binding their own views. The holder records the bound bean and the
 * bind time. On detach it resets its subscriber and may save the bean to history.
 */
package com.mh.shortx.module.cell.feed;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mh.shortx.R;
import com.mh.shortx.module.bean.feeds.BaseFeedsBean;
import com.mh.shortx.module.bean.feeds.FeedsEssayBean;
import com.mh.shortx.module.cell.feed.handler.RxFeedsDataHandler;
import com.mh.shortx.module.cell.feed.handler.RxFeedsDataObservable;

import com.mh.shortx.common.span.SpanTextBuilder;

import io.reactivex.schedulers.Schedulers;

import app.feeds.FeedsUtils;

import app.feed.FeedActions;

import io.reactivex.Observable;

import app.font.FontCache;

public abstract class BaseFeedsCell<T extends BaseFeedsBean, VH extends BaseFeedsCell.ViewHolder> extends ItemCell<T, VH> {

    /**
     * The inflated layout must contain the avatar, name, time, title, favor_view, copy_view and
     * share_view ids, since the views found here are used without null checks.
     */
    public static class ViewHolder extends cn.quavatro.core.widget.adapter.cell.ItemCell.ViewHolder {

        public TextView name;
        public TextView time;
        public TextView title;
        public TextView favor;
        public TextView copy;
        public TextView share;
        protected SimpleDraweeView avatar;
        /**
         * The bean and the bind time are set together in initLoadTime and read in detached.
         */
        private BaseFeedsBean bean;
        private long lastTime;
        /**
         * Holds the subscriber from the latest bind, or null once the holder is detached.
         */
        private RxFeedsDataObservable mRxFeedsDataObservable;

        public ViewHolder(View rootView) {
            super(rootView);

            avatar = rootView.findViewById(R.id.avatar);
            name = rootView.findViewById(R.id.name);
            time = rootView.findViewById(R.id.time);
            title = rootView.findViewById(R.id.title);

            favor = rootView.findViewById(R.id.favor_view);
            copy = rootView.findViewById(R.id.copy_view);
            share = rootView.findViewById(R.id.share_view);

            // The icon-font typeface lets the icon string at the start of each label draw as an
            // icon, followed by plain text.
            FontCache.getInstance().setTypeface(favor, "iconfont");
            FontCache.getInstance().setTypeface(copy, "iconfont");
            FontCache.getInstance().setTypeface(share, "iconfont");

            share.setText(share.getResources().getString(R.string.icon_feeds_share) + " 分享内容");
            copy.setText(share.getResources().getString(R.string.icon_feeds_copy) + " 复制内容");
            favor.setText(share.getResources().getString(R.string.icon_feeds_favor) + " 收藏内容");
        }

        @Override
        public void detached() {
            // Resets the subscriber and clears the field, so a second detach does nothing here and
            // the next bind starts from null.
            if (null != mRxFeedsDataObservable) {
                mRxFeedsDataObservable.reset();
                mRxFeedsDataObservable = null;
            }
            super.detached();
            // Only items shown for more than 3.5 seconds are recorded; essays are skipped
            if (System.currentTimeMillis() - lastTime > 3500 && !(bean instanceof FeedsEssayBean) && null != bean && bean.getId() > 0) {
                // For example, a bean with id 5 bound at 10000 ms and detached at 14000 ms gives
                // 4000, which is over 3500, so it is saved. Detached at 13000 ms it is not saved.
                FeedActions.saveToHistory(bean);
            }
        }

        @Override
        public boolean isSpanFull() {
            return true;
        }

        /**
         * Called on every bind, so the shown time is measured from the latest bind rather than
         * from when the holder was created.
         */
        public void initLoadTime(BaseFeedsBean data) {
            this.bean = data;
            this.lastTime = System.currentTimeMillis();
        }

        /**
         * The favored state draws the selected icon in red before the cancel label. The other
         * state restores the same text the constructor set.
         */
        public void setFavorStatus(boolean favored) {
            if (null != favor) {
                if (favored) {
                    favor.setText(new SpanTextBuilder(favor.getResources().getString(R.string.icon_feeds_favor_seleced), new ForegroundColorSpan(Color.RED)).append(" 取消收藏"));
                } else {
                    favor.setText(favor.getResources().getString(R.string.icon_feeds_favor) + " 收藏内容");
                }
            }
        }

        /**
         * Any earlier subscriber is reset first, so the field only ever holds the subscriber from
         * the latest bind. The new subscriber is assigned before subscribe runs, so the field is
         * set by the time anything is emitted.
         */
        public void subscribe(Observable<BaseFeedsBean> observable) {
            if (null != mRxFeedsDataObservable) {
                mRxFeedsDataObservable.reset();
            }
            observable.subscribe(mRxFeedsDataObservable = new RxFeedsDataObservable(this));
        }
    }

    /**
     * One handler per cell instance, used as the map step in the chain of every holder this cell
     * binds.
     */
    private RxFeedsDataHandler mRxFeedsDataHandler = new RxFeedsDataHandler();

    @Override
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return getFeedsViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(VH holder, T data, int position) {
        FeedsUtils.setTextOrHide(holder.name, data.getName(), "匿名用户");
        holder.avatar.setImageURI(FeedsUtils.getPlaceholderImage(data.getAvatar()));
        FeedsUtils.setTextOrHide(holder.title, data.getTitle(), null);
        holder.time.setText(FeedsUtils.formatRelativeTime(data.getTime()));
        // Must come before subscribe so that detached sees this bean and the fresh start time.
        holder.initLoadTime(data);
        // The bean is emitted and mapped on io threads, then switched to the main thread before it
        // reaches the holder's subscriber.
        Observable<BaseFeedsBean> beanObservable = Observable.just(data);
        holder.subscribe(
                beanObservable.subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .map(mRxFeedsDataHandler)
                        .observeOn(AndroidSchedulers.mainThread()));
    }

    /**
     * Called from onCreateViewHolder. The returned holder must match VH, because bind casts
     * nothing.
     */
    public abstract VH getFeedsViewHolder(ViewGroup container);

}
