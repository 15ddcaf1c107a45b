/*
 * Base recycler adapter for cards that render a drawing asynchronously; subclasses supply one
 * Observable of DrawingDataBean per item and may adjust the holder in bindItem. onBindViewHolder
 * calls bindItem, tags the drawing view and gives it the shared layer listener, then has the
 * holder subscribe to the item's observable. The ViewHolder is itself the Observer: it shows
 * progress while loading, loads the result into the renderer, and shows an error panel with a
 * retry button on failure. It also keeps the Disposable so that recycling or rebinding can cancel
 * a pending load.
 */
package com.mh.shortx.module.drawing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.drawing.DrawingExtendView;

import com.mh.shortx.R;
import com.mh.shortx.module.drawing.bean.DrawingDataBean;

import io.reactivex.disposables.Disposable;

import app.render.LayerListener;

import io.reactivex.Observable;
import io.reactivex.Observer;

abstract public class PosterCardAdapter<T, VH extends PosterCardAdapter.ViewHolder> extends SimpleRecyclerAdapter<T, VH> {

    /**
     * Shared by every bound drawing view, but only applied during binding, so views bound before a
     * change keep the old listener until rebound.
     */
    public LayerListener layerTouchListener;

    @Override
    public void clearAll() {
        // The listener is dropped before the superclass clears the items.
        layerTouchListener=null;
        super.clearAll();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        T item=getItem(position);
        bindItem(holder,item,position);
        if(holder.drawingView!=null){
            // For example, position 3 gets the tag "card_drawing_3", which lets a card's view be
            // found by tag; onViewRecycled clears it.
            holder.drawingView.setTag("card_drawing_"+position);
            holder.drawingView.setLayerTouchListener(layerTouchListener);
        }
        // bind cancels any earlier subscription first, so a reused holder cannot receive the
        // previous item's result.
        holder.bind(buildCardObservable(item));
    }

    public void bindItem(@NonNull VH holder, T item, int position){}

    /**
     * Asks the subclass for a new observable for the item at index, separate from the one a holder
     * subscribed to.
     */
    public Observable<DrawingDataBean> getCardObservable(int index){
        return buildCardObservable(getItem(index));
    }

    @Override
    public @NonNull
    VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The base ViewHolder is always created, so VH must be ViewHolder itself unless a subclass
        // overrides this method.
        return (VH) new ViewHolder(getInflater(parent).inflate(R.layout.drawing_cell_item_card_drawing_extend_view,parent,false));
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        if(holder.drawingView!=null){
            holder.drawingView.setTag(null);
            // The renderer is reset and the subscription is cancelled so a recycled holder neither
            // shows the old drawing nor gets a late result.
            holder.drawingView.getRenderer().reset();
        }
        holder.disposeSubscription();
    }

    abstract public @NonNull Observable<DrawingDataBean> buildCardObservable(T item);

    public static class ViewHolder extends RecyclerView.ViewHolder implements Observer<DrawingDataBean>, View.OnClickListener {

        public View progressView;
        /**
         * Set in onSubscribe and nulled on completion, error or dispose, so a non-null value means
         * a load may still be running.
         */
        public Disposable disposable;
        public DrawingExtendView drawingView;
        /**
         * Last delivered bean, with its drawing payload already cleared; it is null while loading
         * and after an error.
         */
        public DrawingDataBean data;
        /**
         * Kept so the retry button can subscribe to the same source again.
         */
        public Observable<DrawingDataBean> cardSource;
        /**
         * Error panel, created lazily by showError and removed again by onComplete.
         */
        public View errorView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            drawingView=itemView.findViewById(R.id.drawing);
            progressView=itemView.findViewById(R.id.progress);
        }

        public DrawingDataBean getData() {
            return data;
        }

        public DrawingExtendView getDrawingView() {
            return drawingView;
        }

        public void bind(@NonNull Observable<DrawingDataBean> source){
            // Cleared first so getData returns null until the new source emits.
            this.data =null;
            this.cardSource=source;
            disposeSubscription();
            if(progressView!=null)progressView.setVisibility(View.VISIBLE);
            if(errorView!=null)errorView.setVisibility(View.GONE);
            // Results arrive on the main thread because onNext touches views; the Disposable comes
            // back through onSubscribe.
            source.observeOn(AndroidSchedulers.mainThread()).subscribe(this);
        }

        @Override
        public void onNext(@NonNull DrawingDataBean drawingDataBean) {
            // Without a drawing view the emission is ignored and data stays null.
            if(drawingView!=null){
                drawingView.getRenderer().load(drawingDataBean.getData());
                drawingView.setVIPMarkVisible(drawingDataBean.isVip());
                this.data =drawingDataBean;
                // The renderer has already consumed the payload, so only the bean's other fields,
                // such as the VIP flag, stay held.
                this.data.setData(null);
            }
        }

        public void disposeSubscription(){
            if(disposable!=null){
                if(!disposable.isDisposed()){
                    disposable.dispose();
                }
                disposable=null;
            }
        }

        public void setRatio(float ratio){
            if(drawingView!=null)drawingView.setDefaultRatio(ratio);
        }


        public void showError(String message){
            if(drawingView==null){
                return;
            }
            // reuse an error layout already attached to the drawing view, if any
            if(errorView==null){
                // An error panel already attached under the drawing view is reused before a new
                // one is inflated.
                errorView=drawingView.findViewWithTag("error_layout");
            }
            if(errorView==null){
                errorView=LayoutInflater.from(drawingView.getContext()).inflate(R.layout.status_mini_common_view_page,drawingView,false);
                errorView.setTag("error_layout");
                ImageView imageView = errorView.findViewById(R.id.icon);
                imageView.setImageResource(R.drawable.drawing_ic_status_error);
                TextView buttonView = errorView.findViewById(R.id.button);
                buttonView.setText(R.string.string_retry);
                buttonView.setOnClickListener(this);
                // -1 for width and height is MATCH_PARENT, so the panel covers the whole drawing.
                drawingView.addView(errorView,-1,-1);
            }
            TextView textView = errorView.findViewById(R.id.text);
            // A null or empty message falls back to the default load-error text; onError always
            // passes null.
            if(message==null || message.isEmpty()){
                textView.setText(R.string.string_status_title_load_design_error);
            }else{
                textView.setText(message);
            }
            errorView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if(cardSource!=null){
                // Retrying reruns bind, which hides the error panel, shows progress and subscribes
                // again.
                bind(cardSource);
            }
        }

        @Override
        public void onComplete() {
            if(progressView!=null)progressView.setVisibility(View.GONE);
            disposable=null;
            if(drawingView!=null && errorView!=null){
                // The panel is removed rather than hidden, so a later error has to find or inflate
                // it again.
                drawingView.removeView(errorView);
                errorView=null;
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            if(progressView!=null)progressView.setVisibility(View.GONE);
            showError(null);
            this.data =null;
            disposable=null;
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {
            disposable=d;
        }

    }

    public void setLayerTouchListener(LayerListener layerTouchListener) {
        this.layerTouchListener = layerTouchListener;
    }
}
