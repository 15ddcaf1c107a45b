/*
 * Shows a poster image that was passed in by URI or file path, and lets the user preview it or
 * share it to the social targets in a horizontal menu. initViews reads the "uri" and "path"
 * arguments that buildArguments wrote into sourceUri and sourcePath, then builds the hint banner,
 * the poster ImageView and the menu. onStateMissing loads the image into posterView, so it depends
 * on initViews having run first. A menu tap either sends the poster URI to the system chooser or
 * copies the image to a cache file and passes that file to a social channel.
 */
package com.mh.shortx.module.drawing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.imageloader.LoaderProvider;

import app.social.channel.QqChannel;
import app.social.channel.WechatChannel;

import app.share.ShareErrorLogger;

import app.core.ObjectStore;

import app.platform.ClickGuard;
import app.platform.StorageDirs;

import app.util.ActivityLauncher;
import app.util.AppUtils;

import app.feeds.ToastUtils;

import com.mh.shortx.common.fileio.FileCopier;

import app.ui.drawable.RoundRectShadowDrawable;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.social.SocialManager;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.menu.CommonFontMenuBean;
import com.mh.shortx.module.bean.menu.CommonImageMenuBean;
import com.mh.shortx.module.bean.menu.CommonMenuBean;
import com.mh.shortx.module.cell.menu.CommonFontMenuItemCell;
import com.mh.shortx.module.cell.menu.CommonImageMenuItemCell;
import com.mh.shortx.module.cell.menu.CommonMenuItemCell;

import app.share.content.ImageContent;

