/*
 * Recycler adapter that shows several named lists as one continuous sequence. Groups live in a
 * LinkedHashMap, so their insertion order fixes their order on screen. An adapter position is
 * resolved by walking the groups and subtracting each group's size until the position falls inside
 * one. The group-level methods work the other way, summing the sizes of earlier groups to turn an
 * index within a group into an adapter position for the notify calls. validate and apply save the
 * group map into a shared state cache and merge it back.
 */
package cn.quavatro.core.widget.adapter.recycler;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * 多分组
 */
public class GodCellRecyclerAdapter extends ItemCellRecyclerAdapter<Serializable> {
    /**
     * 数据集合分组存储，支持多数据集合
     */
    public final LinkedHashMap<String, ArrayList> dataMap = new LinkedHashMap<>();

    /**
     * 构建时的分组初始化
     */
    public GodCellRecyclerAdapter(String... group) {
        // With no names, a single group called "datas" is created; otherwise each name gets an
        // empty list in the order passed, and a repeated name keeps its first position.
        if (group == null || group.length < 1) {
            // 默认创建一个分组
            this.setGroup("datas", null);
            return;
        }

        // 初始化分组
        for (String name : group) {
            this.setGroup(name, null);
        }
    }

    public ArrayList getOrCreateGroup(String group) {
        // A missing group is added at the end of the order, so later-created groups appear after
        // all earlier ones. A key mapped to null gets a new list and keeps its place.
        ArrayList groupDatas = getGroups().get(group);
        if (groupDatas == null) {
            groupDatas = new ArrayList();
            getGroups().put(group, groupDatas);
        }
        return groupDatas;
    }

    public Map<String, ArrayList> getGroups() {
        // Returns the live map, not a copy, and changes made through it send no notify calls.
        return dataMap;
    }

    @Override
    public Serializable getItem(int index) {
        // Example: with groups of sizes 2 and 3 and index 3, the first group is skipped because 3
        // is not below 2, leaving 1, so element 1 of the second group is returned. An index at or
        // past the total returns null; index is expected to be non-negative.
        int skipIndex = index;
        // 遍历所有子集合
        for (Map.Entry<String, ArrayList> entry : getGroups().entrySet()) {
            // 有效数据集合
            final ArrayList subList = entry.getValue();
            if (subList == null) continue;
            // 在当先数据集合的范围内，就直接 返回
            if (skipIndex < subList.size()) {
                return (Serializable) subList.get(skipIndex);
            }
            // 取下一个数据集合，跳过当前的index
            skipIndex -= subList.size();
        }
        return null;
    }

    @Override
    public void removeItem(int index) {
        this.removeItem(index, true);
    }

    @Override
    public void insertItem(int position, Serializable item) {
        // Any out-of-range position, including one equal to the count, appends to the last group
        // that has a list, and the notified position is the old count.
        final int itemCount = this.getItemCount();
        // 判断position是否有效，我们默认添加到数据集合最后面，本地数据集合只运行添加到最后面
        if (position < 0 || position >= itemCount) {
            // position 超出范围，或者为负数，添加到集合最后面
            final ArrayList<Map.Entry<String, ArrayList>> entryArrayList = new ArrayList<>(dataMap.entrySet());
            // Walks backward from the end of a snapshot of the entries, so the last non-null group
            // is found first. If every group is null, the item is dropped and nothing is notified.
            final ListIterator<Map.Entry<String, ArrayList>> it = entryArrayList.listIterator(dataMap.size());
            while (it.hasPrevious()) {
                Map.Entry<String, ArrayList> prev = it.previous();
                if (prev.getValue() != null) {
                    // 找到需要更新的数据分组
                    prev.getValue().add(item);
                    this.notifyItemInserted(itemCount);
                    break;
                }
            }
            return;
        }

        // 处理插入
        int skipIndex = 0;
        // 遍历所有子集合
        for (Map.Entry<String, ArrayList> entry : getGroups().entrySet()) {
            // 有效数据集合
            final ArrayList subList = entry.getValue();
            // 最新可插入最小值
            final int subCount = skipIndex + (subList == null ? 0 : subList.size());
            // 在可插入范围内
            if (position <= subCount) {
                // 找到合适的插入数据集合
                subList.add(position - skipIndex, item);
                // Because the test is position <= subCount, a position on a group boundary goes to
                // the end of the earlier group: with sizes 2 and 3, position 2 is added at index 2
                // of the first group, not at index 0 of the second. Either way the item ends up at
                // the requested flattened position.
                this.notifyItemInserted(position);
                break;
            }
            // 取下一个数据集合，跳过当前的index
            skipIndex = subCount;
        }
    }

    @Override
    public void setItem(int position, Serializable item) {
        // Delegates to replaceItem with refresh on; an out-of-range position changes nothing.
        this.replaceItem(position, item, true);
    }

