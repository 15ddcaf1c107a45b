/*
 * Shows a bottom sheet grid of share targets and sends the ShareData from the arguments to the
 * chosen channel through SocialManager. initView fills the grid with up to four menu beans,
 * filtered by the optional "platforms" argument. It then reads the ShareData, falling back to a
 * default link when no arguments were set. Tapping an item whose command is "share" maps its
 * parameter to a channel class and sub-type, calls SocialManager with the stored callback or a
 * ShareErrorLogger, then dismisses.
 */
package com.mh.shortx.module.drawing.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ObjectStore;
import app.feeds.ToastUtils;
import app.platform.ClickGuard;
import app.social.channel.QqChannel;
import app.social.channel.WechatChannel;
import app.share.ShareErrorLogger;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.social.SocialManager;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.menu.CommonImageMenuBean;
import com.mh.shortx.module.bean.menu.CommonMenuBean;
import com.mh.shortx.module.cell.menu.CommonFontMenuItemCell;
import com.mh.shortx.module.cell.menu.CommonImageMenuItemCell;
import com.mh.shortx.module.cell.menu.CommonMenuItemCell;
import com.mh.shortx.ui.dialog.base.BaseBottomSheetDialogFragment;

import app.share.content.LinkContent;
import app.share.content.ShareData;


import app.AppContext;

import java.util.List;

public class ShareBottomDialogFragment extends BaseBottomSheetDialogFragment implements CustomRecyclerView.OnItemClickListener {

    public ShareHeaderHelper shareHelper;
    public ShareData shareData;
    /**
     * Optional: onItemClick substitutes a ShareErrorLogger when this is null, and onDestroyView
     * clears it.
     */
    public SocialManager.Callback shareCallback = null;

