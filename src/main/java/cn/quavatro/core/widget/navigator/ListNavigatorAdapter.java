/*
 * Adapts a plain list for NavigatorView by handing each item to a pluggable painter for measuring
 * and drawing, and to an optional decorator for the transition between two positions. The painter
 * gates everything: with no painter set, the count and the measured sizes are zero. Each setter
 * replaces its state and then calls notifyDataChanged.
 */
package cn.quavatro.core.widget.navigator;

import android.graphics.Canvas;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import render.ItemDecorator;
import painter.ItemPainter;

public class ListNavigatorAdapter<T> extends NavigatorView.NavigatorAdapter<T> {

    public final List<T> items = new ArrayList<T>();

    public ItemDecorator<T> decorator;

    public ItemPainter<T> painter;

    @Override
    public int getCount() {
        // Reports no items until a painter exists, because nothing could measure or draw them.
        return this.painter!=null ? items.size():0;
    }

    @Override
    public T getItem(int pos) {
        // Out-of-range positions such as -1 yield null, so the painter and decorator must accept a
        // null item.
        return pos>=0 && pos<items.size() ? items.get(pos):null;
    }

    @Override
    public void drawTransition(@NonNull Canvas canvas, @NonNull int type,int prev,int next, RectF prevRect,RectF nextRect,float[] prevAttribute, float[] nextAttribute, float percent) {
        if(this.decorator!=null){
            this.decorator.decorate(canvas,type,this.getItem(prev),this.getItem(next),prevRect,nextRect,prevAttribute,nextAttribute,percent);
        }
    }

    @Override
    public void drawItem(@NonNull Canvas canvas, @NonNull int status,int pos,RectF rect,float[] attribute,float percent) {
        if(this.painter!=null){
            this.painter.draw(canvas,status,this.getItem(pos),rect,attribute,percent);
        }
    }

    @Override
    public float[] measureItem(@NonNull int status, int pos) {
        return this.painter!=null ? this.painter.measure(status,this.getItem(pos)):new float[]{0,0};
    }

    /**
     * Returns the live list; edits made through it do not call notifyDataChanged.
     */
    public List<T> getItems() {
        return items;
    }

    public void setItems(Collection<? extends T> items) {
        // Copies the elements, so later changes to the caller's collection are not seen; a null
        // argument just empties the list.
        this.items.clear();
        if(items!=null){
            this.items.addAll(items);
        }
        this.notifyDataChanged();
    }

    public void setDecorator(ItemDecorator<T> decorator) {
        this.decorator = decorator;
        this.notifyDataChanged();
    }

    public void setPainter(ItemPainter<T> painter) {
        this.painter = painter;
        this.notifyDataChanged();
    }

}
