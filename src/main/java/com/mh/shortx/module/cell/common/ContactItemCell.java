/*
 * Renders a contact row and acts on taps by contact type. The cell itself is the single click
 * listener, attached to each row in onCreateViewHolder, and bind stores the row's ContactBean in
 * the R.id.data tag for onClick to read back. "qq" opens a chat link, "qqun" opens a group link
 * built from a code, and "wx" or "mpwx" copies the code, launches a chat app and may save a QR
 * image. "web" opens a url. Other types do nothing.
 */
package com.mh.shortx.module.cell.common;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.module.bean.common.ContactBean;

import app.feeds.ToastUtils;

import app.core.ObjectStore;

import app.share.ClipboardShare;

import app.util.ActivityLauncher;

import app.util.AppUtils;

import app.share.ClipboardCallback;

public class ContactItemCell extends ItemCell<ContactBean, ContactItemCell.ViewHolder> implements View.OnClickListener {

    /**
     * Null or empty messages are ignored. The application context keeps the toast from depending
     * on any activity.
     */
    public static void showToast(String message){
        if(TextUtils.isEmpty(message)){
            return;
        }
        Toast.makeText(App.getInstance().getApplicationContext(),message,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.data);
        // Views with no bean tag, or a tag of another type, are ignored, so a tap on a row that
        // was never bound does nothing.
        if(tag == null || !(tag instanceof ContactBean)){
            return;
        }
        ContactBean bean = (ContactBean)tag;
        if("qq".equals(bean.getType())){
            // Each branch reads its own key from the bean's data: "uin" here, "code" for the
            // group, the chat-app types and "url" for web. A missing value shows the
            // invalid-contact notice and stops.
            String uin = bean.getData("uin");
            if(TextUtils.isEmpty(uin)){
                ToastUtils.showNotice("无效的联系方式!");
                return;
            }
            // Any exception, including having no app for the link scheme, becomes a notice instead
            // of a crash.
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin="+uin+"&version=1"));
                // NEW_TASK lets the start succeed even when the view's context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            } catch (Exception e) {
                ToastUtils.showNotice("未安装手Q或安装的版本不支持!");
            }
        }else if("qqun".equals(bean.getType())){
            String code = bean.getData("code");
            if(TextUtils.isEmpty(code)){
                ToastUtils.showNotice("无效的联系方式!");
                return;
            }
            Intent intent = new Intent();
            // The code is appended, unencoded, to the end of an already-encoded query string.
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + code));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                v.getContext().startActivity(intent);
            } catch (Exception e) {
                ToastUtils.showNotice("未安装手Q或安装的版本不支持!");
            }
        }else if("wx".equals(bean.getType()) || "mpwx".equals(bean.getType())){
            String code = bean.getData("code");
            if(TextUtils.isEmpty(code)){
                ToastUtils.showNotice("无效的联系方式!");
                return;
            }
            // The code is copied before the launch, so it is on the clipboard even if the app is
            // missing.
            AppUtils.copyText(v.getContext(),code);
            String imageUrl = bean.getData("url");
            try {
                // The launcher activity is started by explicit component. Only
                // ActivityNotFoundException is caught in this branch.
                Intent intent= new Intent("android.intent.action.MAIN");
                ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cn);
                v.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showNotice("检查到您手机没有安装微信，请安装后使用该功能");
            }
            // Saving the QR image needs a FragmentActivity, so any other context gets only the
            // copy message.
            if(!TextUtils.isEmpty(imageUrl) && v.getContext() instanceof FragmentActivity){
                // The result arrives later through the callback, while the toast below is shown at
                // once, before the download finishes.
                ObjectStore.getByType(ClipboardShare.class).shareText((FragmentActivity)v.getContext(),imageUrl,false,new ClipboardCallback((success, path, file) ->{
                    if(success){
                        ToastUtils.showNotice("微信二维码已储存至相册!");
                    }else{
                        ToastUtils.showNotice("微信二维码下载失败,请粘贴微信号添加!");
                    }
                },true));
                showToast("微信号已复制到粘贴板，请打开微信搜索添加,或使用微信扫一扫，扫描下载的二维码!");
            }else{
                showToast("微信号已复制到粘贴板，请打开微信搜索添加!");
            }
        }else if("web".equals(bean.getType())){
            String web = bean.getData("url");
            if(TextUtils.isEmpty(web)){
                ToastUtils.showNotice("无效的联系方式!");
                return;
            }
            ActivityLauncher.openUrl(v.getContext(),web);
        }
    }

    public static class ViewHolder extends ItemCell.ViewHolder {
        TextView title;
        TextView desc;
        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            desc = itemView.findViewById(R.id.desc);
        }

        @Override
        public boolean isSpanFull() {
            return true;
        }

    }
    @Override
    public ItemCell.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = ContactItemCell.ViewHolder.inflate(parent,R.layout.cell_contact_view);
        // One listener, this cell, is shared by every row it creates.
        itemView.setOnClickListener(this);
        return new ContactItemCell.ViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(ContactItemCell.ViewHolder holder, ContactBean data, int position) {
        // The bean is tagged on each bind so a tap always acts on the data currently shown in the
        // recycled row.
        holder.itemView.setTag(R.id.data,data);
        holder.title.setText(data.getTitle());
        holder.desc.setText(data.getDesc());
    }
}
