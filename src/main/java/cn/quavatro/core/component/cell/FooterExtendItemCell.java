/*
 * Renders the footer row of a list as one of four states, based on the bean's status: hidden,
 * progress, message, or message with a reload control. A click on the reload control sends a
 * "reload" event to a TabContainer.EventListener. The listener is held weakly, so the footer does
 * not keep it reachable.
 */
package cn.quavatro.core.component.cell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tabs.TabContainer;

import cn.quavatro.core.R;
import cn.quavatro.core.bean.common.FooterBean;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import java.lang.ref.WeakReference;

/**
 * 列表底部加载状态cell
 */
public class FooterExtendItemCell extends ItemCell<FooterBean, FooterExtendItemCell.ViewHolder> implements View.OnClickListener {

    /**
     * Null when the constructor received no listener; onClick then does nothing.
     */
    public WeakReference<TabContainer.EventListener> callback;

    public FooterExtendItemCell(TabContainer.EventListener callback) {
        this.callback = callback == null ? null : new WeakReference<>(callback);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, FooterBean data, int position) {
        // 0: 隐藏, 1: 加载中, 2: 显示消息, 3: 显示消息及重新加载
        if (data.getStatus() == 0) {
            // Only the row is hidden; the child views keep their last visibility until a visible
            // status sets them again.
            holder.itemView.setVisibility(View.GONE);
        } else if (data.getStatus() == 1) {
            // Each visible branch sets all three children and the row, because a recycled holder
            // may carry the state of an earlier bind. A status outside 0 to 3 leaves the holder as
            // it was.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.GONE);
            holder.reloadView.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.VISIBLE);
        } else if (data.getStatus() == 2) {
            holder.progressBar.setVisibility(View.GONE);
            holder.textView.setVisibility(View.VISIBLE);
            holder.reloadView.setVisibility(View.GONE);
            holder.textView.setText(data.getMsg());
            holder.itemView.setVisibility(View.VISIBLE);
        } else if (data.getStatus() == 3) {
            holder.progressBar.setVisibility(View.GONE);
            holder.textView.setVisibility(View.VISIBLE);
            holder.reloadView.setVisibility(View.VISIBLE);
            holder.textView.setText(data.getMsg());
            holder.itemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        TabContainer.EventListener callback = this.callback == null ? null : this.callback.get();
        if (callback != null) {
            // The event carries no tab, the name "reload" and an empty argument.
            callback.onTabEvent(null, "reload", "");
        }
    }

    @Override
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        FooterExtendItemCell.ViewHolder viewHolder = new FooterExtendItemCell.ViewHolder(ItemCell.ViewHolder.inflate(parent, R.layout.cell_item_footer_extend_view));
        // The cell registers itself as the reload listener once per holder, so every footer
        // reports to the same callback.
        viewHolder.reloadView.setOnClickListener(this);
        return viewHolder;
    }

    public static class ViewHolder extends ItemCell.ViewHolder {

        public TextView textView;
        public View reloadView;
        public View progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            reloadView = itemView.findViewById(R.id.footer_reload);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        @Override
        public boolean isSpanFull() {
            return true;
        }
    }
}
