package app.platform;

import android.os.Build;

import java.util.Locale;

/**
 * Stand-in (written for the build): tells the phone maker's ROM, which PushManager uses to pick a push platform.
 */
public class RomChecker {

    private final String maker;

    public RomChecker() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String brand = Build.BRAND == null ? "" : Build.BRAND;
        this.maker = (manufacturer + " " + brand).toLowerCase(Locale.ROOT);
    }

    public boolean isHuawei() {
        return maker.contains("huawei") || maker.contains("honor");
    }

    public boolean isOppo() {
        return maker.contains("oppo") || maker.contains("realme") || maker.contains("oneplus");
    }

    public boolean isVivo() {
        return maker.contains("vivo") || maker.contains("iqoo");
    }

    public boolean isXiaomi() {
        return maker.contains("xiaomi") || maker.contains("redmi");
    }
}
