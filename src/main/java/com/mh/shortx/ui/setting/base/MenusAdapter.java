/*
 * RecyclerView adapter that draws each MenuItem as a full-width, centred Button showing the item's
 * title, holding its own copy of the item list.
 */
package com.mh.shortx.ui.setting.base;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;


public class MenusAdapter extends RecyclerView.Adapter<MenusAdapter.ViewHolder> {

    public final List<MenuItem> items = new ArrayList<>();

    public MenusAdapter() {
    }

    public MenusAdapter(List<MenuItem> list) {
        // A null or empty list leaves the adapter with no items.
        if (list != null && list.size() > 0) {
            this.items.addAll(list);
        }
    }

    public MenuItem getItem(int i) {
        // Throws for an index outside the list, so positions must come from this adapter.
        return this.items.get(i);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.textButton.setText(getItem(position).getTitle());
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Button button = new Button(parent.getContext());
        // The button does not take clicks itself, so the list's item-click handling receives them
        // instead.
        button.setClickable(false);
        button.setGravity(Gravity.CENTER);
        button.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(button);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public Button textButton;

        public ViewHolder(@NonNull Button itemView) {
            super(itemView);
            textButton = itemView;
        }
    }

}
