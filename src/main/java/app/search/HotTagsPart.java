/*
 * Builds the search start screen in a ListView: a header of shuffled, colored hot-keyword tags
 * with a clear button, above a list of past searches. Hot keywords come from the search_hot_keys
 * parameter or from a built-in list. History is read from ConfigManager under search_history_tags
 * and saved back whenever it changes. Tapping a tag or a history row hands its keyword to the
 * SearchListener. The clear button asks for confirmation before emptying the history.
 */
package app.search;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.ConfigManager;
import app.search.listener.SearchListener;
import app.util.AppUtils;

import com.mh.shortx.R;
import com.mh.shortx.common.widget.FlowLayout;
import com.mh.shortx.common.widget.TagTextView;

import config.ConfigLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 热搜关键字
 */
public class HotTagsPart extends SearchPart implements View.OnClickListener, AdapterView.OnItemClickListener {

    public ListView list;
    public FlowLayout tagContainer;
    public View historyTitle;

    public HotTagsPart(Activity activity, SearchListener listener) {
        super(activity, listener);
    }

    @Override
    public void bindViews(Activity activity) {

        list = activity.findViewById(R.id.listView);
        list.setOnItemClickListener(this);

        // The header is added as a ListView header, so list positions are one higher than adapter
        // positions.
        View header = activity.getLayoutInflater().inflate(R.layout.item_search_tag_header_view, null);
        header.setOnClickListener(this);
        list.addHeaderView(header);

        tagContainer = header.findViewById(R.id.id_search_hot_container);
        header.findViewById(R.id.btn_clear_tags).setOnClickListener(this);
        historyTitle = header.findViewById(R.id.id_search_history_title_container);

        // Tag spacing derives from 5dp: 1.5 × 5dp gives about 7.5dp between tags, lines are 10dp
        // apart, and createTag pads with the same unit.
        spacing = AppUtils.dpToPx(5);
        tagContainer.setItemSpacing((int) (1.5F * spacing));
        tagContainer.setLineSpacing(spacing * 2);

        // A comma-separated keyword list; an empty or absent parameter falls back to the built-in
        // list below.
        String hotKeysScripts = ConfigLoader.getParamsConfig().get("search_hot_keys", "");

        if (TextUtils.isEmpty(hotKeysScripts)) {
            hotKeysScripts = "幸福,暖心,失败,坚持,励志,搞笑,痛苦,伤感,成功,宽容,梦想,生活,沉默,人生,拥抱,虚伪,亦舒,恋爱,温暖,悲伤,幼稚,烦恼,理解,开心,微笑,感情,忧伤,勇气,努力,迷茫,失恋,治愈,无奈,村上春树,风景,生命,承诺";
        }

        List<String> hotKeywords = new ArrayList<>();

        // Empty pieces are skipped, so "a,,b" yields [a, b].
        for (String key : hotKeysScripts.split(",")) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            hotKeywords.add(key);
        }

        // Shuffled each time views are bound, so a different subset and order can fill the 14 tag
        // slots.
        Collections.shuffle(hotKeywords);

        fillHotTags(hotKeywords);

        adapter = new HistoryAdapter();

        // Hidden by default and shown only when saved history exists.
        historyTitle.setVisibility(View.GONE);

        // The history saved by saveHistory is shown again (newest first, as saved).
        ArrayList<String> savedHistory = ConfigManager.getInstance().getCached("search_history_tags");
        if (savedHistory != null && !savedHistory.isEmpty()) {
            adapter.items.addAll(savedHistory);
            historyTitle.setVisibility(View.VISIBLE);
        }

