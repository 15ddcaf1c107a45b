/*
 * Handles the general-purpose commands: clipboard copy, activity and web launching, update checks,
 * cache clearing, intents, downloads and toasts. The dispatcher adds it first, so it is tried
 * after every other handler. handle lowercases the name and walks a chain of name checks. It
 * returns true only when a branch consumed the command; false lets the dispatcher keep looking.
 * handleLocal claims a plain link string only when the link helper recognises it.
 */
package app.command;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;
import cn.quavatro.core.module.download.DownloadService;

import download.DownloadRequest;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.functions.Function;

import java.net.URISyntaxException;

import app.AppContext;

import app.rx.BaseObserver;
import app.update.UpdateChecker;
import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.TaobaoLinks;

import app.update.UpdateInfo;

import io.reactivex.Observable;

public class CommonCommandHandler extends UrlCommandDispatcher.UrlCommand {

    @Override
    public boolean handle(Context context, Object source, String command, String path, String data) {
        // Lowercasing makes names case-insensitive here. command must be non-null, which holds
        // under dispatch, because missing fields arrive there as empty strings.
        command = command.toLowerCase();
        if("copy".equals(command)){
            AppUtils.copyText(context,data == null ? "" : data);
            return true;
        }
        else if("launcher".equals(command)){
            return ActivityLauncher.launch(context,path,data);
        }
        else if("check_update".equals(command)){
            // The activity comes from source, then context, then the top activity tracked by the
            // application. If none is found, the command still counts as handled and no check
            // runs.
            Activity activity = null;
            if(source != null && source instanceof Activity){
                activity = (Activity) source;
            }
            else if(context instanceof Activity){
                activity = (Activity) context;
            }
            else{
                activity = BaseApplication.getInstance().getCoreInitializer().getLifecycleTracker().getTopActivity();
            }
            if(activity == null) return true;
            UpdateChecker.requestUpdate(activity,true,0,this::showUpdateResult);
            return true;
        }
        //在子线程清除缓存。
        else if("clear_cache".equals(command)){
            // The start toast shows on the calling thread and refreshList runs on an io thread.
            // The end toast is posted on the main thread only after the stream completes.
            showToast(R.string.cache_clear_start);
            Observable.just(command).subscribeOn(Schedulers.io())
                    .map(new Function<String, Boolean>() {
                        @Override
                        public Boolean apply(String s) throws Exception {
                            BaseApplication.getInstance().refreshList();
                            return true;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Boolean>() {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            CommonCommandHandler.this.showToast(R.string.cache_clear_end);
                        }
                    });
            return true;
        }
        else if("add_wx".equals(command)){
            return true;
        }
        else if("intent".equals(command)){
            try {
                // data is parsed as an intent URI, and component and selector are cleared so
                // resolution depends on action and data. BROWSABLE is added, and the URI grant
                // flags are masked off so the parsed string cannot pass on read, write,
                // persistable or prefix URI permissions.
                Intent intent = Intent.parseUri(data, 0);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                context.startActivity(intent);
                return true;
            } catch (URISyntaxException | ActivityNotFoundException | AndroidRuntimeException e) {
                e.printStackTrace();
                return false;
            }
        }
        else if("download".equals(command)){
            // Only data starting with "http", which includes https, is queued. path picks the
            // request type code: "image" gives 2, and any unrecognised path, including an empty
            // one, gives 3.
            if(data == null || !data.startsWith("http")) return false;
            DownloadService.enqueue(context,new DownloadRequest("apk".equals(path) ? 1 :
                            ("image".equals(path) ? 2 : ("video".equals(path) ? 5 : 3)), data)
                    ,null);
            return true;
        }
        else if("toast".equals(command)){
            if(data == null) return false;
            Toast.makeText(AppContext.getContext(),data,Toast.LENGTH_SHORT).show();
            return true;
        }
        else if("tb".equals(command)){
            if(TextUtils.isEmpty(data)) return false;
            TaobaoLinks.openTaobao(context, true, data);
            return true;
        }
        else if("web".equals(command)){
            if(TextUtils.isEmpty(data)) return false;
            return ActivityLauncher.openWeb(context,data);
        }
        else if("market".equals(command)){
            return ActivityLauncher.openMarket(context,data);
        }
        else if("joinqqgroup".equals(command)){
            return ActivityLauncher.joinQqGroup(context,data);
        }
        return false;
    }

    /**
     * Shows the current-version toast only when the check succeeded and found nothing newer. A
     * failure shows msg, and a success with a newer version shows nothing here.
     */
    public final void showUpdateResult(boolean result,String msg, boolean hasNewVersion, UpdateInfo updateInfo){
        if(result){
            if(!hasNewVersion){
                this.showToast(R.string.current_ver);
            }
        }
        else{
            Toast.makeText(AppContext.getContext(),msg,Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int msg){
        Toast.makeText(AppContext.getContext(),msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean handleLocal(Context context, Object source, String command, boolean parent) {
        // The return value is whatever opening the link reports, so a recognised link that fails
        // to open still lets later handlers and the web fallback try.
        if(TaobaoLinks.isTaobao(command)){
            return TaobaoLinks.openTaobao(context,true,command);
        }
        return false;
    }
}
