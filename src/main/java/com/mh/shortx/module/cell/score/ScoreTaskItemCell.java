/*
 * A list cell for a points task, showing its name, description, reward and an action button. On
 * each bind it asks TaskManager whether the current user may still do the task within its interval
 * limits. It then either enables the button with a share or generic label, or disables it and
 * marks the task done.
 */
package com.mh.shortx.module.cell.score;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.score.ScoreTaskBean;

import com.mh.shortx.common.task.TaskManager;
import app.user.UserManager;

public class ScoreTaskItemCell extends ItemCell<ScoreTaskBean, ScoreTaskItemCell.ViewHolder> {

    /**
     * Only the action "share" gets 去分享 (go share); any other action, null included, gets 去完成 (go
     * complete), since the literal's equals handles null.
     */
    private String getTaskButtonText(String action){
        if("share".equals(action)){
            return "去分享";
        }else{
            return "去完成";
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(inflate(parent, R.layout.cell_item_score_task_view));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, ScoreTaskBean data, int position) {
        holder.name.setText(data.getName()+"");
        holder.subject.setText(data.getSubject()+"");
        // The reward always carries a plus, so 10 shows "+10".
        holder.score.setText("+"+data.getScore());
        // Task id 1 is always shown as done and TaskManager is not called for it, because the &&
        // short-circuits. For other ids, a check result of 0 or more enables the button and a
        // negative result disables it.
        if(1!=data.getId()
                &&0<= TaskManager.getInstance().checkTask(UserManager.getInstance().getUid(),data.getId(),data.getInterval(),data.getInterval_num())){
            holder.btn.setEnabled(true);
            holder.btn.setText(getTaskButtonText(data.getAction()));
        }else{
            // Both branches set the enabled state and the text, so a rebound holder never keeps
            // the previous task's button state.
            holder.btn.setEnabled(false);
            holder.btn.setText("已完成");
        }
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
