package com.mh.shortx.module.drawing.adapter;

import androidx.annotation.NonNull;

import app.poster.CachedDrawingDataLoader;
import app.poster.DrawingDataTransformer;

import com.mh.shortx.module.drawing.bean.DrawingDataBean;
import com.mh.shortx.module.drawing.bean.PosterSource;

import params.PosterParams;

import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

/**
 * Concrete card adapter over PosterSource items. Each card's observable emits the item on the IO
 * scheduler and passes it through the loader and then the transformer, producing the
 * DrawingDataBean that the base adapter renders. The transformer's PosterParams act as a filter
 * shared by all cards.
 */
public class PosterCardFillerAdapter extends PosterCardAdapter<PosterSource, PosterCardAdapter.ViewHolder> {

    public final CachedDrawingDataLoader ratioMapper;
    public final DrawingDataTransformer cropMapper;

    public PosterCardFillerAdapter() {
        ratioMapper =new CachedDrawingDataLoader();
        cropMapper=new DrawingDataTransformer();
    }

    @Override
    public void bindItem(@NonNull PosterCardAdapter.ViewHolder holder, PosterSource item, int position) {
        // The ratio is stored in hundredths, so 75 gives a default ratio of 0.75.
        if(holder.drawingView!=null)holder.drawingView.setDefaultRatio(item.getRatio()/100.0f);
        // The item records its own adapter position before its card loads.
        item.setIndex(position);
    }

    @Override
    public @NonNull
    Observable<DrawingDataBean> buildCardObservable(PosterSource item) {
        // subscribeOn moves both map steps onto an IO thread, and the same two mapper instances
        // serve every card.
        return Observable.just(item)
                .subscribeOn(Schedulers.io())
                .map(ratioMapper)
                .map(cropMapper);
    }

    public PosterParams getFilter() {
        return cropMapper.getTransformer();
    }

    public void setFilter(PosterParams filter) {
        this.cropMapper.setTransformer(filter);
        // The rebind makes every visible card build a new observable, which runs through the
        // transformer with the new params.
        notifyDataSetChanged();
    }
}
