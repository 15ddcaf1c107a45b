/*
 * Reads the app's night-mode setting on an io thread and applies it on the main thread as the
 * AppCompat default. It forces night or day rather than following the system.
 */
package app.startup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.mh.shortx.App;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import app.rx.BaseObserver;
import io.reactivex.schedulers.Schedulers;

public class NightModeTask {

    public void applyNightMode() {
        Observable.just("check")
                .subscribeOn(Schedulers.io())
                .map(new DarkModePredicate())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NightModeObserver());
    }

    public static class DarkModePredicate implements Function<String, Boolean> {
        @Override
        public Boolean apply(@NonNull String s) throws Exception {
            return App.getInstance().isNightMode();
        }
    }

    public static class NightModeObserver extends BaseObserver<Boolean> {

        @Override
        public void onNext(@NonNull Boolean enabled) {
            // setDefaultNightMode applies to all AppCompat activities and recreates those already
            // started when the mode changes.
            AppCompatDelegate.setDefaultNightMode(enabled ? AppCompatDelegate.MODE_NIGHT_YES
                    : AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
