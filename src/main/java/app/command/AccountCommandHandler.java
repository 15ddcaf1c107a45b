/*
 * Handles commands from the server for the user and configuration systems: logout, rule loading
 * and config refresh. handleLocal always returns false, so the dispatcher reaches this class only
 * through encoded command lists.
 */
package app.command;

import android.content.Context;
import android.text.TextUtils;

import app.core.ConfigManager;
import app.user.UserManager;

/**
 * 主要是配置和用户系统的命令支持.
 */
public class AccountCommandHandler extends UrlCommandDispatcher.UrlCommand {

    @Override
    public boolean handleLocal(Context context, Object source, String command, boolean parent) {
        return false;
    }

    @Override
    public boolean handle(Context context, Object source, String command, String path, String data) {
        // Names are compared exactly as given, so unlike CommonCommandHandler a name such as
        // "Logout" is not matched here.
        if("logout".equals(command)){
            UserManager.getInstance().logout();
            return true;
        }
        else if("load_rule".equals(command)){
            UserManager.getInstance().loadRule(null);
            return true;
        }
        else if("load_config".equals(command) && !TextUtils.isEmpty(path) && !TextUtils.isEmpty(data)){
            try {
                // data must be a fully qualified class name. An unknown name throws, and returning
                // false lets the dispatcher offer the item to older handlers.
                Class<?>[] classes = new Class<?>[]{Class.forName(data)};
                ConfigManager.getInstance().refreshConfigs(path,classes);
            }
            catch (Exception e){
                return false;
            }
            return true;
        }
        return false;
    }

}
