package cn.quavatro.core.widget.adapter.recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base adapter with position-based data access. Per the docs, setItem notifies the view after
 * changing the data.
 */
public abstract class RecyclerDataAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    /**
     * 获取一个数据
     *
     * @param position 位置
     * @return 数据值
     */
    public abstract T getItem(int position);


    /**
     * 修改一个位置的数据，然后进行notify
     *
     * @param position 位置
     * @param value 值
     */
    public abstract void setItem(int position, T value);


    /**
     * 向指定的position添加一个数据
     *
     * @param position 位置
     * @param value 值
     */
    public abstract void insertItem(int position, T value);


    /**
     * 删除一个数据
     *
     * @param position 位置
     */
    public abstract void removeItem(int position);
}
