/*
 * Gives typed access to the "common" configuration section, one getter per bean class. Each getter
 * asks ConfigManager to load that section as the given class. If that throws or returns null, it
 * hands back a new default instance, so callers never receive null and never see the exception.
 */
package config;

import cn.quavatro.core.bean.core.MediaConfig;
import cn.quavatro.core.bean.core.ParamsConfig;
import cn.quavatro.core.bean.tab.ViewsConfig;
import cn.quavatro.core.bean.web.WebConfig;

import app.core.ConfigManager;

public class ConfigLoader {

    /**
     * Any load failure is swallowed, so a broken config cannot be told apart from a missing one;
     * both yield new MediaConfig().
     */
    public static MediaConfig getMediaConfig(){
        MediaConfig config=null;
        try {
            config= ConfigManager.getInstance().load("common",MediaConfig.class);
        } catch (Exception e) {
        }
        if(config==null){
            config=new MediaConfig();
        }
      return config;
    }

    /**
     * Same fallback as getMediaConfig, with new ParamsConfig() as the default.
     */
    public static ParamsConfig getParamsConfig(){
        ParamsConfig config=null;
        try {
            config= ConfigManager.getInstance().load("common",ParamsConfig.class);
        } catch (Exception e) {
        }
        if(config==null){
            config=new ParamsConfig();
        }
        return config;
    }

    /**
     * Same fallback as getMediaConfig, with new ViewsConfig() as the default.
     */
    public static ViewsConfig getViewsConfig(){
        ViewsConfig config=null;
        try {
            config= ConfigManager.getInstance().load("common",ViewsConfig.class);
        } catch (Exception e) {
        }
        if(config==null){
            config=new ViewsConfig();
        }
        return config;
    }

    /**
     * Same fallback as getMediaConfig, with new WebConfig() as the default.
     */
    public static WebConfig getWebConfig(){
        WebConfig config=null;
        try {
            config= ConfigManager.getInstance().load("common",WebConfig.class);
        } catch (Exception e) {
        }
        if(config==null){
            config=new WebConfig();
        }
        return config;
    }

}
