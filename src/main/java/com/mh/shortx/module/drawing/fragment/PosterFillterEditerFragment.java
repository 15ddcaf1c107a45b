/*
 * Lets the user fill a poster template with their own pictures and text, then export it.
 * onStateMissing runs posterSource through DrawingDataLoader and then posterLoader on the io
 * thread. DataCallback receives the result on the main thread, draws it into drawingView and shows
 * or hides the VIP mark. Edits either change a layer in place (crop, text and QR-code listeners)
 * or write values into posterLoader's transformer under "text", "image" or "icon" and rerun the
 * whole load. selectedElement carries the tapped layer from onLayerCommand, through the menu and
 * permission callbacks, into onActivityResult, and is cleared at the end of each path. Loading and
 * error feedback depends on whether the renderer already holds a poster: a dialog over the poster
 * if it does, a full status page if it is empty.
 */
package com.mh.shortx.module.drawing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import app.core.DialogManager;
import app.core.ObjectStore;
import app.feeds.ToastUtils;
import app.platform.ClickGuard;
import app.poster.DrawingDataLoader;
import app.poster.DrawingDataTransformer;
import com.mh.shortx.common.prefs.AppConfig;
import app.render.ImageLayer;
import app.render.ItemGroup;
import app.render.LayerBase;
import app.render.LayerListener;
import app.render.QrCodeLayer;
import app.render.TextElement;
import app.rx.WeakRefObserver;
import app.style.CropRect;
import app.ui.prompt.PromptItem;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.module.permissions.PermissionHelper;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.drawing.DrawingExtendView;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.menu.MenuBean;
import com.mh.shortx.module.drawing.bean.DrawingDataBean;
import com.mh.shortx.module.drawing.bean.PosterSource;
import com.mh.shortx.module.drawing.crop.ImageCropActivity;
import com.mh.shortx.module.drawing.crop.ImageCropView;
import com.mh.shortx.module.drawing.dialog.ScheduleLoadingDialogFragment;
import com.mh.shortx.module.drawing.dialog.TemplateBottomDialogFragment;
import com.mh.shortx.ui.dialog.common.EditTextBottomDilaogFragment;

import design.model.DesignDocument;

import com.mh.shortx.module.drawing.export.PosterExporter;

import com.mh.shortx.module.drawing.edit.QrcodeChangeListener;
import com.mh.shortx.module.drawing.edit.TextChangeListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tabs.TabContainer;
import tabs.TabPage;

import log.Logger;

import app.util.AppUtils;
import app.util.ParamParser;

import params.PosterParams;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

/**
 * 模版数据编辑窗口
 */
public class PosterFillterEditerFragment extends BaseFragment implements View.OnClickListener, TabContainer.EventListener, LayerListener, CustomRecyclerView.OnItemClickListener, FragmentResultListener {

    /**
     * Serves as a map step in the load pipeline and also holds the values the user has entered. It
     * is final and is never rebuilt, so entered text and images survive both reloads and template
     * switches.
     */
    public final DrawingDataTransformer posterLoader = new DrawingDataTransformer(new PosterParams());
    public DrawingExtendView drawingView;
    public CustomRecyclerView recyclerView;
    public TabContainer statusLayout;
    public PosterSource posterSource;
    public final ClickGuard clickGuard = new ClickGuard();
    public TemplateBottomDialogFragment templateDialog;
    public View vipMarkView;
    /**
     * Built at field initialisation with three fixed entries, so its item count is already 3 when
     * initViews uses it as the grid span. This puts every menu button in a single row.
     */
    public final MenuAdapter menuAdapter = new MenuAdapter();

