/*
 * Base presenter for the poster pager screen. It owns the list of data sources and the index of
 * the one on screen, and keeps the title view in step with them. It also handles clicks on the
 * toolbar buttons and long presses on poster layers. On attach it binds the host's views,
 * registers itself as their click listener and installs the subclass's sources. loadContent then
 * selects the saved or first source, which clears the adapter and loads that source's path. A long
 * press stores the pressed layer in selectedData, which the menu, permission and activity-result
 * callbacks share. Each of those flows sets it back to null when it ends.
 */
package com.mh.shortx.module.drawing.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.render.ImageLayer;
import app.render.ItemGroup;
import app.render.LayerBase;
import app.render.QrCodeLayer;
import app.render.TextElement;
import app.style.CropRect;
import app.feeds.ToastUtils;
import com.mh.shortx.common.prefs.AppConfig;
import app.util.AppUtils;
import app.util.ParamParser;
import app.core.DialogManager;
import app.core.ObjectStore;
import app.guide.TitleBucketGuide;
import app.ui.prompt.PromptItem;
import tabs.TabContainer;
import guide.GuideManager;
import log.Logger;
import com.mh.shortx.module.drawing.edit.QrcodeChangeListener;
import com.mh.shortx.module.drawing.edit.TextChangeListener;

import cn.quavatro.core.module.permissions.PermissionHelper;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.config.Poster_BucketConfig;
import com.mh.shortx.module.drawing.DrawingPagerActivity;
import com.mh.shortx.module.drawing.adapter.PosterCardAdapter;
import com.mh.shortx.module.drawing.crop.ImageCropActivity;
import com.mh.shortx.module.drawing.crop.ImageCropView;
import com.mh.shortx.module.drawing.holder.card.PagerCardViewHolder;
import com.mh.shortx.ui.dialog.common.EditTextBottomDilaogFragment;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.mh.shortx.module.drawing.host.ActivityHost;

public abstract class DrawingPagerHolderView<A extends PosterCardAdapter> extends PagerCardViewHolder<A> implements DrawingPagerActivity.DrawingPagerPresenter {

    /**
     * Set in attach and cleared in onDestroy; callbacks that check it for null do nothing once the
     * screen is gone.
     */
    public ActivityHost host;

    /**
     * The layer the current long-press menu, permission request or crop flow acts on. It stays set
     * across the pick and crop round trips, and each flow nulls it when it ends.
     */
    public LayerBase selectedData = null;

    public TextView titleView;

    public Poster_BucketConfig.DataSource[] sources;

    /**
     * Index into sources of the bucket on screen. attach sets it to -1 so that the first
     * selectSource call never matches it and always loads.
     */
    public int sourceIndex;

    public abstract Poster_BucketConfig.DataSource[] getSources();

