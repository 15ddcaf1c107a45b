/*
 * A list cell for an item bought with points, showing its name, description, price in points and a
 * button labelled for redemption. It inflates the same row layout as the score task cell.
 */
package com.mh.shortx.module.cell.score;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.score.ScoreGoodsBean;

public class ScoreGoodsItemCell extends ItemCell<ScoreGoodsBean, ScoreGoodsItemCell.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Because the layout is shared with the task cell, it must contain the name, score,
        // subject and btn ids.
        return new ViewHolder(inflate(parent, R.layout.cell_item_score_task_view));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, ScoreGoodsBean data, int position) {
        // Appending "" shows a null name or subject as "null" rather than failing.
        holder.name.setText(data.getName()+"");
        holder.subject.setText(data.getSubject()+"");
        // The suffix 积分 means points, so a score of 200 shows "200积分".
        holder.score.setText(data.getScore()+"积分");
        // The label is fixed to 兑换 (redeem); this bind never changes the button's enabled state.
        holder.btn.setText("兑换");
    }

    public static class ViewHolder extends ItemCell.ViewHolder {
        public TextView name;
        public TextView score;
        public TextView subject;
        public TextView btn;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            score = view.findViewById(R.id.score);
            subject = view.findViewById(R.id.subject);
            btn = view.findViewById(R.id.btn);
        }
    }


}
