/*
 * Gathers counted performance records in memory, then persists and uploads them through files.
 * record and flush use a two-level map only after setCache supplies one. Its outer key is type#key
 * from buildKey, its inner key comes from PerfFileHelper.buildItemKey, and repeated records sum
 * into one item. flush writes each outer group to a file under the app's perf directory and then
 * empties the map. uploadPendingFiles later moves that directory to perfUploading, reads each
 * file's lines, deletes the file and passes the lines to FileUtils.uploadLines.
 */
package app.perf;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import app.db.FileUtils;
import app.perf.data.PerfCountItem;
import app.perf.data.PerfItem;

public class PerfReporter implements PerfCollector {

    /**
     * Shared with whoever called setCache, so flush empties the caller's map too. While it is
     * null, record and flush return at once.
     */
    public HashMap<String, HashMap<String, PerfItem>> cache = null;
    public Context context = null;

    public PerfReporter(Context context) {
        this.context = context;
    }

    /**
     * Type 2 with key "net" gives "2#net"; getItemPath builds the same text for file names.
     */
    public static String buildKey(PerfItem item){
        return item.type+"#"+item.key;
    }

    private String getItemPath(PerfItem item){
        int type = item.type;
        String key = item.key;
        String name = "";
        // Only a positive type with a non-empty key adds the type#key name; otherwise the name
        // stays empty.
        if (type > 0 && !TextUtils.isEmpty(key)){
            name = type+"#"+key;
        }
        File temp = new File(context.getFilesDir(),"perf");
        if (!temp.exists()){
            temp.mkdirs();
        }
        File path = new File(temp,name);
        return path.getAbsolutePath();
    }

    @Override
    public void uploadPendingFiles() {
        //所有待上传文件
        FileUtils.moveDirectory(context,"perf","perfUploading");
        File[] files = FileUtils.listFiles(context,"perfUploading");
        if (files != null && files.length > 0){
            for (File file:files){
                if (file == null){
                    continue;
                }
                // The lines are read into memory before the file is deleted, so the upload works
                // from the list, not from the file.
                List<String> result = PerfFileHelper.readLines(context, file.getAbsolutePath());
                // 删除文件
                file.delete();
                submitLines(result);
            }
        }
    }

    @Override
    public void setCache(HashMap<String, HashMap<String, PerfItem>> cache) {
        this.cache = cache;
    }

    @Override
    public void flush() {
        if (cache == null){
            return;
        }
        //两级
        if (cache.size() > 0){
            // Each outer entry goes to its own file, so items from different type#key groups never
            // share a file.
            for (String key: cache.keySet()){
                HashMap<String, PerfItem> item = cache.get(key);
                //写入文件
                if (item!=null && item.size() > 0){
                    PerfItem[] array = new PerfItem[item.size()];
                    item.values().toArray(array);
                    writeItems(array);
                }
            }
        }

        // Cleared once every group has been written, so the same items are not written again on
        // the next flush. Items whose write was skipped are dropped as well.
        cache.clear();
    }

    @Override
    public void record(PerfItem item) {
        // Only PerfCountItem records are kept, and any other PerfItem is ignored.
        if (!(item instanceof PerfCountItem)){
            return;
        }

        if (cache == null){
            return;
        }

        PerfCountItem value = (PerfCountItem) item;
        String key = buildKey(value);
        String second = PerfFileHelper.buildItemKey(value);

        HashMap<String, PerfItem> temp = cache.get(key);
        if (temp == null){
            temp = new HashMap<>();
        }
        //查询原始值
        PerfCountItem item2 = (PerfCountItem) temp.get(second);
        // The incoming item absorbs the stored totals and then replaces the stored entry: a stored
        // count of 2 and total of 30, plus an incoming count of 1 and total of 10, leaves count 3
        // and total 40. The incoming object itself is changed.
        if (item2 != null){
            value.count+=item2.count;
            value.total+=item2.total;
        }

        temp.put(second,value);
        // Putting the map back is what registers a newly created inner map; for an existing one it
        // simply replaces the entry with itself.
        cache.put(key,temp);
    }

    public void submitLines(List<String> result){
        //提交数据
        FileUtils.uploadLines(context, result);
    }

    //直接保存数据
    public void writeItems(PerfItem[] items){
        // The first item chooses the file name, so items must be non-empty and share one type#key.
        // flush ensures both by writing one non-empty inner map at a time.
        String path = findFreeFilePath(items[0]);
        if (TextUtils.isEmpty(path)){
            return;
        }
        PerfFileHelper.writeItems(path, items);
    }

    //查找一个有效的文件
    public final String findFreeFilePath(PerfItem item){
        String path = this.getItemPath(item);
        if (TextUtils.isEmpty(path)){
            return null;
        }
        String save = null;
        // Tries suffixes 0 to 19 (.../perf/2#net0, then .../perf/2#net1, and so on) and takes the
        // first that FileUtils reports available. If none is available, null comes back and
        // writeItems skips writing.
        for (int i=0;i<20;i++){
            String temp = path+i;
            if (FileUtils.isFileAvailable(context, temp)){
                save = temp;
                break;
            }
        }
        return save;
    }

}
