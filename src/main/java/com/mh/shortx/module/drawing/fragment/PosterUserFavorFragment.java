/*
 * Shows the current user's favourite posters, read from the local cache database. onStateMissing
 * shows the loading page and runs FavorQueryFunction on the io thread with page 0. The fragment is
 * its own Observer: onNext shows the list or the empty page, and onError shows the error page. The
 * subscription is kept in disposable and disposed in onDestroyView, so no result reaches the
 * status layout after the view is gone.
 */
package com.mh.shortx.module.drawing.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.local.db.CacheDatabase;
import app.statepage.StatePageView;
import app.user.UserManager;

import cn.quavatro.core.widget.CustomRecyclerView;

import com.mh.shortx.R;
import com.mh.shortx.module.drawing.bean.PosterBean;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import java.util.List;

import tabs.TabContainer;

import io.reactivex.Observable;
import io.reactivex.Observer;

public class PosterUserFavorFragment extends PosterDataFragment implements Observer<List<PosterBean>> {

    public TabContainer statusLayout;

    /**
     * Set in onSubscribe from the current load. It is disposed and cleared when the view is
     * destroyed.
     */
    private Disposable disposable;

    public PosterUserFavorFragment() {

    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.drawing_fragment_recycler_view, container, false);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        TextView titleView = view.findViewById(R.id.title);
        titleView.setText("我的收藏");

        view.findViewById(R.id.left).setOnClickListener(v -> onBackClick(v));

        statusLayout = view.findViewById(R.id.statusLayout);
        CustomRecyclerView recyclerView = view.findViewById(R.id.recycler);

        setupRecycler(recyclerView);
        // The keys "loading", "error" and "empty" are the pages onStateMissing, onError and onNext
        // switch to.
        this.statusLayout.addView("loading", StatePageView.createPage("loading", 0));
        this.statusLayout.addView("error", StatePageView.createPageWithIcon("error", 0, 0, "收藏加载失败，请稍后重试"));
        this.statusLayout.addView("empty", StatePageView.createPageWithIcon("empty", 0, 0, "还没有收藏过心情卡片呢"));

    }

    private void onBackClick(View v) {
        goBack();
    }

    @Override
    public void onNext(List<PosterBean> list) {
        // An empty result shows the "empty" page and leaves the adapter's existing data untouched.
        if (list.isEmpty()) {
            statusLayout.switchTo("empty");
        } else {
            setData(list);
            statusLayout.switchTo("");
        }
    }

    @Override
    public void onStateMissing() {
        statusLayout.switchTo("loading");
        // Always requests page 0. Each call starts a new subscription, which replaces the stored
        // disposable.
        Observable.just(0).subscribeOn(Schedulers.io()).map(new FavorQueryFunction()).observeOn(AndroidSchedulers.mainThread()).subscribe(this);
    }

    @Override
    public void onError(Throwable e) {
        statusLayout.switchTo("error");
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onDestroyView() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onComplete() {

    }

    public static class FavorQueryFunction implements Function<Integer, List<PosterBean>> {

        @Override
        public List<PosterBean> apply(Integer page) throws Exception {
            // Queries with the logged-in user's id and the page received from the pipeline. It
            // runs on the io thread because the pipeline subscribes on Schedulers.io().
            return CacheDatabase.getInstance().listPosterRecords(UserManager.getInstance().getUid(), page, 200, 0);
        }
    }

}
