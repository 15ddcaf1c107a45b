/*
 * Data view backed by a RecyclerView whose adapter keeps three named item groups: header, data and
 * footer. onCreateContentView must run first, since it creates the adapter that the other methods
 * read. It registers cells, picks a layout manager from the view bean and attaches the adapter.
 * Loaded pages replace or append groups, and setViewState keeps a single FooterBean at the end of
 * the footer group to show load-more status.
 */
package app.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.bean.common.FooterBean;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellGridLayoutManager;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.core.widget.adapter.recycler.manager.CellStaggeredGridLayoutManager;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;

import ui.holder.DataViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.loader.PagedDataLoader;

public class RecyclerDataView extends DataViewHolder<RecyclerView> {
	public GodCellRecyclerAdapter adapter;

	public RecyclerDataView(DataViewBean dataBean, StatusRefreshLayout statusUILayer, PagedDataLoader dataLoader, ItemCell... viewCells) {
		super(dataBean, statusUILayer, dataLoader, viewCells);
	}

	/**
	 * Needs the adapter to exist already, as it does when called from onCreateContentView. Span
	 * checking is switched off and turned back on only for the staggered grid. For example,
	 * spanNum 0 or 1 gives a linear list, while 3 with staggered false gives a grid manager that
	 * receives the adapter.
	 */
	public RecyclerView.LayoutManager createLayoutManager(Context context, int spanNum, boolean staggered) {
		RecyclerView.LayoutManager layoutManager;
		adapter.setCheckSpan(false);
		if (spanNum <= 1) {
			layoutManager = new CellLinearLayoutManager(context);
		} else {
			if (staggered) {
				CellStaggeredGridLayoutManager manager = new CellStaggeredGridLayoutManager(spanNum, CellStaggeredGridLayoutManager.VERTICAL);
				adapter.setCheckSpan(true);
				layoutManager = manager;
			} else {
				layoutManager = new CellGridLayoutManager(context, spanNum, adapter);
			}
		}
		return layoutManager;
	}

	public GodCellRecyclerAdapter getAdapter() {
		return adapter;
	}

	public RecyclerView getRecyclerView() {
		return realView;
	}

	@Override
	public RecyclerView onCreateContentView(ViewGroup parent, DataViewBean dataBean, ItemCell... viewCells) {
		// These group names are the keys that onDataLoaded and setViewState use later.
		adapter = new GodCellRecyclerAdapter("header", "data", "footer");
		//init content view
		CustomRecyclerView recyclerView = new CustomRecyclerView(parent.getContext());
		//init cells
		if (null != viewCells && viewCells.length > 0) {
			for (ItemCell cell : viewCells) {
				if (null == cell) {
					continue;
				}
				adapter.addCell(cell);
			}
		}
		// Cell indexes from the bean that are zero or negative are skipped.
		int[] indexList = dataBean.getCids();
		if (null != indexList) {
			for (int cell : indexList) {
				if(cell<=0){
					continue;
				}
				adapter.addCellByIndex(cell);
			}
		}
		addSystemCells(adapter);
		//init layout manager
		recyclerView.setLayoutManager(createLayoutManager(recyclerView.getContext(), dataBean.getSpanNum(), dataBean.isStaggered()));
		//set adapter
		recyclerView.setAdapter(adapter);
		return recyclerView;
	}

	/**
	 * Adds two fixed cell indexes after the caller's and the bean's cells.
	 */
	public void addSystemCells(GodCellRecyclerAdapter adapter) {
		adapter.addCellByIndex(100000);
		adapter.addCellByIndex(9);
	}

	@Override
	public boolean validate(HashMap<String, Serializable> viewData) {
		// The base result is discarded; the answer comes from the adapter alone, and is false
		// before the adapter exists.
		super.validate(viewData);
		return adapter == null ? false : adapter.validate(viewData);
	}

	@Override
	public void apply(HashMap<String, Serializable> viewData) throws Exception {
		super.apply(viewData);
		if (null != adapter) {
			adapter.apply(viewData);
		}
	}

	@Override
	public Object getItem(int pos) {
		return adapter == null ? null : adapter.getItem(pos);
	}

	@Override
	public int getItemCount() {
		return adapter == null ? 0 : adapter.getItemCount();
	}

	@Override
	public void onDataLoaded(boolean top, List header, List data) {
		if (adapter == null) {
			return;
		}
		// A top load replaces the header and data groups, where a null list leaves its group as it
		// was, then refreshes everything. Any other load appends to the data group.
		if (top) {
			if (null != header) {
				adapter.setGroup("header", header);
			}
			if (null != data) {
				adapter.setGroup("data", data);
			}
			adapter.notifyDataSetChanged();
		} else {
			adapter.addAllToGroup("data", data, true);
		}
	}

	@Override
	public void scrollToTop() {
		realView.scrollToPosition(0);
	}

	@Override
	public void setViewState(int state) {
		if (viewBean.isLoadmodeEnable() && adapter != null) {
			int count = adapter.getOrCreateGroup("footer").size();
			FooterBean bean = null;
			ArrayList<Object> lastArray = adapter.getOrCreateGroup("footer");
			// Only a FooterBean in the last slot of the footer group is reused; otherwise a new
			// bean may be added after whatever is there.
			if (count > 0 && (lastArray.get(count - 1) instanceof FooterBean)) {
				bean = (FooterBean) lastArray.get(count - 1);
			}
			// 1: more data can be loaded, 2: all data loaded
			if (1 == state) {
				// Adds a footer with an empty message, or updates an existing one in place when
				// its status differs.
				if (bean == null) {
					bean = new FooterBean(state, "");
					adapter.addToGroup("footer", bean, true);
				} else if (bean.getStatus() != state) {
					bean.setStatus(state);
					bean.setMsg("");
					// Refreshes the adapter's last position, which this code treats as the footer
					// item.
					adapter.notifyItemChanged(adapter.getItemCount() - 1);
				}
			} else if (2 == state) {
				// With no no-data text, the all-loaded state removes the footer instead of showing
				// an empty message.
				if (TextUtils.isEmpty(viewBean.getNodataText())) {
					if (bean != null) {
						adapter.removeFromGroup("footer",count-1,true);
					}
				} else {
					if (bean == null) {
						bean = new FooterBean(state, viewBean.getNodataText());
						adapter.addToGroup("footer", bean, true);
					} else if (bean.getStatus() != state) {
						bean.setStatus(state);
						bean.setMsg(viewBean.getNodataText());
						adapter.notifyItemChanged(adapter.getItemCount() - 1);
					}
				}
			} else {
				// Any other state removes the footer bean if there is one, and does nothing
				// otherwise.
				if (bean == null) {
					return;
				}
				adapter.removeFromGroup("footer", count - 1, true);
			}
		}
	}

	@Override
	public void release() {
		// Cells are cleared before the base release runs.
		if (null != adapter) {
			adapter.clearCells();
		}
		super.release();
	}
}
