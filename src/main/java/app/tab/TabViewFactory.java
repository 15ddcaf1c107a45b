/*
 * Builds bottom-tab views from TabViewBean entries. createTab inflates an icon view chosen by the
 * bean's comma-separated icon spec and sets its label. When the bean's subscibe string names a
 * badge, it adds a hidden badge view and registers it under that id in the caller's map. Layouts
 * are picked by the bean's type, and every icon view is tagged with its kind.
 */
package app.tab;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavatro.core.bean.tab.TabViewBean;
import cn.quavatro.ui.R;
import cn.quavatro.ui.widget.TabImageView;
import cn.quavatro.ui.widget.TabLottieView;

import java.util.Map;

import app.util.AppUtils;

public class TabViewFactory {
    public final LayoutInflater inflater;

    public TabViewFactory(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * 添加Tab消息体
     */
    public final View addBadge(ViewGroup group, String id, boolean hasNum) {
        Context context = group.getContext();
        View red;
        final int badgeSize;
        // A numbered badge is a wrap-content TextView at least 15dp wide; a plain badge is a fixed
        // 12dp dot.
        if (hasNum) {
            final TextView num = new TextView(context);
            num.setTextSize(8f);
            num.setTextColor(0xffffffff);
            num.setMinimumWidth(AppUtils.dpToPx(15f));
            badgeSize = ViewGroup.LayoutParams.WRAP_CONTENT;
            red = num;
        } else {
            red = new View(context);
            badgeSize = AppUtils.dpToPx(12f);
        }
        // Badges start hidden; showing them is left to whoever holds the returned view.
        red.setVisibility(View.GONE);
        red.setBackgroundResource(R.drawable.tab_hot_bg);
        // In a RelativeLayout the badge sits in a horizontally centered FrameLayout, 20dp from its
        // left and 1.5dp from its top. In a FrameLayout it is centered and pushed 15dp right and
        // 13.8dp up. Other groups get no badge, and null is returned.
        if (group instanceof RelativeLayout) {
            FrameLayout layer = new FrameLayout(context);
            FrameLayout.MarginLayoutParams per = new FrameLayout.MarginLayoutParams(badgeSize, badgeSize);
            per.topMargin = AppUtils.dpToPx(1.5f);
            per.leftMargin = AppUtils.dpToPx(20f);
            layer.addView(red, per);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            group.addView(layer, p);
            return red;
        } else if (group instanceof FrameLayout) {
            FrameLayout.LayoutParams per = new FrameLayout.LayoutParams(badgeSize, badgeSize);
            per.gravity = Gravity.CENTER;
            per.leftMargin = AppUtils.dpToPx(15f);
            per.bottomMargin = AppUtils.dpToPx(13.8f);
            group.addView(red, per);
            return red;
        }
        return null;
    }

    //获取图片的ID
    public final int getDrawableId(String name) {
        Context mContext = inflater.getContext();
        int id = 0;
        // getIdentifier returns 0 when no drawable has that name; any exception is printed, and 0
        // is returned as well.
        try {
            id = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 创建Tab
     *
     * @param tab    标签属性
     * @param badges 角标信息
     */
    public View createTab(ViewGroup parent, TabViewBean tab, Map<String, View> badges) {
        if (inflater == null || parent == null || tab == null) {
            return null;
        }
        final View icon = createTabIcon(parent, tab);
        if (icon != null && icon instanceof ViewGroup) {
            final String subscibe = tab.getSubscibe();
            if (!TextUtils.isEmpty(subscibe)) {
                // "msg,num" gives badge id msg with a numbered badge, while "msg" gives a plain
                // dot. A string of only commas splits to an empty array, which the length check
                // skips.
                final String[] subs = subscibe.split(",");
                if (subs != null && subs.length > 0) {
                    final View badge = addBadge((ViewGroup) icon, subs[0], subs.length > 1 ? "num".equals(subs[1]) : false);
                    // The map is keyed by badge id, so a repeated id replaces the earlier badge
                    // view.
                    if (badge != null && badges != null) {
                        badges.put(subs[0], badge);
                    }
                }
            }
        }
        return icon;
    }

    /**
     * 创建Tab的Icon
     */
    public final View createTabIcon(ViewGroup parent, TabViewBean tab) {
        final String icon = tab.getIcon();
        final String[] icons = icon == null ? null : tab.getIcon().split(",");
        View button = null;
        // "image,tab_home" loads a drawable by name, "fresco,on,off" gives selected and unselected
        // URIs (off is null if absent), and "lottie,x" loads an animation. Fewer than two parts,
        // or an unknown kind, returns null.
        if (icons != null && icons.length >= 2) {
            if ("image".equals(icons[0])) {
                button = createImageIcon(parent, tab.getType(), icons[1]);
            } else if ("fresco".equals(icons[0])) {
                button = createFrescoIcon(parent, tab.getType(), icons[1], icons.length > 2 ? icons[2] : null);
            } else if ("lottie".equals(icons[0])) {
                button = createLottieIcon(parent, tab.getType(), icons[1]);
            }
            if (button != null) {
                TextView text = button.findViewById(R.id.text);
                // The label goes into the inflated layout's R.id.text, if present; a null name
                // shows as empty.
                if (text != null) text.setText(tab.getName() == null ? "" : tab.getName());
            }
        }
        return button;
    }

    public final View createFrescoIcon(ViewGroup parent, String type, String uriOn, String uriOff) {
        // A tab type of "image" selects the image variant of each layout; any other type,
        // including null, uses the default.
        final int res = "image".equals(type) ? R.layout.menu_image_tab_fresco_view : R.layout.menu_tab_fresco_view;
        View button = this.inflater.inflate(res, parent, false);
        button.setTag(R.id.type, "fresco");
        TabImageView image = button.findViewById(R.id.icon);
        image.setSelectStatusUri(uriOn, uriOff);
        return button;
    }

    public final View createImageIcon(ViewGroup parent, String type, String icon) {
        final int res = "image".equals(type) ? R.layout.menu_image_tab_common_view : R.layout.menu_tab_common_view;
        View button = this.inflater.inflate(res, parent, false);
        button.setTag(R.id.type, "image");
        ImageView image = button.findViewById(R.id.icon);
        image.setImageResource(getDrawableId(icon));
        return button;
    }

    public final View createLottieIcon(ViewGroup parent, String type, String icon) {
        // An empty animation name gives no view. Names starting with http are loaded by URL,
        // passing the URL as both arguments.
        if (TextUtils.isEmpty(icon)) return null;
        final int res = "image".equals(type) ? R.layout.menu_image_tab_lottie_view : R.layout.menu_tab_lottie_view;
        View button = this.inflater.inflate(res, parent, false);
        button.setTag(R.id.type, "lottie");
        TabLottieView image = button.findViewById(R.id.icon);
        if (icon.startsWith("http")) {
            image.setAnimationFromUrl(icon, icon);
        } else {
            image.setAnimation(icon);
        }
        return button;
    }
}