        list.setAdapter(adapter);
    }

    public int spacing;

    @Override
    public void setVisible(boolean visibility) {
        if (null != list) {
            list.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Backs the history rows; items holds the keywords with the newest at index 0, and addHistory
     * keeps them free of duplicates.
     */
    public static class HistoryAdapter extends BaseAdapter {

        public final ArrayList<String> items = new ArrayList<>();

        public LayoutInflater inflater;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        /**
         * Removes the first equal keyword, refreshes the list and saves the shortened history.
         */
        private void removeItem(int position, View view) {
            items.remove(getItem(position));
            notifyDataSetChanged();
            saveHistory();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            HistoryViewHolder holder;

            if (null == view) {

                if (null == inflater) {
                    inflater = LayoutInflater.from(parent.getContext());
                }

                view = inflater.inflate(R.layout.xv_item_search_history_key_info, parent, false);
                holder = new HistoryViewHolder(view);
                view.setTag(holder);

                // Registered only when a row is first inflated; a recycled row keeps this
                // listener.
                holder.deleteButton.setOnClickListener(v -> {
                    // The row's current position, set below each time the row is bound.
                    removeItem((int) v.getTag(), v);
                });

            } else {
                holder = (HistoryViewHolder) view.getTag();
            }

            holder.title.setText("" + getItem(position));
            holder.deleteButton.setTag(position);

            return view;
        }

        /**
         * Saves the whole list under the key that bindViews reads back.
         */
        public void saveHistory() {
            ConfigManager.getInstance().saveAsyncWithExpiry("search_history_tags", items, 0);
        }

        public static class HistoryViewHolder {

            public TextView title;
            public View deleteButton;

            public HistoryViewHolder(View itemView) {
                title = itemView.findViewById(cn.quavatro.ui.R.id.title);
                deleteButton = itemView.findViewById(cn.quavatro.ui.R.id.btn);
            }
        }
    }

    public HistoryAdapter adapter;

    /**
     * Moves the keyword to the front, whether it is new or already present, then refreshes, shows
     * the title and saves. Nothing happens before bindViews has created the adapter, or for an
     * empty keyword.
     */
    public void addHistory(String keyword) {
        if (null == adapter) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        adapter.items.remove(keyword);
        adapter.items.add(0, keyword);
        int count = adapter.items.size();
        // With 19 entries, adding a new keyword makes 20 and drops the last one, so at most 19 are
        // kept.
        if (count >= 20) {
            adapter.items.remove(count - 1);
        }
        adapter.notifyDataSetChanged();

        historyTitle.setVisibility(View.VISIBLE);

        refreshHistory();
    }

    /**
     * Does nothing when there is no history. Otherwise it empties the list, hides the title and
     * saves the empty list.
     */
    public void clearHistory() {

        if (null == adapter || adapter.items.size() < 1) {
            return;
        }

        adapter.items.clear();
        adapter.notifyDataSetChanged();

        historyTitle.setVisibility(View.GONE);

        refreshHistory();
    }

    /**
     * Every tag shares this part as its click listener; text longer than 10 ems is cut to one line
     * with an ellipsis.
     */
    public final View createTag(String keyword, int style, int tagTextColor, float tagRadius, boolean isButton) {
        TagTextView tag = new TagTextView(tagContainer.getContext());
        tag.setTagStyle(style, tagTextColor, tagRadius, isButton);
        tag.setPadding(spacing * 2, spacing, spacing * 2, spacing);
        tag.setText(keyword);
        tag.setTextSize(13.6F);
        tag.setLines(1);
        tag.setMaxEms(10);
        tag.setOnClickListener(this);
        tag.setEllipsize(TextUtils.TruncateAt.END);
        return tag;
    }

    /**
     * Back the dialog buttons in onClick: noop only closes the dialog, while onClearConfirm clears
     * the history.
     */
    private static void noop(DialogInterface dialogInterface, int i) {
    }

    private final void onClearConfirm(DialogInterface dialogInterface, int i) {
        clearHistory();
    }

    public final void refreshHistory() {
        if (null != adapter) {
            adapter.saveHistory();
        }
    }

    public void fillHotTags(List<String> hotKeywords) {

        if (null == tagContainer) {
            return;
        }

        int[] styles = new int[]{
                0xFFD40020, 0xFFDB6F27, 0xFFD6195A,
                0xFF673AB7, 0xFF009688,
                0xFF2196F3,
                0xFF9C27B0,
                0xFFFF8330,
                0xFF4CAF50,
                0xFFE91E63,
                0xFFD40020, 0xFF03A9F4
        };

        // Cleared before the empty-input check, so null or empty input leaves no tags.
        tagContainer.removeAllViews();

        if (null == hotKeywords || hotKeywords.size() < 1) {
            return;
        }

        // At most len (14) tags are added, and the colors cycle through the 12 entries of styles.
        int i = 0, len = 14, j;
        float tagRadius = AppUtils.dpToPx(3);
        for (String keyWord : hotKeywords) {

            if (TextUtils.isEmpty(keyWord)) {
                continue;
            }

            // i counts only added tags, so the 13th tag (i = 12) reuses styles[0].
            j = i % 12;
            tagContainer.addView(createTag(keyWord, styles[j], 0xFFFFFFFF, tagRadius, false));

            i++;

            if (i >= len) {
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Any tag click submits its text; other views, including the header itself, only matter if
        // they are the clear button.
        if (view instanceof TagTextView) {

            if (null != listener) {
                String keyword = ((TagTextView) view).getText().toString();

                if (TextUtils.isEmpty(keyword)) {
                    return;
                }

                listener.onKeywordSelected(keyword);
            }

            return;
        }

        // Clearing runs from the negative button, labeled as the confirmation; the positive button
        // only dismisses the dialog.
        if (view.getId() == R.id.btn_clear_tags) {
            new AlertDialog.Builder(view.getContext())
                    .setMessage("确认要删除所有历史搜索记录吗?")
                    .setNegativeButton("确认", (dialog, which) -> {
                        onClearConfirm(dialog, which);
                    })
                    .setPositiveButton("取消", (dialog, which) -> {
                        noop(dialog, which);
                    })
                    .show();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        if (null == adapter) {
            return;
        }

        // Uses the id rather than the position because the header shifts positions by one, while
        // the adapter's getItemId returns its own position. For example, the first history row has
        // i = 1 and l = 0.
        String keyword = adapter.getItem((int) l);

        if (null != listener && !TextUtils.isEmpty(keyword)) {

            listener.onKeywordSelected(keyword);
        }
    }

}