    @Override
    public int getItemCount() {
        // 预览展示的数据个数
        int count = 0;
        // 遍历所有子集合
        for (Map.Entry<String, ArrayList> entry : getGroups().entrySet()) {
            // 有效数据集合
            final ArrayList subList = entry.getValue();
            // 跳过空集合
            if (subList == null) continue;
            // Groups mapped to null count as zero, matching how getItem and removeItemAt skip
            // them.
            count += subList.size();
        }
        return count;
    }

    @Override
    public void clearCells() {
        // This override does not touch the group lists; clearAll empties those.
        super.clearCells();
    }

    /**
     * 追加数据
     * @param groupKey 指定组
     * @param index    指定位置
     * @param item     待插入元素
     * @param refresh  立即更新
     */
    public void insertIntoGroup(String groupKey, int index, Object item, boolean refresh) {
        // 无效参数不处理
        if (TextUtils.isEmpty(groupKey) || item == null) return;
        // 指定组不存在直接创建
        ArrayList groupDatas = this.getOrCreateGroup(groupKey);
        // 插入指定位置
        if (index >= 0 && index < groupDatas.size()) {
            // An index equal to the group size takes the append branch, as does any negative
            // index.
            groupDatas.add(index, item);
        } else {
            // 追加到末尾
            groupDatas.add(item);
            // -1 marks the append case for the notify step below.
            index = -1;
        }
        // 不延迟更新数据就直接刷新
        if (refresh) {
            // 累积位置偏移
            int groupPos = 0;
            // 遍历所有子集合
            for (Map.Entry<String, ArrayList> entry : getGroups().entrySet()) {
                ArrayList list = entry.getValue();
                // The notified position is the summed size of the earlier groups plus the index.
                // For an append it is the group's new last slot: earlier groups totalling 5 and a
                // group now holding 3 give 5 + 3 - 1 = 7.
                if (groupKey.equals(entry.getKey())) {
                    if (index < 0) {
                        // 缺省插入最后的位置
                        this.notifyItemInserted(Math.max(0, groupPos + list.size() - 1));
                    } else {
                        // 计算累计后的位置
                        this.notifyItemInserted(groupPos + index);
                    }
                    break;
                } else {
                    groupPos += (list != null ? list.size() : 0);
                }
            }
        }
    }

    /**
     * 追加数据项到最尾部
     * @param groupKey 指定组
     * @param item     待追加内容
     * @param refresh  立即更新
     */
    public void addToGroup(String groupKey, Object item, boolean refresh) {
        // Passing -1 always takes the append branch.
        this.insertIntoGroup(groupKey, -1, item, refresh);
    }

    /**
     * 批量追加数据
     * @param index       插入的位置
     * @param items       数据集合
     * @param autoRefresh 立即刷新
     */
    public void insertAllIntoGroup(String groupKey, int index, Collection items, boolean autoRefresh) {
        if (TextUtils.isEmpty(groupKey) || items == null || items.size() < 1) return;
        // Without autoRefresh the items are only stored, and the caller must send a notification
        // later.
        if (!autoRefresh) {
            // 指定组不存在，就直接创建
            ArrayList groupDatas = this.getOrCreateGroup(groupKey);
            // 插入指定位置或末尾
            if (index < 0 || index >= groupDatas.size()) {
                groupDatas.addAll(items);
            } else {
                groupDatas.addAll(index, items);
            }
        } else {
            // 指定组不存在，就直接创建
            this.getOrCreateGroup(groupKey);
            // 累积位置偏移
            int groupPos = 0;
            // 遍历所有子集合
            for (Map.Entry<String, ArrayList> entry : getGroups().entrySet()) {
                ArrayList list = entry.getValue();
                if (groupKey.equals(entry.getKey())) {
                    // 指定组不存在，就直接创建
                    if (list == null) {
                        list = new ArrayList();
                        getGroups().put(groupKey, list);
                    }
                    // 添加的位置
                    int position;
                    // 插入指定位置或末尾
                    if (index < 0 || index >= list.size()) {
                        // The start position is taken before addAll, so it is the first new row:
                        // earlier groups totalling 4, a group of 2 and 3 new items give
                        // notifyItemRangeInserted(6, 3).
                        position = groupPos + list.size();
                        list.addAll(items);
                    } else {
                        position = groupPos + index;
                        // 计算累计后的位置
                        list.addAll(index, items);
                    }
                    // 刷新指定位置开始的所有items
                    this.notifyItemRangeInserted(position, items.size());
                    break;
                } else {
                    // Null groups add nothing to the running offset.
                    groupPos += (list != null ? list.size() : 0);
                }
            }
        }
    }

    /**
     * 批量追加数据到指定组最尾部
     */
    public void addAllToGroup(String groupKey, Collection items, boolean autoRefresh) {
        this.insertAllIntoGroup(groupKey, -1, items, autoRefresh);
    }

