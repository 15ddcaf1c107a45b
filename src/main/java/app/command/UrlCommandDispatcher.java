/*
 * Routes URL-like strings to a list of UrlCommand handlers, and as a click listener dispatches a
 * view's url tag. A string containing /url/cmd is an encoded command list. Its e parameter is
 * Base64-decoded into a JSON array, and each object with a c field goes to handle. Any other
 * string goes to handleLocal. An http link that no handler claims goes to the application's web
 * opener. Handlers are scanned from the most recently added backwards, so later registrations take
 * precedence.
 */
package app.command;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ObjectStore;
import app.platform.ClickGuard;
import app.util.ParamParser;

public class UrlCommandDispatcher implements View.OnClickListener {

    public static final String COMMAND_PATH = "/url/cmd";

    /**
     * getInstance creates this on first use. reset clears its handlers and drops it, so the next
     * getInstance rebuilds the list and runs application registration again.
     */
    public static UrlCommandDispatcher instance = null;
    public static void reset(){
        if(instance != null){
            instance.handlers.clear();
            instance = null;
        }
    }

    public static UrlCommandDispatcher getInstance(){
        if(instance == null){
            instance = new UrlCommandDispatcher();
        }
        return instance;
    }

    public final List<UrlCommand> handlers = new ArrayList<>();

    /**
     * CommonCommandHandler sits at index 0 and so is tried last. The application appends its
     * handlers to the list directly, without addCommand's duplicate check.
     */
    public UrlCommandDispatcher(){
        this.addCommand(new CommonCommandHandler());
        //由 BaseApplication 注册其他命令处理.
        BaseApplication.getInstance().registerActions(this.handlers);
    }

    public void addCommand(UrlCommand command){
        // contains uses UrlCommand.equals, which compares class names, so a second instance of a
        // registered handler class is ignored.
        if(command == null || this.handlers.contains(command)) return;
        this.handlers.add(command);
    }

    public void removeCommand(UrlCommand command){
        if(command == null) return;
        this.handlers.remove(command);
    }

    public boolean dispatch(Context context, Object source, String command){
        return this.dispatch(context,source,command,true);
    }

    /**
     * @param context 上下文.
     * @param source 触发的对象。有可能是他自己。
     * @param command 要执行的指令字符串.
     * @param shouldLoading 是否允许出现正在加载.
     * @return true 执行成功。 false 执行失败.
     */
    public boolean dispatch(Context context, Object source, String command, boolean shouldLoading){
        if(TextUtils.isEmpty(command)) return false;
        // matches uses find and ignores case, so the path may sit anywhere in the string, for
        // example "/URL/CMD?e=..." or a full link with any host.
        if(UrlCommand.matches(COMMAND_PATH,command)){
            try {
                Uri uri;
                //以 / 开头的路径补全为完整链接后再解析
                if(command.startsWith("/")){
                    // A bare path such as "/url/cmd?e=..." gets a scheme and host prefixed so Uri
                    // can read its query; the host is never checked.
                    uri = Uri.parse("quavatro://frame" + command);
                }
                //完整的链接直接解析，使用 Uri 语法获取 e 参数。
                else{
                    uri = Uri.parse(command);
                }
                //获取参数
                String commands = ParamParser.getUriString(uri,"e","");
                //去前后空格
                commands = commands.trim();
                //空格替换为base64中的+
                commands = commands.replace(" ","+");
                // Spaces are turned back into '+' so that Base64 whose plus signs became spaces
                // still decodes. A missing or empty e decodes to an empty string, which JSONArray
                // rejects, so the result is false.
                String base64Json = new String(Base64.decode(commands, Base64.DEFAULT));
                JSONArray jsonArray = new JSONArray(base64Json);
                JSONObject item;
                // True if any single item is handled. Example: [{"c":"copy","d":"hi"},{"c":"zzz"}]
                // returns true because copy succeeds, even if nothing handles the second item.
                boolean result = false;
                //只处理带有 c 字段的指令.
                for(int i = 0 ; i < jsonArray.length() ; i++){
                    item = jsonArray.optJSONObject(i);
                    if(item == null || !item.has("c")) continue;
                    //从命令集合中找到一个相应的处理类用来处理.
                    //从后向前执行处理.
                    for(int k = handlers.size() - 1; k >= 0 ; k--){
                        // Missing p or d fields arrive as empty strings, never null. The first
                        // handler returning true ends the search for this item only.
                        if(handlers.get(k).handle(context,source,item.optString("c",""),item.optString("p",""),item.optString("d",""))){
                            result = true;
                            break;
                        }
                    }
                }
                return result;

            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }

        //从后向前执行处理.
        for(int i = handlers.size() - 1; i >= 0 ; i--){
            if(handlers.get(i).handleLocal(context,source,command, shouldLoading)) return true;
        }
        //尝试使用网页打开.
        if(command.startsWith("http")){
            return BaseApplication.getInstance().openWebIfNeeded(context, command, shouldLoading);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        try {

            String url = (String) v.getTag(R.id.url);
            // A view without a url tag, or a click refused by the fast-click guard under the
            // "router" key, does nothing. Any exception, including a tag that is not a String, is
            // printed and swallowed.
            if(TextUtils.isEmpty(url) || ObjectStore.getByType(ClickGuard.class).checkFastClickWithTip("router"))
                return;
            dispatch(v.getContext() ,v ,url, true);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public abstract static class UrlCommand{

        /**
         * Equality by class name makes every instance of one handler class interchangeable for
         * addCommand and removeCommand.
         */
        @Override
        public boolean equals(@Nullable Object obj) {
            if(obj == null) return false;
            return getClass().getName().equals(obj.getClass().getName());
        }

        @NonNull
        @Override
        public String toString() {
            return getClass().getName();
        }


        /**
         * 用于处理服务器下发的命令.
         * @param context 环境变量.
         * @param source 发起事件的对象.
         * @param command 命令名.
         * @param path 命令参数。
         * @param data 命令值参数
         * @return true 执行完成 false 执行中断（未能执行，或是参数错误）
         */
        public abstract boolean handle(Context context, Object source, String command, String path, String data);

        /**
         * 处理非命令链接.
         * @param context 上下文环境.
         * @param source 触发事件的对象
         * @param command 完整链接字符串
         * @param shouldLoading 允许显示正在加载
         * @return true 执行完成 false 执行中断
         */
        public abstract boolean handleLocal(Context context, Object source, String command, boolean shouldLoading);

        /**
         * 当正则表达式匹配字符串时返回true，当 s 为 null 时，返回false.
         * @param regex 正则表达式
         * @param s 要匹配的字符串
         * @return true 表示匹配成功
         */
        public static boolean matches(String regex, String s) {
            if(s == null) return false;
            Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            return pattern.matcher(s).find();
        }

        /**
         * 捕获正则表达式等式。
         * @param s 要捕获的字符串
         * @param regex 正则表达式
         * @return 捕获值第一个分组，为空时返回 nullReturn。
         */
        public static String extractGroup(String s, String regex, String nullReturn) {
            // 字符串或规则为空时直接返回 nullReturn
            if(s != null && regex != null){
                Pattern p=Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                Matcher m=p.matcher(s);
                // Only a non-empty first group replaces nullReturn. For example, regex "id=(\d+)"
                // on "a?id=7" gives "7", while a pattern without groups or an empty capture gives
                // nullReturn.
                if(m.find() && m.groupCount() > 0){
                    String group = m.group(1);
                    if(!TextUtils.isEmpty(group)){
                        nullReturn = group;
                    }
                }
            }
            return nullReturn;
        }
    }
}