    public PosterFillterEditerFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_fragment_fillter_poster_editer;
    }

    @Override
    public void initViews(View view) {
        this.statusLayout = view.findViewById(R.id.statusLayout);
        this.drawingView = view.findViewById(R.id.drawing);
        this.recyclerView = view.findViewById(R.id.recycler);
        this.vipMarkView = view.findViewById(R.id.vip_mark);
        this.vipMarkView.setOnClickListener(this);

        int[] ids = {R.id.back, R.id.id_export};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }

        this.drawingView.setLayerTouchListener(this);
        this.statusLayout.setEventListener(this);

        this.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), this.menuAdapter.getItemCount()));
        this.recyclerView.setAdapter(this.menuAdapter);
        this.recyclerView.setOnItemClickListener(this);


        // The keys "loading" and "error" are the names later passed to switchTo and
        // switchToWithState. The "reload" tag on the error page comes back as the id in
        // onTabEvent.
        this.statusLayout.addView("loading", PromptItem.create(R.layout.lib_widget_loading_page, 0, 0, null, "Loading..."));
        this.statusLayout.addView("error", PromptItem.createFromStringRes(R.layout.status_common_view_page, 0, R.drawable.drawing_ic_status_error, R.string.string_status_title_load_web_error, R.string.string_msg_data_load_error, R.string.string_reload, "reload"));
        // Any exception while reading the argument, such as a failed cast, leaves posterSource
        // null. The check below then leaves the screen.
        try {
            Bundle bundle = getArguments();
            this.posterSource = bundle == null ? null : ((PosterSource) bundle.getSerializable("source"));
        } catch (Exception e) {
        }
        if (this.posterSource == null) {
            goBack();
        }
        // The template dialog is shown on the child fragment manager. Its result therefore arrives
        // here under the "template" key and is handled in onFragmentResult.
        getChildFragmentManager().setFragmentResultListener("template", this, this);
    }

    public void goBack() {
        ComponentActivity activity = getActivity();
        if (activity != null) activity.onBackPressed();
    }

    @Override
    public void onTabEvent(TabPage panel, String id, String status) {
        if ("reload".equals(id)) {
            onStateMissing();
        }
    }

    /**
     * Creates and attaches an empty Bundle when none exists, so callers never receive null.
     */
    public Bundle getOrCreateArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            setArguments(bundle);
        }
        return bundle;
    }

    /**
     * A null config falls back to the shared AppConfig. The two flags default differently: with
     * neither key stored, "hearty_hide_qrcode" defaults to false, so qrcode is visible.
     * "hearty_hide_date" defaults to true, so date is hidden.
     */
    public final Map buildExportParams(AppConfig config) {
        if (config == null) {
            config = AppConfig.getInstance();
        }
        return new DesignDocument.VisibilityBuilder()
                .setVisible("qrcode", !config.getBoolean("hearty_hide_qrcode", false))
                .setVisible("date", !config.getBoolean("hearty_hide_date", true))
                .getVisibilities();
    }

    /**
     * Switches the status layout away from the loading and error pages and closes any loading
     * dialog that showLoading opened over an existing poster.
     */
    public final void showContent() {
        statusLayout.switchTo("");
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
    }

    /**
     * Only "click" and "longClick" open a menu. A repeated tap caught by the "layer" guard is
     * consumed by returning true. For a group, the deep-selected child is the target, and it may
     * be null. When no menu item fits the target, selectedElement is cleared and false is
     * returned. A null element or any other command returns true.
     */
    @Override
    public boolean onLayerCommand(LayerBase element, String command) {
        if (null != element) {
            if ("longClick".equals(command) || "click".equals(command)) {
                if (clickGuard.isFastClickTagged("layer")) return true;

                if (element instanceof ItemGroup) {
                    selectedElement = ((ItemGroup) element).getDeepSelected();
                } else {
                    selectedElement = element;
                }
                List<ItemMenuDialogFragment.MenuItem> items = new ArrayList<>();
                if (selectedElement instanceof ImageLayer) {
                    items.add(new ItemMenuDialogFragment.MenuItem("image_crop", "裁剪图片"));
                    items.add(new ItemMenuDialogFragment.MenuItem("image_change", "更换图片"));
                } else if (selectedElement instanceof TextElement) {
                    items.add(new ItemMenuDialogFragment.MenuItem("text_copy", "复制内容"));
                    items.add(new ItemMenuDialogFragment.MenuItem("text_change", "修改内容"));
                } else if (selectedElement instanceof QrCodeLayer) {
                    items.add(new ItemMenuDialogFragment.MenuItem("qrcode_change", "修改内容"));
                }
                if (items.size() > 0 && this.drawingView != null) {
                    // The chosen tag goes to onMenuItemSelected while selectedElement still points
                    // at the target layer.
                    DialogManager.getInstance().getOrCreateFragment(null, ItemMenuDialogFragment.class).showItems(getChildFragmentManager(), ItemMenuDialogFragment.class.getName(), items, (v, longClick, tag) -> onMenuItemSelected(v, longClick, tag));
                    return true;
                } else {
                    selectedElement = null;
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The casts depend on each tag having been offered only for the matching layer type in
     * onLayerCommand. The crop and change paths keep selectedElement because it is read again
     * after the permission request and the activity result. The text and QR-code paths hand the
     * element to a listener and clear it at once.
     */
    public final void onMenuItemSelected(View view, boolean longClick, String tag) {
        if ("image_crop".equals(tag)) {
            PermissionHelper.requestStoragePermissions(getContext(), this::startImageCrop);
        } else if ("image_change".equals(tag)) {
            PermissionHelper.requestStoragePermissions(getContext(), this::startImagePick);
        } else if ("text_copy".equals(tag)) {
            AppUtils.copyText(getContext(), ((TextElement) selectedElement).getLayerData().getVal());
            ToastUtils.showMessageShort("内容复制成功!");
            selectedElement = null;
        } else if ("text_change".equals(tag)) {
            new EditTextBottomDilaogFragment().showEditDialog(getChildFragmentManager(), "编辑文本", ((TextElement) selectedElement).getLayerData().getVal(), "请输入内容文案", new TextChangeListener((TextElement) selectedElement));
            selectedElement = null;
        } else if ("qrcode_change".equals(tag)) {
            new EditTextBottomDilaogFragment().showEditDialog(getChildFragmentManager(), "编辑二维码内容", ((QrCodeLayer) selectedElement).getLayerData().getVal(), "网址(http://)或文本", new QrcodeChangeListener((QrCodeLayer) selectedElement));
            selectedElement = null;
        } else {
            selectedElement = null;
        }
    }

    @Override
    public void onLayerChanged(LayerBase element) {
    }

    /**
     * Layer the current edit applies to. A null value means an edit applies to the whole poster
     * through the transformer rather than to one layer.
     */
    public LayerBase selectedElement = null;

    @Override
    public void onItemClick(RecyclerView recycler, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        if (clickGuard.isFastClick()) {
            return;
        }
        MenuBean menu = menuAdapter.getItem(position);
        if ("icon".equals(menu.getUrl())) {
            selectedElement = null;
            PermissionHelper.requestStoragePermissions(getContext(), this::pickImageFromGallery);
        } else if ("text".equals(menu.getUrl())) {
            selectedElement = null;
            List<String> texts = posterLoader.getTransformer().getValues("text");
            EditTextBottomDilaogFragment dialog = new EditTextBottomDilaogFragment();
            // Pre-fills the editor with the first stored "text" value, or "" when there is none.
            dialog.showEditDialog(getChildFragmentManager(), "编辑文本", texts == null || texts.size() < 1 ? "" : texts.get(0), "请输入内容文案", this::applyTextInput);
        } else if ("template".equals(menu.getUrl())) {
            if (this.templateDialog == null) {
                this.templateDialog = new TemplateBottomDialogFragment();
            }
            // The template dialog instance is reused across taps. Its tag carries the current
            // poster id.
            this.templateDialog.show(getChildFragmentManager(), "id:" + this.posterSource.getId());
        }
    }

    @Override
    public boolean onLongClick(RecyclerView recycler, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return false;
    }

    /**
     * The url argument of each entry ("template", "icon", "text") is the action key that
     * onItemClick matches on. The list order fixes each button's position.
     */
    public static class MenuAdapter extends SimpleRecyclerAdapter<MenuBean, MenuAdapter.MenuViewHolder> {

        public MenuAdapter() {
            getItems().add(new MenuBean("模版", AppContext.getString(R.string.icon_template), null, "template"));
            getItems().add(new MenuBean("换配图", AppContext.getString(R.string.icon_image), null, "icon"));
            getItems().add(new MenuBean("换文案", AppContext.getString(R.string.icon_text), null, "text"));
        }

        @Override
        public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
            MenuBean item = getItem(position);
            holder.iconView.setText(item.getIcon());
            holder.titleView.setText(item.getTitle());
        }

        @NonNull
        @Override
        public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MenuViewHolder(getInflater(parent).inflate(R.layout.drawing_cell_item_menu_font_icon_view, parent, false));
        }

        public static class MenuViewHolder extends RecyclerView.ViewHolder {
            public TextView iconView;
            public TextView titleView;

            public MenuViewHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.icon);
                titleView = itemView.findViewById(R.id.text);
            }
        }
    }

    /**
     * Runs only when storage permission was granted. The pick result returns to onActivityResult
     * under request code 1001.
     */
    public final void pickImageFromGallery(Boolean enable) {
        if (enable) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 1001);
        }
    }

    public final void startImagePick(Boolean enable) {
        if (enable) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * Assumes selectedElement is an ImageLayer, as the "image_crop" menu entry guarantees. The
     * aspect ratio is width over height, so a 300 by 150 layer gives 2. A previous valid crop is
     * passed along so the crop screen reopens on the same region, and the layer's shade is applied
     * as the masking.
     */
    public final void startImageCrop(Boolean enable) {
        if (enable) {
            app.layer.ImageLayer layer = ((ImageLayer) selectedElement).getLayerData();
            ImageCropView.CropConfig config = new ImageCropView.CropConfig(layer.getUri(), layer.getW() / layer.getH(), true);
            CropRect rect = layer.getCrop();
            if (null != rect && rect.isValid()) {
                config.crop(rect.left, rect.top, rect.right, rect.bottom, rect.rotation);
            }
            ImageCropActivity.startCropForFragment(this, "", config.masking(layer.getShade()));
        }
    }

    /**
     * A null value is ignored. Otherwise the "text" values are replaced with this single entry and
     * the whole poster is reloaded, rather than editing one layer.
     */
    public final void applyTextInput(String text) {
        if (null == text) return;
        this.posterLoader.getTransformer().setValues("text", true, Arrays.asList(text));
        onStateMissing();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The crop screen returns its CropConfig as the "data" extra. It is read before the
        // request code is checked and used only in the crop branch.
        Serializable res = data == null ? null : data.getSerializableExtra("data");
        if (requestCode == ImageCropActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The target is selectedElement itself when it is an ImageLayer, or the deep-selected
            // child of a group when that child is an ImageLayer. Otherwise the target is null.
            ImageLayer layer = null;

            if (null != selectedElement) {
                layer = selectedElement instanceof ImageLayer ? (ImageLayer) selectedElement : null;
                if (null == layer && selectedElement instanceof ItemGroup) {
                    if (null != ((ItemGroup) selectedElement).getDeepSelected()) {
                        if (((ItemGroup) selectedElement).getDeepSelected() instanceof ImageLayer) {
                            layer = (ImageLayer) ((ItemGroup) selectedElement).getDeepSelected();
                        }
                    }
                }
            } else {
                layer = null;
            }

            if (res instanceof ImageCropView.CropConfig) {
                ImageCropView.CropConfig config = (ImageCropView.CropConfig) res;
                // With a target layer, the image and crop are updated in place with no reload.
                // Without one, the cropped uri becomes the poster-wide "icon" value and the poster
                // is reloaded.
                if (null != layer) {
                    layer.setImageWithCrop(config.uri, new CropRect(config.left, config.top, config.right, config.bottom, config.rotate));
                } else {
                    posterLoader.getTransformer().setValues("icon", true, Arrays.asList(config.uri));
                    onStateMissing();
                }
            } else {
                ToastUtils.showMessageShort("资源获取失败!");
            }
            selectedElement = null;
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (null != uri) {
                File cacheFile = ParamParser.getUriCacheFile(uri);
                uri = null == cacheFile ? null : Uri.fromFile(cacheFile);
            }
            if (null != uri) {
                ImageLayer layer = null;
                // The ratio comes from a "ratio" extra, defaulting to -1. It is replaced by the
                // selected layer's width over height only when both are positive.
                ImageCropView.CropConfig config = new ImageCropView.CropConfig(uri.toString(), data.getFloatExtra("ratio", -1), false);
                if (selectedElement != null && selectedElement.getLayerData().getW() > 0 && selectedElement.getLayerData().getH() > 0) {
                    config.ratio = selectedElement.getLayerData().getW() / selectedElement.getLayerData().getH();
                    layer = selectedElement instanceof ImageLayer ? (ImageLayer) selectedElement : null;
                    if (null == layer && selectedElement instanceof ItemGroup) {
                        if (null != ((ItemGroup) selectedElement).getDeepSelected()) {
                            if (((ItemGroup) selectedElement).getDeepSelected() instanceof ImageLayer) {
                                layer = (ImageLayer) ((ItemGroup) selectedElement).getDeepSelected();
                            }
                        }
                    }
                }
                Logger.debug("mPosterDataParamFillerFunction", layer, uri);

                // With no target layer, the picked image is stored as the poster-wide "image"
                // value without cropping. With a target, the crop screen opens first, and its
                // result returns through the crop branch above with selectedElement still set.
                if (null == layer) {
                    posterLoader.getTransformer().setValues("image", true, Arrays.asList(uri.toString()));
                    onStateMissing();
                } else {
                    config.masking(layer.getLayerData().getShade());
                    ImageCropActivity.startCropForFragment(this, "", config);
                }
            } else {
                selectedElement = null;
                ToastUtils.showMessage("资源获取失败!");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One guard tag, the class name, covers back, export and the VIP mark, so a fast second
        // tap on any of them is dropped.
        if (clickGuard.isFastClickTagged(getClass().getName())) return;
        int res_id = v.getId();
        if (res_id == R.id.back) {
            goBack();
        } else if (res_id == R.id.id_export) {
            // The last argument is true only for a poster that is VIP and not free.
            ObjectStore.getByType(PosterExporter.class).export(getContext(), getChildFragmentManager(), buildExportParams(null), this.drawingView.getRenderer(), posterSource.isVip() && !posterSource.isFree());
        } else if (res_id == R.id.vip_mark) {
            ToastUtils.showResource(R.string.string_msg_vip_poster);
        }
    }

    @Override
    public void onStateMissing() {
        Logger.debug("onInitData");
        if (null != posterSource) {
            showLoading();
            Observable.just(posterSource).subscribeOn(Schedulers.io()).map(new DrawingDataLoader()).map(posterLoader).observeOn(AndroidSchedulers.mainThread()).subscribe(new DataCallback(this));
        }
    }

    /**
     * Holds the fragment through a weak reference, so a pending load does not keep a closed screen
     * alive. The static helpers below give it access to the host.
     */
    public static class DataCallback extends WeakRefObserver<PosterFillterEditerFragment, DrawingDataBean> {
        public DataCallback(PosterFillterEditerFragment host) {
            super(host);
        }

        @Override
        public void onReferenceNext(PosterFillterEditerFragment host, DrawingDataBean item) {
            getDrawingView(host).getRenderer().load(item.getData());
            getVipMarkView(host).setVisibility(item.isVip() ? View.VISIBLE : View.GONE);
            finishLoading(host);
        }

        @Override
        public void onReferenceError(PosterFillterEditerFragment host, Throwable e) {
            showErrorState(host, "模版加载失败", e.getLocalizedMessage(), "立即重试");
        }

        @Override
        public void reset() {
            // Also closes the loading dialog, so no dialog is left open when the observer is
            // reset.
            DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
            super.reset();
        }
    }

    public static DrawingExtendView getDrawingView(PosterFillterEditerFragment host) {
        return host.drawingView;
    }

    public static View getVipMarkView(PosterFillterEditerFragment host) {
        return host.vipMarkView;
    }

    public static void finishLoading(PosterFillterEditerFragment host) {
        host.showContent();
    }

    public static void showErrorState(PosterFillterEditerFragment host, String title, String message, String button) {
        host.showError(title, message, button);
    }

    /**
     * When a poster is already on screen, a failed reload only shows a toast and keeps the current
     * content. Otherwise the full error page is shown, with the bundle keys "text", "title" and
     * "button". "button" is left out when it is empty.
     */
    public final void showError(String title, String message, String button) {
        if (!this.drawingView.getRenderer().isEmpty()) {
            ToastUtils.showMessage(message);
            showContent();
        } else {
            Bundle bundle = new Bundle();
            if (null != message) bundle.putString("text", message);
            if (null != title) bundle.putString("title", title);
            if (!TextUtils.isEmpty(button)) bundle.putString("button", button);
            statusLayout.switchToWithState("error", bundle);
            DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        }
    }

    /**
     * A loading dialog is shown over an existing poster, so the poster stays visible. The full
     * loading page is used only while the renderer is empty.
     */
    public final void showLoading() {
        if (!this.drawingView.getRenderer().isEmpty()) {
            DialogManager.getInstance().showIn(getChildFragmentManager(), ScheduleLoadingDialogFragment.class, null).setMessageText("Loading...").updateProgress(99, 3000);
        } else {
            statusLayout.switchTo("loading");
        }
    }

    @Override
    public boolean collectState(Bundle bundle, HashMap<String, Serializable> data) {
        return false;
    }

    @Override
    public boolean restoreState(Bundle bundle, HashMap<String, Serializable> data) {
        return false;
    }

    /**
     * State loss is allowed when closing the template dialog because the view may be torn down
     * after state is saved. The loading dialog is closed so it does not outlive the view.
     */
    @Override
    public void onDestroyView() {
        if (this.templateDialog != null && !this.templateDialog.isHidden()) {
            this.templateDialog.dismissAllowingStateLoss();
        }
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        super.onDestroyView();
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        if ("template".equals(requestKey) && result != null) {
            PosterSource source = (PosterSource) result.getSerializable("source");
            if (source != null) {
                this.posterSource = source;
                onStateMissing();
            }
        }
    }
}
