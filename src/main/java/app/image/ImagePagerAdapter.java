/*
 * Pager adapter that shows one image per page, where each page item is a URI string. createHolder
 * gets an ImageHolder from the application's storage and wraps the view it builds for the parent.
 * bindView later parses the page's string and loads it into that same ImageHolder.
 */
package app.image;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.imageloader.ImageHolder;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.widget.adapter.viewpager.CachePagerAdapter;

public class ImagePagerAdapter extends CachePagerAdapter<String, ImagePagerAdapter.PageViewHolder> {
	@Override
	public void bindView(ImagePagerAdapter.PageViewHolder holder, String item, int position) {
		// Loading is skipped when the holder got no ImageHolder or the item is null or empty, so
		// the page stays blank.
		if (holder.viewFactory != null && !TextUtils.isEmpty(item)) {
			// The last argument is true when the lowercased string contains ".gif" anywhere, e.g.
			// "a.GIF?x=1".
			holder.viewFactory.loadUriInto(Uri.parse(item), -1, -1, item.toLowerCase().contains(".gif"));
		}
	}

	@Override
	public ImagePagerAdapter.PageViewHolder createHolder(LayoutInflater inflater, ViewGroup parent, String item) {
		return new PageViewHolder(BaseApplication.getInstance().getStorage().createHolder(), parent);
	}

	public static class PageViewHolder extends CacheHolder {
		public ImageHolder viewFactory;

		public PageViewHolder(ImageHolder viewFactory, ViewGroup parent) {
			// With no ImageHolder, the base holder is given a null view.
			super(viewFactory == null ? null : viewFactory.createViewSized(parent, -1, -1));
			this.viewFactory = viewFactory;
		}

	}
}
