/*
 * A list cell for one entry in a points history, showing its subject, time and signed amount.
 */
package com.mh.shortx.module.cell.score;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.score.ScoreDetailBean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScoreDetailItemCell extends ItemCell<ScoreDetailBean, ScoreDetailItemCell.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(inflate(parent, R.layout.cell_item_score_detail_view));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, ScoreDetailBean data, int position) {
        // Concatenating with "" renders a null subject as the text "null" instead of throwing.
        holder.name.setText(data.getSubject()+"");
        // create_at is in seconds; the 1000L factor makes the multiplication long, so 60 becomes
        // 60000 ms. The time is formatted in the device's default time zone and locale.
        holder.time.setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm")
                        .format(new Date(data.getCreate_at()*1000L))
        );
        // Only positive values get a prefix: 5 shows "+5", -3 shows "-3" from its own sign, and 0
        // shows "0".
        holder.val.setText((data.getVal()>0?"+":"")+data.getVal());
    }

    public static class ViewHolder extends ItemCell.ViewHolder {

        TextView name;
        TextView time;
        TextView val;

        public ViewHolder(View view) {
            super(view);
            time = view.findViewById(R.id.time);
            name = view.findViewById(R.id.name);
            val = view.findViewById(R.id.val);
        }
    }


}
