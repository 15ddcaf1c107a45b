/*
 * Base screen for configuring one home-screen widget. It reads the widget id from the launching
 * intent and loads that widget's saved WidgetConfig. From menus, the user picks the source, text
 * size and bold style, which update labels and a preview text. On confirm or back, it saves the
 * config and queues a WidgetUpdater job. Subclasses supply the provider class and the widget type
 * string. currentSource holds the source as it was on opening, and comparing it with the final
 * source decides between a "refresh" and a "config" update.
 */
package com.mh.shortx.widget.configure;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import tabs.TabContainer;

import app.statepage.StatePageView;

import cn.quavatro.appwidget.AppWidgetService;
import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;

import com.mh.shortx.R;
import com.mh.shortx.module.bean.widget.WidgetConfig;
import com.mh.shortx.ui.dialog.favor.FavorBucketDialog;
import com.mh.shortx.ui.dialog.favor.FavorBucketEditDialog;
import com.mh.shortx.ui.user.authorize.UserAuthorizeActivity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

import app.feeds.ThemeColors;

import com.mh.shortx.common.localdb.LocalDb;

import com.mh.shortx.widget.updater.WidgetUpdater;

public abstract class BaseWidgetConfigureActivity extends BaseActivity implements View.OnClickListener, ItemMenuDialogFragment.OnItemClickListener {

    /**
     * The AppWidgetManager id being configured; it is also part of the LocalDb key.
     */
    public int widgetId;
    /**
     * Launch mode from the "source" extra. "setting" changes the button label and adds an action
     * extra to the saved update.
     */
    public String source;
    /**
     * Stays null if nothing was stored or loading failed; getWidgetConfig then creates a default.
     */
    public WidgetConfig config;
    /**
     * The source as it was when the screen opened, defaulting to "recommend". onBackPressed
     * compares it with the final source.
     */
    public String currentSource;
    public TabContainer statusLayout;
    public TextView sourceText;
    public TextView textSizeText;
    public TextView textStyleText;
    public TextView previewText;
    public TextView confirmButton;

    /**
     * If this returns null, or getWidgetType returns an empty string, onBackPressed skips queuing
     * the widget update.
     */
    public abstract Class<? extends AppWidgetProvider> getProviderClass();
    public abstract String getWidgetType();


