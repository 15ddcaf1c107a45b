package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mh.shortx.module.bean.common.FavorBucketBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (written for the build): the list of favourite buckets in the bucket picker dialog and
 * popup, one text row per bucket name. The row id is the bucket id, which the picker hands back.
 */
public class FavorBucketAdapter extends BaseAdapter {

    public final List<FavorBucketBean> items;

    public FavorBucketAdapter(List<FavorBucketBean> items) {
        this.items = items != null ? items : new ArrayList<FavorBucketBean>();
    }

    public List<FavorBucketBean> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FavorBucketBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(getItem(position).getName());
        return view;
    }
}