import app.AppContext;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class PosterExportFragment extends BaseFragment implements LoaderProvider, View.OnClickListener, CustomRecyclerView.OnItemClickListener {
    /**
     * Comes from the "uri" argument and may be an http address; getPosterUri and the preview
     * button skip such addresses, but onStateMissing does not.
     */
    public String sourceUri;
    public String sourcePath;
    /**
     * Created by the image loader in initViews and filled by onStateMissing.
     */
    public ImageView posterView;

    /**
     * Reuses the given bundle or creates one, and writes only a non-empty uri and a non-null path.
     * For example, buildArguments("", null, null) returns an empty bundle, and initViews then
     * finishes the host activity.
     */
    public static Bundle buildArguments(String uri, File path, Bundle bundle) {
        if(bundle == null){
            bundle = new Bundle();
        }
        if(uri!=null && !uri.isEmpty()){
            bundle.putString("uri", uri);
        }
        if(path!=null){
            bundle.putString("path", path.getAbsolutePath());
        }
        return bundle;
    }

    /**
     * Every item carries cmd "share" and a param that onItemClick matches on. Items appear in the
     * order they are added here.
     */
    private void addShareMenuItems(List list){
        list.add(new CommonImageMenuBean(
                R.string.string_weixin_circle,
                R.mipmap.ic_social_wx_circle,
                "share",
                "wx_circle"
        ));
        list.add(new CommonImageMenuBean(
                R.string.string_weixin,
                R.mipmap.ic_social_wx,
                "share",
                "wx"
        ));
        list.add(new CommonImageMenuBean(
                R.string.string_qq_zone,
                R.mipmap.ic_social_qzone,
                "share",
                "qzone"
        ));
        list.add(new CommonImageMenuBean(
                R.string.string_qq,
                R.mipmap.ic_social_qq,
                "share",
                "qq"
        ));
        // Unlike the image items above, this one uses an icon-font glyph tinted gray; its "more"
        // param opens the system share chooser.
        list.add(new CommonFontMenuBean(
                R.string.string_more,
                R.string.icon_common_more_up,
                "share",
                "more",
                0,
                Color.GRAY
        ));
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_fragment_export_poster;
    }

    @Override
    public void initViews(View container) {
        Bundle args = getArguments();
        // A fragment with no arguments is treated like one with empty arguments, so both sources
        // end up null.
        if(args == null){
            args = new Bundle();
        }

        sourceUri = args.getString("uri", null);
        sourcePath = args.getString("path", null);
        View hint = container.findViewById(R.id.hint_container_view);
        // With no source at all, the host activity is closed. The hint is hidden only when no
        // activity is attached.
        if(TextUtils.isEmpty(sourceUri) && TextUtils.isEmpty(sourcePath)){
            Activity activity = getActivity();
            if(activity!=null){
                activity.finish();
            }else {
                hint.setVisibility(View.GONE);
            }
        }else {
            hint.setVisibility(View.VISIBLE);
            // Gives the hint banner a rounded background with a 5dp radius, using the header hint
            // colour.
            hint.setBackground(new RoundRectShadowDrawable(
                            AppUtils.dpToPx(5.0F),
                            AppContext.getColor(R.color.colorHeaderHintBackground)
                    )
            );
            TextView icon = hint.findViewById(R.id.icon);
            icon.setText(R.string.icon_common_message);
            TextView msg = hint.findViewById(R.id.text);
            msg.setText(R.string.string_msg_poster_save_tip);
        }

        ViewGroup container_poster = container.findViewById(R.id.id_poster_container);
        posterView = getImageLoader().loadScaled(container_poster, -1, -1, -1.0F, -1, ImageView.ScaleType.FIT_CENTER);
        // A size of -1 in addView is MATCH_PARENT, so the poster fills its container.
        container_poster.addView(posterView, -1,-1);

        CustomRecyclerView recycler = container.findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new CellLinearLayoutManager(recycler.getContext(), RecyclerView.HORIZONTAL , false));
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
        // One cell type is registered for each bean type that addShareMenuItems produces, so the
        // adapter can bind every item.
        adapter.addCell(new CommonFontMenuItemCell());
        adapter.addCell(new CommonImageMenuItemCell());
        adapter.addCell(new CommonMenuItemCell());
        // Items go straight into the adapter's own list before setAdapter, so no change
        // notification is needed.
        addShareMenuItems(adapter.getItems());
        recycler.setAdapter(adapter);
        recycler.setOnItemClickListener(this);

        // Back and preview both go to onClick, which tells them apart by view id.
        int[] ids = new int[]{
                R.id.back,
                R.id.preview
        };
        for (int id : ids) {
            View view = container.findViewById(id);
            view.setOnClickListener(this);
        }
    }

    // Remote (http) sources are skipped in favour of the local file
    public final Uri getPosterUri(){
        Uri uri;
        if(sourceUri!=null && !sourceUri.isEmpty() && !sourceUri.toLowerCase().startsWith("http")){
            uri = Uri.parse(sourceUri);
        }else if(sourcePath!=null && !sourcePath.isEmpty()) {
            File file = new File(sourcePath);
            uri = AppContext.getFileUri(file);
        }else {
            uri = null;
        }
        return uri;
    }

    @Override
    public boolean collectState(Bundle inState, HashMap<String, Serializable> serializable) {
        return true;
    }

    @Override
    public void onStateMissing() {
        // Same order as getPosterUri, except that an http uri is handed to the image loader as it
        // is instead of being skipped.
        Uri uri;
        if(sourceUri!=null && !sourceUri.isEmpty()){
            uri = Uri.parse(sourceUri);
        }else if(sourcePath!=null && !sourcePath.isEmpty()) {
            File file = new File(sourcePath);
            uri = AppContext.getFileUri(file);
        }else {
            uri = null;
        }
        if(uri!=null){
            getImageLoader().loadUri(posterView, uri, -1.0F, false);
        }
    }

    @Override
    public boolean restoreState(Bundle outState, HashMap<String, Serializable> serializable) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are ignored.
        if(ObjectStore.getByType(ClickGuard.class).isFastClick()){
            return;
        }

        int id = v.getId();
        if(id == R.id.back){
            Activity activity = getActivity();
            if(activity!=null){
                activity.onBackPressed();
            }

        }else if(id == R.id.preview){
            Uri uri;
            // Opens the same source that getPosterUri would pick, in an external viewer. If the
            // only source is an http uri, nothing happens.
            if(sourceUri!=null && !sourceUri.isEmpty() && !sourceUri.toLowerCase().startsWith("http")){
                uri = Uri.parse(sourceUri);
                ActivityLauncher.viewUri(v.getContext(), uri, "image/*");
            }else if(sourcePath!=null && !sourcePath.isEmpty()) {
                File file = new File(sourcePath);
                ActivityLauncher.viewFile(v.getContext(), file, "image/*");
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, RecyclerView.ViewHolder holders, int index, float x, float y) {
        // Fails early, with a toast, before the adapter is looked up.
        if(TextUtils.isEmpty(sourcePath) && TextUtils.isEmpty(sourceUri)){
            ToastUtils.showNotice("资源获取失败!");
            return;
        }

        GodSimpleCellRecyclerAdapter adapter = parent.getAdapter() instanceof GodSimpleCellRecyclerAdapter ? (GodSimpleCellRecyclerAdapter) parent.getAdapter() : null;
        // The index is wrapped by the item count, so with five items index 7 resolves to item 2
        // (qzone).
        Object object = null == adapter ? null : adapter.getItem(index % adapter.getItemCount());
        // The click guard is checked only after the item is resolved. A missing adapter or item
        // ends the tap silently.
        if(ObjectStore.getByType(ClickGuard.class).isFastClick() || null == object){
            return;
        }
        if(object instanceof CommonMenuBean){
            CommonMenuBean bean = (CommonMenuBean) object;
            if("share".equals(bean.getCmd())){
                String param = bean.getParam();
                if("more".equals(param)){
                    // "more" shares the URI directly, with no copy. Its chooser is titled with the
                    // app name.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, getPosterUri());
                    startActivity(Intent.createChooser(intent, AppContext.getString(R.string.app_name)));
                    return;
                }

                // Copies the poster into share/share.jpg under the external files directory. Every
                // share writes to this same name, so the previous copy is replaced. A null result
                // is treated as a failed copy.
                File cache = FileCopier.copy(getPosterUri(), new File(ObjectStore.getByType(StorageDirs.class).getExternalFilesDir(parent.getContext(),
                        "share"), "share.jpg"));
                if(null == cache){
                    ToastUtils.showMessage("内容加载失败");
                    return;
                }

                // The copied file's absolute path is what the social channels receive, not the
                // original URI.
                ImageContent content = new ImageContent(cache.getAbsolutePath(), (String) null);
                // Each param maps to a channel class plus a scene string: wx_circle is WeChat
                // "timeline", wx is WeChat "", qq is QQ "", and qzone is QQ "qzone".
                if("wx_circle".equals(param)){
                    SocialManager.getInstance().share(getActivity(), WechatChannel.class, "timeline",
                            content, new ShareErrorLogger());
                    return;
                }
                if("wx".equals(param)){
                    SocialManager.getInstance().share(getActivity(), WechatChannel.class, "",
                            content, new ShareErrorLogger());
                    return;
                }
                if("qq".equals(param)){
                    SocialManager.getInstance().share(getActivity(), QqChannel.class, "",
                            content, new ShareErrorLogger());
                    return;
                }
                if("qzone".equals(param)){
                    SocialManager.getInstance().share(getActivity(), QqChannel.class, "qzone",
                            content, new ShareErrorLogger());
                    return;
                }
                if("weibo".equals(param)){
                    return;
                }
            }
        }
    }

    @Override
    public boolean onLongClick(RecyclerView parent, View view, RecyclerView.ViewHolder holders, int index, float x, float y) {
        return false;
    }
}