    /**
     * Looks up the path stored under "drawing_bucket" among the sources and returns its index, or
     * 0 when nothing is stored or no path matches. sources must already be set, since the loop
     * reads its length.
     */
    public int findSavedIndex() {
        String config = AppConfig.getInstance().getString("drawing_bucket", null);
        if (!TextUtils.isEmpty(config)) {
            for (int i = 0; i < sources.length; i++) {
                if (config.equals(sources[i].path)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Runs after the storage permission request from the crop menu item. It opens the cropper on
     * the selected image layer's URI, using the layer's width over height as the ratio, its saved
     * crop rectangle when valid, and its shade as the mask. selectedData is kept, because the crop
     * result in onActivityResult applies to it.
     */
    public final void onCropPermissionResult(Boolean granted) {
        if (granted && host != null && selectedData != null) {
            ImageLayer selectLayer = (ImageLayer) selectedData;
            app.layer.ImageLayer layer = selectLayer.getLayerData();
            ImageCropView.CropConfig cropConfig = new ImageCropView.CropConfig(layer.getUri(), layer.getW() / layer.getH(), true);
            CropRect crop = layer.getCrop();
            if (crop != null && crop.isValid()) {
                cropConfig.crop(crop.left, crop.top, crop.right, crop.bottom, crop.rotation);
            }
            cropConfig.masking(layer.getShade());
            ImageCropActivity.startCropWithFlag(host.getCurrentActivity(), "", cropConfig);
        }
    }

    /**
     * After storage permission is granted, opens the system gallery picker; the result comes back
     * to onActivityResult under request code 1001.
     */
    public final void onPickPermissionResult(Boolean granted) {
        if (granted && host != null) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            host.getCurrentActivity().startActivityForResult(intent, 1001);
        }
    }

    /**
     * Handles picks from the source menu built for the title view, where each item key is the
     * source index as a string. It holds the holder weakly, so an open dialog does not keep the
     * holder reachable by itself.
     */
    public static class MenuClickListener implements ItemMenuDialogFragment.OnItemClickListener {

        public final WeakReference<DrawingPagerHolderView> holderRef;

        public MenuClickListener(DrawingPagerHolderView view) {
            this.holderRef = null == view ? null : new WeakReference<>(view);
        }

        @Override
        public void onItemClick(View v, boolean cancel, String key) {
            // A cancelled click only drops the reference. A pick whose holder is gone shows an
            // error toast and returns.
            if (!cancel) {
                DrawingPagerHolderView holder = null == holderRef ? null : holderRef.get();
                if (holder != null) {
                    holder.selectSource(Integer.parseInt(key));
                } else {
                    ToastUtils.showMessage("所属页面获取失败!");
                    return;
                }
            }
            if (holderRef != null) {
                holderRef.clear();
            }
        }
    }

    /**
     * Dispatches a long-press menu key. The crop and change-image keys keep selectedData, because
     * the permission callbacks and later activity results still need it. The copy and edit keys
     * read the layer value first and then clear it, and the edit listeners hold their own
     * reference to the layer.
     */
    public final void handleMenuAction(Context context, View view, boolean cancel, String key) {
        if ("image_crop".equals(key)) {
            PermissionHelper.requestStoragePermissions(context, this::onCropPermissionResult);
        } else if ("image_change".equals(key)) {
            PermissionHelper.requestStoragePermissions(context, this::onPickPermissionResult);
        } else if ("text_copy".equals(key)) {
            // The cast relies on onItemLongPressed offering "text_copy" only when the selected
            // layer is a TextElement.
            AppUtils.copyText(context, ((TextElement) selectedData).getLayerData().getVal());
            ToastUtils.showMessageShort("内容复制成功!");
            selectedData = null;
        } else if ("text_change".equals(key)) {
            (new EditTextBottomDilaogFragment())
                    .showEditDialog(
                            host.getCurrentActivity().getSupportFragmentManager(),
                            "编辑文本",
                            ((TextElement) selectedData).getLayerData().getVal(),
                            "请输入内容文案",
                            new TextChangeListener((TextElement) selectedData)
                    );
            selectedData = null;
        } else if ("qrcode_change".equals(key)) {
            (new EditTextBottomDilaogFragment())
                    .showEditDialog(
                            host.getCurrentActivity().getSupportFragmentManager(),
                            "编辑二维码内容", ((QrCodeLayer) selectedData).getLayerData().getVal(),
                            "网址(http://)或文本",
                            new QrcodeChangeListener((QrCodeLayer) selectedData)
                    );
            selectedData = null;
        } else {
            selectedData = null;
        }
    }


    /**
     * Stores the sources and, when a title view exists, shows the drop-down arrow and enables the
     * title only if there is more than one source to choose from.
     */
    public void setSources(Poster_BucketConfig.DataSource[] sources) {
        this.sources = sources;
        if (titleView != null) {
            if (sources == null || sources.length <= 1) {
                titleView.setCompoundDrawables(null, null, null, null);
                titleView.setEnabled(false);
            } else {
                int size = AppUtils.spToPx(16.0F);
                Drawable drawable = titleView.getResources().getDrawable(R.drawable.ic_vec_bottom);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so a square
                // of 16sp converted to pixels is set first.
                drawable.setBounds(0, 0, size, size);
                titleView.setCompoundDrawables(null, null, drawable, null);
                titleView.setEnabled(true);
            }
        }
    }

    /**
     * Switching to the index already shown does nothing. Negative indexes become 0 and larger ones
     * wrap, for example 7 with five sources gives 2. The adapter is then emptied, the source is
     * loaded with its cache, order and params, and its path is saved for findSavedIndex.
     */
    public void selectSource(int i) {
        if (i == this.sourceIndex) return;
        if (sources == null || sources.length <= 0) {
            return;
        }
        if (i < 0) {
            i = 0;
        } else {
            i = i % sources.length;
        }
        this.sourceIndex = i;
        Poster_BucketConfig.DataSource source = this.sources[sourceIndex];
        if (titleView != null) {
            titleView.setText(source.name == null ? "" : source.name);
        }
        getAdapter().clearItems(true);
        loadData(source.path, source.cache, source.order, source.params);
        AppConfig.getInstance().putString2("drawing_bucket", source.path);
    }

    /**
     * Saves the source index alongside the state collected by the superclass, so apply can restore
     * it.
     */
    @Override
    public boolean validate(HashMap<String, Serializable> data) {
        data.put("_source_index", sourceIndex);
        return super.validate(data);
    }

    @Override
    public void apply(HashMap<String, Serializable> data) throws Exception {
        super.apply(data);
        sourceIndex = (int) data.get("_source_index");
        if (sources != null && sources.length > sourceIndex && sourceIndex >= 0) {
            Poster_BucketConfig.DataSource source = this.sources[sourceIndex];
            if (titleView != null) {
                titleView.setText(source.name == null ? "" : source.name);
            }
        }
    }

    @Override
    public void loadContent() {
        selectSource(findSavedIndex());
    }

    /**
     * Returns false when no host is attached. The edit button is consumed without any action.
     * Share opens the preview and download opens the edit dialog. Back finishes the activity, and
     * the title opens the source menu.
     */
    @Override
    public boolean handleExtraClick(View v) {
        if (null == host) {
            return false;
        }
        boolean result = false;
        switch (v.getId()) {
            case R.id.id_btn_edit: {
                result = true;
                break;
            }
            case R.id.id_btn_share: {
                openPreview(host.getCurrentActivity());
                result = true;
                break;
            }
            case R.id.id_btn_download: {
                openEditDialog(host.getCurrentActivity());
                result = true;
                break;
            }
            case R.id.back: {
                if (null != host)
                    host.getCurrentActivity().finish();
                result = true;
                break;
            }
            case R.id.title: {
                // Menu keys are the source indexes as strings, which MenuClickListener parses back
                // with Integer.parseInt.
                List<ItemMenuDialogFragment.MenuItem> items = new ArrayList<>();
                for (int i = 0; i < sources.length; i++) {
                    items.add(new ItemMenuDialogFragment.MenuItem(i + "", sources[i].name));
                }
                ItemMenuDialogFragment fragment = DialogManager
                        .getInstance()
                        .getOrCreateFragment(
                                getClass().getName(), ItemMenuDialogFragment.class
                        );
                ItemMenuDialogFragment.showMenu(
                        host.getCurrentActivity().getSupportFragmentManager(),
                        items,
                        new MenuClickListener(this)
                );
                result = true;
                break;
            }
            default:
                break;
        }
        if (v.getId() == R.id.back) {
            result = true;
        } else if (v.getId() == R.id.title) {
            result = true;
            Logger.log("title");
        }
        return result;
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_pager_view;
    }

    /**
     * Returns true only for the two request codes handled here with RESULT_OK and non-null data.
     * The "data" extra is read up front because only the crop branch uses it.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Object bean = null == data ? null : data.getSerializableExtra("data");
        // 1001: image picked from the gallery, opens the cropper
        if (1001 == requestCode && Activity.RESULT_OK == resultCode && null != data && host != null) {
            Uri uri = data.getData();
            // The picked URI is resolved to a cache file and replaced by a file URI. When no file
            // results, the flow stops, showing a toast and clearing the selection.
            File file = null == uri ? null : ParamParser.getUriCacheFile(uri);
            uri = null == file ? null : Uri.fromFile(file);
            if (null != uri) {
                ImageCropView.CropConfig config = new ImageCropView.CropConfig(
                        uri.toString(),
                        data.getFloatExtra("ratio", -1),
                        false
                );
                ImageLayer selectLayer = null;
                // When the selected layer has a positive width and height, its aspect ratio
                // replaces the "ratio" extra, which defaults to -1. For example, a 300 by 200
                // layer gives 1.5 if these are floating-point values.
                if (selectedData != null && selectedData.getLayerData().getW() > 0 && selectedData.getLayerData().getH() > 0) {
                    config.ratio = selectedData.getLayerData().getW() / selectedData.getLayerData().getH();
                    selectLayer = selectedData instanceof ImageLayer ? (ImageLayer) selectedData : null;
                    // For a group, the image to mask is its deepest selected child, when that
                    // child is an image layer.
                    if (selectLayer == null && selectedData instanceof ItemGroup) {
                        if (null != ((ItemGroup) selectedData).getDeepSelected()
                                && ((ItemGroup) selectedData).getDeepSelected() instanceof ImageLayer) {
                            selectLayer = (ImageLayer) ((ItemGroup) selectedData).getDeepSelected();
                        }
                    }
                }
                if (selectLayer != null) {
                    config.masking(selectLayer.getLayerData().getShade());
                }
                ImageCropActivity.startCrop(host.getCurrentActivity(), config);
            } else {
                selectedData = null;
                ToastUtils.showMessage("资源获取失败!");
            }
            return true;
        } else if (ImageCropActivity.REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode && null != data) {
            // 3245: crop result, applied to the selected image layer
            ImageLayer selectLayer = null;
            if (selectedData != null) {
                selectLayer = selectedData instanceof ImageLayer ? (ImageLayer) selectedData : null;
                if (selectLayer == null && selectedData instanceof ItemGroup) {
                    if (null != ((ItemGroup) selectedData).getDeepSelected()
                            && ((ItemGroup) selectedData).getDeepSelected() instanceof ImageLayer) {
                        selectLayer = (ImageLayer) ((ItemGroup) selectedData).getDeepSelected();
                    }
                }
            }

            // The crop is applied only when an image layer was found and the returned extra is a
            // CropConfig. The selection is cleared either way.
            if (null != selectLayer && bean != null && bean instanceof ImageCropView.CropConfig) {
                ImageCropView.CropConfig config = (ImageCropView.CropConfig) bean;
                selectLayer.setImageWithCrop(config.uri, new CropRect(config.left, config.top, config.right, config.bottom, config.rotate));
            } else {
                ToastUtils.showMessageShort("资源获取失败!");
            }
            selectedData = null;
            return true;
        }
        return false;
    }

    /**
     * Views must be bound and the host stored before the title and buttons are looked up. The
     * title and the four buttons all route clicks to this object.
     */
    @Override
    public void attach(ActivityHost host, Bundle data) {
        bindViews(host);
        this.host = host;
        titleView = (TextView) host.findViewById(R.id.title);
        titleView.setOnClickListener(this);
        int[] clicks = new int[]{
                R.id.id_btn_edit,
                R.id.id_btn_download,
                R.id.id_btn_share,
                R.id.back
        };
        for (int clickId : clicks) {
            host.findViewById(clickId).setOnClickListener(this);
        }
        setSources(getSources());
        sourceIndex = -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        selectedData = null;
        host = null;
    }

    @Override
    public void onFirstLoaded() {
        if (null != host) {
            ObjectStore.getByType(GuideManager.class).showGuideIfNewVersionNoView(
                    host.getCurrentActivity(), TitleBucketGuide.class, 1, getPager()
            );
        }
    }

    @Override
    public void configureStatusViews(@NonNull TabContainer container) {
        super.configureStatusViews(container);
        container.addView("empty", PromptItem.createFromStringRes(
                R.layout.status_common_view_page,
                0,
                R.drawable.drawing_ic_status_empty,
                R.string.string_status_title_not_template,
                R.string.string_status_text_collection_not_template,
                0,
                ""
        ));
    }

    /**
     * Builds a menu that depends on the type of the pressed layer: crop and change for images,
     * copy and edit for text, edit for QR codes. Other types get no menu, and the same happens
     * when no host is attached; the selection is then cleared and false is returned so the press
     * is not consumed.
     */
    @Override
    public boolean onItemLongPressed(Context context, LayerBase data) {
        // for a group, the menu acts on its deepest selected child
        selectedData = data instanceof ItemGroup ? ((ItemGroup) data).getDeepSelected() : data;
        List<ItemMenuDialogFragment.MenuItem> menu = new ArrayList<>();
        LayerBase selected = selectedData;
        if (selected instanceof ImageLayer) {
            menu.add(new ItemMenuDialogFragment.MenuItem("image_crop", "裁剪图片"));
            menu.add(new ItemMenuDialogFragment.MenuItem("image_change", "更换图片"));
        } else if (selected instanceof TextElement) {
            menu.add(new ItemMenuDialogFragment.MenuItem("text_copy", "复制内容"));
            menu.add(new ItemMenuDialogFragment.MenuItem("text_change", "修改内容"));
        } else if (selected instanceof QrCodeLayer) {
            menu.add(new ItemMenuDialogFragment.MenuItem("qrcode_change", "修改内容"));
        }

        if (menu.size() > 0 && null != host) {
            DialogManager
                    .getInstance()
                    .getOrCreateFragment(null, ItemMenuDialogFragment.class)
                    .showItems(
                            host.getCurrentActivity().getSupportFragmentManager(),
                            ItemMenuDialogFragment.class.getName(),
                            menu,
                            (v, cancel, key) -> handleMenuAction(context, v, cancel, key));
            return true;
        }
        selectedData = null;
        return false;
    }
}