    @Override
    public boolean shouldInit(Bundle params) {
        Intent intent = getIntent();
        if(intent == null){
            return false;
        }
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        source = intent.getStringExtra("source");
        // Without a valid id there is nothing to configure, so the activity reports cancel and
        // declines to initialise.
        if(widgetId == AppWidgetManager.INVALID_APPWIDGET_ID){
            setResult(RESULT_CANCELED);
            return false;
        }
        try {
            // Any exception while reading or casting the stored value is swallowed, which leaves
            // config null so a default is used.
            config = (WidgetConfig) LocalDb.getInstance().get("widget_config_"+widgetId);
        }catch (Exception e){
        }
        return true;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public String getLaunchSource() {
        return source;
    }

    public WidgetConfig getWidgetConfig() {
        // Lazy default. From here on every caller edits the same instance that onBackPressed
        // saves.
        if(config == null){
            config = new WidgetConfig();
        }
        return config;
    }

    @Override
    public void initViews() {
        statusLayout = findViewById(R.id.statusLayout);
        statusLayout.addView("loading", StatePageView.createPage("loading", ThemeColors.getThemeAltColor()));
        statusLayout.addView("error", StatePageView.createPage("error", ThemeColors.getThemeAltColor()));
        statusLayout.addView("empty", StatePageView.createPage("empty", ThemeColors.getThemeAltColor()));
        previewText = findViewById(R.id.appwidget_text);
        sourceText = findViewById(R.id.id_widget_source_text);
        textSizeText = findViewById(R.id.id_widget_text_size_text);
        textStyleText = findViewById(R.id.id_widget_text_style_text);
        confirmButton = findViewById(R.id.id_btn);
        final int[] ids = new int[]{
                R.id.id_widget_source,
                R.id.id_widget_text_size,
                R.id.id_widget_text_style,
                R.id.id_widget_text_color,
        };
        View view;
        // Option rows missing from a subclass layout are skipped.
        for (int id : ids) {
            view = findViewById(id);
            if(view != null){
                view.setOnClickListener(this);
            }
        }
        confirmButton.setOnClickListener(this);
        confirmButton.setText("setting".equals(source) ? "修改插件配置" : "添加心情插件");
        currentSource = getWidgetConfig().getSource();
        // A null or empty stored source counts as "recommend", the same fallback applySource uses.
        if(TextUtils.isEmpty(currentSource)){
            currentSource = "recommend";
        }
    }

    @Override
    public boolean collectState(Bundle params, HashMap<String, Serializable> statesFragments) {
        return false;
    }

    @Override
    public void onStateMissing() {
        // Pushes the stored settings into the labels and preview. Each apply method also writes
        // its value back into the config, and applySource turns unknown sources into "recommend".
        applyTextSize(getWidgetConfig().getTextSize());
        applyTextBold(getWidgetConfig().isTextBold());
        applySource(getWidgetConfig().getSource());
        applyInterval(getWidgetConfig().getInterval());
    }

    @Override
    public boolean restoreState(Bundle params, HashMap<String, Serializable> statesFragments) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_widget_source:
                showMenu(
                    new ItemMenuDialogFragment.MenuItem("source_daily", "每日寄语"),
                    new ItemMenuDialogFragment.MenuItem("source_recommend", "热门推荐"),
                    new ItemMenuDialogFragment.MenuItem("source_favor", "用户收藏")
                );
                break;
            case R.id.id_widget_text_size:
                showMenu(
                        new ItemMenuDialogFragment.MenuItem("font_size_12", "小号"),
                        new ItemMenuDialogFragment.MenuItem("font_size_14", "默认"),
                        new ItemMenuDialogFragment.MenuItem("font_size_16", "大号"),
                        new ItemMenuDialogFragment.MenuItem("font_size_18", "特大号")
                );
                break;
            case R.id.id_widget_text_style:
                showMenu(
                        new ItemMenuDialogFragment.MenuItem("font_style", "普通"),
                        new ItemMenuDialogFragment.MenuItem("font_style_bold", "粗体")
                );
                break;
            // Confirm goes through onBackPressed, so pressing back also saves and applies the
            // config.
            case R.id.id_btn:
                onBackPressed();
                break;
        }
    }
    public void showMenu(ItemMenuDialogFragment.MenuItem... items) {
        ItemMenuDialogFragment.showMenu(getSupportFragmentManager(),
                Arrays.asList(items), this);
    }

    @Override
    public void onItemClick(View v, boolean cancel, String key) {
        // Prefixing "" turns a null key into "null", so the string tests below never dereference
        // null.
        key = ""+key;
        if("source_daily".equals(key)){
            // 每日寄语
            if(sourceText != null){
                sourceText.setText("每日寄语");
            }
            getWidgetConfig().setSource("daily");
        }else if("source_recommend".equals(key)){
            // 热门推荐
            if(sourceText != null){
                sourceText.setText("热门推荐");
            }
            getWidgetConfig().setSource("recommend");
        }else if("source_favor".equals(key)){
            // 用户收藏
            // 如果未登录 需要先登录
            UserAuthorizeActivity.checkLogin(v.getContext(), (user) -> {
                // The login check passes its user to the bucket picker. The chosen bucket then
                // sets the source through onFavorBucketChosen.
                showFavorBucket(user);
            });
        }else if(key.startsWith("interval")){
            // 更新间隔

        }else if("font_size_12".equals(key)){
            // The "font_size_12" key stores and previews 13, the size applyTextSize labels "小号".
            // The other size keys store the number in their name.
            getWidgetConfig().setTextSize(13);
            if(textSizeText != null){
                textSizeText.setText("小号");
            }
            if(previewText != null){
                previewText.setTextSize(13);
            }
        }else if("font_size_14".equals(key)){
            getWidgetConfig().setTextSize(14);
            if(textSizeText != null){
                textSizeText.setText("默认");
            }
            if(previewText != null){
                previewText.setTextSize(14);
            }
        }else if("font_size_16".equals(key)){
            getWidgetConfig().setTextSize(16);
            if(textSizeText != null){
                textSizeText.setText("大号");
            }
            if(previewText != null){
                previewText.setTextSize(16);
            }
        }else if("font_size_18".equals(key)){
            getWidgetConfig().setTextSize(18);
            if(textSizeText != null){
                textSizeText.setText("特大号");
            }
            if(previewText != null){
                previewText.setTextSize(18);
            }
        }else if("font_style".equals(key)){
            getWidgetConfig().setTextBold(false);
            if(textStyleText != null){
                textStyleText.setText("普通");
            }
            if(previewText != null){
                // setFakeBoldText changes only the Paint, so invalidate is needed to redraw the
                // preview.
                previewText.getPaint().setFakeBoldText(false);
                previewText.invalidate();
            }
        }else if("font_style_bold".equals(key)){
            getWidgetConfig().setTextBold(true);
            if(textStyleText != null){
                textStyleText.setText("粗体");
            }
            if(previewText != null){
                previewText.getPaint().setFakeBoldText(true);
                previewText.invalidate();
            }
        }

    }

    /**
     * Labels and normalises a stored source. "daily" is kept, anything starting with "favor" (such
     * as "favor:42:7") is kept, and everything else becomes "recommend" before being written back.
     * Null is included in that last case, because it becomes the text "null".
     */
    public void applySource(String source){
        if(sourceText == null){
            return;
        }
        if("daily".equals(source)){
            sourceText.setText("每日寄语");
        }else if((""+source).startsWith("favor")){
            // 用户收藏
            sourceText.setText("收藏夹");
        }else {
            sourceText.setText("热门推荐");
            source = "recommend";
        }
        getWidgetConfig().setSource(source);
    }
    public void applyInterval(int interval){

    }
    public void applyTextSize(int size){
        // Returns before touching the config when the label view is missing, so the config keeps
        // its old size.
        if(textSizeText == null){
            return;
        }
        String name;
        switch (size){
            case 13:
                name = "小号";
                break;
            case 16:
                name = "大号";
                break;
            case 18:
                name = "特大号";
                break;
            // Unlisted sizes, 0 included, get the "默认" label like 14, but they are stored and
            // previewed with their own value.
            default:
            case 14:
                name = "默认";
                break;
        }
        getWidgetConfig().setTextSize(size);
        textSizeText.setText(name);
        if(previewText != null){
            previewText.setTextSize(size);
        }
    }
    public void applyTextBold(boolean textBold){
        if(textStyleText == null){
            return;
        }
        getWidgetConfig().setTextBold(textBold);
        textStyleText.setText(textBold ? "粗体" : "普通");
        if(previewText != null){
            previewText.getPaint().setFakeBoldText(textBold);
            previewText.invalidate();
        }
    }

    @Override
    public void onBackPressed() {
        // Shows the loading page while the config is saved and the update is queued.
        if(statusLayout != null){
            statusLayout.switchTo("loading");
        }
        if(config != null){
            // Saved under the key that shouldInit reads and BaseWidgetProvider deletes.
            LocalDb.getInstance().put("widget_config_" + widgetId, config, 0L);
        }

        // 触发对应的小组件更新
        if(getProviderClass() != null
                && !TextUtils.isEmpty(getWidgetType())) {
            Bundle bundle = new Bundle();
            bundle.putString("type",getWidgetType());
            // In setting mode the bundle also carries the action. For example, opening with
            // "daily" and leaving with "favor:42:7" gives "refresh", while changing only the text
            // size gives "config".
            if("setting".equals(source) && config != null){
                // 设置模式 判断参数是否有发生改变
                bundle.putString("action", !currentSource.equals(config.getSource()) ? "refresh" : "config");
            }
            String action = !currentSource.equals(config.getSource()) ? "refresh" : "config";
            // Queues the job for this widget alone, with the same action rule as the bundle's.
            AppWidgetService.enqueue(this,action, WidgetUpdater.class, bundle, new int[]{widgetId});
        }
        // 返回结果
        Intent result = new Intent();
        // The widget host expects RESULT_OK with EXTRA_APPWIDGET_ID from a configure activity
        // before it keeps a newly added widget.
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, result);
        // super finishes the activity, so the result has to be set before this call.
        super.onBackPressed();
    }

    /**
     * Encodes the user's uid and the bucket id as "favor:<uid>:<id>"; for example, uid 42 and
     * bucket 7 give "favor:42:7". A negative id leaves the source unchanged.
     */
    public final void onFavorSelected(final UserToken user, Long favorId){
        if(favorId >= 0){
            if(sourceText != null){
                sourceText.setText("收藏夹");
            }
            getWidgetConfig().setSource("favor:" + user.getUid()+":"+favorId);
        }
    }

    /**
     * A non-negative id picks an existing bucket. A negative id opens the new-bucket dialog, and
     * the id it creates comes back through onFavorSelected.
     */
    public final void onFavorBucketChosen(UserToken user, Long favorId){
        if(favorId >= 0){
            if(sourceText != null){
                sourceText.setText("收藏夹");
            }
            getWidgetConfig().setSource("favor:" + user.getUid()+":"+favorId);
        }else {
            // 弹出新建收藏夹
            new FavorBucketEditDialog().showWithCallback(getSupportFragmentManager(), null, (l) -> {
                onFavorSelected(user, l);
            });
        }
    }
    /**
     * Opens the bucket picker for the given user and sends its result to onFavorBucketChosen.
     */
    public final void showFavorBucket(final UserToken user){
        new FavorBucketDialog().showWithCallback(getSupportFragmentManager(), (i) -> {
            onFavorBucketChosen(user, i);
        });
    }
}