    /**
     * A null or empty platforms array is not stored, and addPlatformItems treats its absence as
     * showing every channel.
     */
    public static Bundle createArguments(@NonNull ShareData shareData, String... platforms) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", shareData);
        if (platforms != null && platforms.length > 0) {
            bundle.putStringArray("platforms", platforms);
        }
        return bundle;
    }

    /**
     * Builds a LinkContent from the app name, a fixed text, two empty strings and a download link
     * whose host comes from the "host.server" system property when that is set.
     */
    public static Bundle createDefaultArguments(String... platforms) {
        return createArguments(new LinkContent(AppContext.getString(R.string.app_name),
                "一句话，一幅图，一种心情，一个故事！超多朋友圈，QQ空间心情句子分享，快来看不看吧～",
                "", "",
                System.getProperty("host.server", "https://cdn.example") + "/app/view/download.html?d=android&s=share"), platforms);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_bottom_dialog_share;
    }

    @Override
    public int getNavigationColor() {
        return getResources().getColor(R.color.colorPrimary);
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState, Bundle bundle) {
        shareHelper = new ShareHeaderHelper(rootView, this);
        shareHelper.setTitle(R.string.string_share_to);
        CustomRecyclerView mRecyclerView = (CustomRecyclerView) rootView.findViewById(R.id.recycler);
        mRecyclerView.setHasFixedSize(true);
        // Five columns, so the at most four items fit in one row.
        GridLayoutManager layoutManager = new GridLayoutManager(mRecyclerView.getContext(), 5);
        mRecyclerView.setLayoutManager(layoutManager);
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
        adapter.addCell(new CommonFontMenuItemCell());
        adapter.addCell(new CommonImageMenuItemCell());
        adapter.addCell(new CommonMenuItemCell());
        // Items go straight into the adapter's list before the adapter is attached.
        addPlatformItems(adapter.getItems());
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setOnItemClickListener(this);

        // A failed cast or read is swallowed, which leaves shareData null for the check below.
        try {
            Bundle arguments = getArguments();
            if (arguments == null) {
                arguments = createDefaultArguments();
            }
            shareData = (ShareData) arguments.getSerializable("data");
        } catch (Exception e) {
            // ignore
        }
        // With no readable data, a toast is shown and the sheet closes at once.
        if (shareData == null) {
            ToastUtils.showMessage("资源获取失败!");
            dismissAllowingStateLoss();
        }
    }

    /**
     * Allows the channel when no filter is given or the channel is null; otherwise it needs an
     * exact match. Example: the filter {"qq"} allows "qq" but not "qzone".
     */
    public final boolean isPlatformEnabled(String channel, String[] array) {
        if (array == null || array.length < 1 || channel == null) {
            return true;
        }
        for (String s : array) {
            if (channel.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Row order is fixed here as wx_circle, wx, qzone, qq, whatever order the platforms argument
     * uses; each bean carries the command "share" and its channel name as its parameter.
     */
    public final void addPlatformItems(List array) {
        Bundle bundle = getArguments();
        String[] channels = bundle == null ? null : bundle.getStringArray("platforms");
        if (isPlatformEnabled("wx_circle", channels)) {
            array.add(new CommonImageMenuBean(R.string.string_weixin_circle, R.mipmap.ic_social_wx_circle, "share", "wx_circle"));
        }
        if (isPlatformEnabled("wx", channels)) {
            array.add(new CommonImageMenuBean(R.string.string_weixin, R.mipmap.ic_social_wx, "share", "wx"));
        }
        if (isPlatformEnabled("qzone", channels)) {
            array.add(new CommonImageMenuBean(R.string.string_qq_zone, R.mipmap.ic_social_qzone, "share", "qzone"));
        }
        if (isPlatformEnabled("qq", channels)) {
            array.add(new CommonImageMenuBean(R.string.string_qq, R.mipmap.ic_social_qq, "share", "qq"));
        }
    }

    public void setShareCallback(SocialManager.Callback callback) {
        shareCallback = callback;
    }

    @Override
    public void onClick(View v) {
        // The fast-click guard drops rapid repeat taps before the close check.
        if (ObjectStore.getByType(ClickGuard.class).isFastClick()) return;
        if (v.getId() == R.id.close) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        shareCallback = null;
        super.onDestroyView();
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // Checked before any lookup, so invalid data shows the toast and keeps the sheet open.
        if (shareData == null || !shareData.isValid()) {
            ToastUtils.showMessage("资源获取失败!");
            return;
        }
        GodSimpleCellRecyclerAdapter adapter = parent.getAdapter() instanceof GodSimpleCellRecyclerAdapter ?
                (GodSimpleCellRecyclerAdapter) parent.getAdapter() : null;
        // An adapter of another type yields null, which the check below turns into a no-op.
        Object obj = adapter != null ? adapter.getItem(position % adapter.getItemCount()) : null;
        if (ObjectStore.getByType(ClickGuard.class).isFastClick()) return;
        if (obj == null || !(obj instanceof CommonMenuBean)) {
            return;
        }
        CommonMenuBean menu = (CommonMenuBean) obj;
        if ("share".equals(menu.getCmd())) {
            String channel = menu.getParam();
            // A null callback falls back to a ShareErrorLogger, so SocialManager is never passed
            // null from here.
            SocialManager.Callback callback = shareCallback;
            if (callback == null) callback = new ShareErrorLogger();
            // wx_circle and qzone pass a sub-type ("timeline" or "qzone") to the same channel
            // class that wx and qq use with an empty sub-type.
            if ("wx_circle".equals(channel)) {
                SocialManager.getInstance().share(getActivity(), WechatChannel.class, "timeline", shareData, callback);
            } else if ("wx".equals(channel)) {
                SocialManager.getInstance().share(getActivity(), WechatChannel.class, "", shareData, callback);
            } else if ("qq".equals(channel)) {
                SocialManager.getInstance().share(getActivity(), QqChannel.class, "", shareData, callback);
            } else if ("qzone".equals(channel)) {
                SocialManager.getInstance().share(getActivity(), QqChannel.class, "qzone", shareData, callback);
            } else if ("weibo".equals(channel)) {

            } else if ("more".equals(channel)) {

            }
            // Dismisses after any share command, whichever branch ran.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return false;
    }
}