    /**
     * 删除指定位置item
     */
    public Object removeItemAt(int adapterPosition, boolean autoRefresh) {
        Object removedItem = null;
        // 处理删除
        int skipIndex = adapterPosition;
        // 遍历所有子集合
        for (Map.Entry<String, ArrayList> entry : getGroups().entrySet()) {
            // 有效数据集合
            final ArrayList subList = entry.getValue();
            if (subList == null) continue;
            // position都在当前的数据集合中
            if (skipIndex < subList.size()) {
                // 找到合适的删除数据集合
                removedItem = subList.remove(skipIndex);
                if (autoRefresh) {
                    // Notifies the flattened position that was passed in, not the index within the
                    // group.
                    this.notifyItemRemoved(adapterPosition);
                }
                break;
            }
            // 取下一个数据集合，跳过当前的index
            skipIndex -= subList.size();
        }
        // Null means no group covered the position, so nothing was removed or notified.
        return removedItem;
    }

    /**
     * 在指定分组中删除数据项
     */
    public boolean removeFromGroup(String groupKey, int index, boolean autoRefresh) {
        boolean removed = false;
        int groupPos = 0;
        // An empty key, an unknown key, or an index at or past the group size all return false
        // without touching the data.
        if (TextUtils.isEmpty(groupKey)) return removed;
        // 遍历所有子集合
        for (Map.Entry<String, ArrayList> entry : getGroups().entrySet()) {
            // 有效数据集合
            final ArrayList list = entry.getValue();
            // 查找指定组
            if (!groupKey.equals(entry.getKey())) {
                // Each group before the target adds its size to the offset used for the notify
                // position.
                groupPos += (list == null ? 0 : list.size());
                continue;
            }
            // 有效位置
            if (index < list.size()) {
                list.remove(index);
                removed = true;
                if (autoRefresh) {
                    // 删除位置加上分组累计位置
                    this.notifyItemRemoved(groupPos + index);
                }
            }
            break;
        }
        return removed;
    }

    /**
     * 删除指定位置item
     */
    public boolean removeItem(int adapterPosition,
                              boolean autoRefresh) {
        // Success is judged by whether the removed element is non-null.
        return this.removeItemAt(adapterPosition, autoRefresh) != null;
    }

    /**
     * 更新指定位置Item
     */
    public boolean replaceItem(int index, Object item, boolean autoRefresh) {
        int skipIndex = index;
        boolean updated = false;
        // 遍历所有子集合
        for (Map.Entry<String, ArrayList> entry : getGroups().entrySet()) {
            // 有效数据集合
            final ArrayList subList = entry.getValue();
            if (subList == null) continue;
            // index都多少当前的数据集合中
            if (skipIndex < subList.size()) {
                // 找到合适的更新数据集合
                subList.set(skipIndex, item);
                updated = true;
                if (autoRefresh) {
                    // Notifies the flattened index, not the index within the group; a position
                    // past the total returns false.
                    this.notifyItemChanged(index);
                }
                break;
            }
            // 取下一个数据集合，跳过当前的index
            skipIndex -= subList.size();
        }
        return updated;
    }

    /**
     * 设置指定组的数据，原有数据先清空
     */
    public void setGroup(String groupKey, Collection items) {
        // Replaces the contents in place, keeping the list object and the group's position, and
        // sends no notification.
        if (TextUtils.isEmpty(groupKey)) return;
        final ArrayList groupDatas = this.getOrCreateGroup(groupKey);
        groupDatas.clear();
        if (items == null || items.size() < 1) return;
        groupDatas.addAll(items);
    }

    /**
     * 清空所有列表
     */
    public void clearAll(boolean autoRefresh) {
        if (dataMap == null) return;
        // 遍历所有子集合
        for (Map.Entry<String, ArrayList> entry : getGroups().entrySet()) {
            // 有效数据集合
            if (entry.getValue() == null) continue;
            // Lists are emptied but their keys remain, so the group order survives a clear.
            entry.getValue().clear();
        }
        if (autoRefresh) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public boolean validate(HashMap<String, Serializable> stateCache) {
        // Stores the live map itself under this key, not a copy.
        stateCache.put("god_recycler_adapter_data", dataMap);
        return super.validate(stateCache);
    }

    @Override
    public void apply(HashMap<String, Serializable> stateCache) throws Exception {
        // Expects the key written by validate. Cached groups overwrite groups of the same name,
        // which keep their existing position, and cached groups not yet present are appended after
        // the current ones.
        LinkedHashMap<String, ArrayList> subDatas = (LinkedHashMap<String, ArrayList>) stateCache.get("god_recycler_adapter_data");
        // 追加已有的集合项
        for (Map.Entry<String, ArrayList> entry : subDatas.entrySet()) {
            dataMap.put(entry.getKey(), entry.getValue());
        }
        super.apply(stateCache);
    }
}
