/*
 * Loads a list of splash entries from the API on an IO thread and caches it in ConfigManager under
 * the key "splashs". pickRandomSplash reads that cache and returns one entry at random; when the
 * cache is empty it starts a new fetch and returns null.
 */
package app.splash;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.core.SplashBean;

import androidx.annotation.NonNull;

import app.rx.BaseObserver;

import io.reactivex.schedulers.Schedulers;

import network.ApiClient;

import app.core.ConfigManager;

import app.api.ApiService;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SplashManager {

    public static void fetchSplashs(){
        ApiClient.createService(ApiService.class)
                .getSplashes()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new BaseObserver<ResultModel<ArrayList<SplashBean>>>() {

                    @Override
                    public void onNext(@NonNull ResultModel<ArrayList<SplashBean>> data) {
                        // Only a zero code with data is cached. Any other reply stores null, so
                        // the next pickRandomSplash finds nothing and fetches again.
                        if(data.getCode() == 0 && data.getData() != null){
                            ConfigManager.getInstance().saveWithExpiry("splashs", data.getData(), 24 * 60 * 60L);
                        }else{
                            ConfigManager.getInstance().save("splashs", null);
                        }
                    }
                });
    }

    public SplashBean pickRandomSplash() {
        try {
            List<SplashBean> list = ConfigManager.getInstance().getCachedOr("splashs", null);
            if(list != null && list.size() > 0){
                // nextInt(size) gives 0 to size-1, e.g. 3 cached entries give index 0, 1 or 2.
                return list.get(new Random().nextInt(list.size()));
            }
            // Nothing cached (first start, or the list is older than a day): fetched now, so the
            // next start can show one.
            fetchSplashs();
        } catch (Exception ignored) { }
        return null;
    }

}
