/*
 * Keeps a single SQLite database file, "core.dat", holding three key-value tables: cache for
 * serialized objects that can expire, param for strings, and url_cache for URLs. Each public
 * method finds a row by Md5Utils.md5String(key), never by the raw key, so callers pass plain keys.
 * Writes use replace, which overwrites any row already holding that key. Callers reach the
 * database through getInstance, and release closes it so that the next getInstance opens a new
 * helper.
 */
package cachedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Map;

import app.AppContext;

import app.util.Md5Utils;
import app.util.SerializationUtils;

public class CacheDatabase extends DatabaseHelperBase{

    /**
     * Volatile so that a thread taking the unsynchronized fast path in getInstance sees a fully
     * built helper.
     */
    public static volatile CacheDatabase instance;

    public CacheDatabase(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Closes the open database and clears the field, so the next getInstance builds a new helper
     * on "core.dat".
     */
    public static void release(){
        if(instance!=null){
            instance.close();
            instance = null;
        }
    }

    /**
     * Double-checked creation: the lock is taken only while instance is null, and the second check
     * stops two racing threads from each building a helper.
     */
    public static CacheDatabase getInstance(){
        if(instance==null){
            synchronized (CacheDatabase.class){
                if(instance==null){
                    instance=new CacheDatabase(AppContext.getContext(),"core.dat",
                            null,1);
                }
            }
        }
        return instance;
    }

    /**
     * Returns false without writing when either argument is null or empty.
     */
    public boolean putUrl(String key, String url){
        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(url)){
            return false;
        }
        ContentValues values=new ContentValues();
        values.put("k",Md5Utils.md5String(key));
        values.put("url",url);
        // replace returns -1 on failure, so any row id of zero or more counts as success.
        return getWritableDatabase().replace("url_cache",null,values)>=0;
    }

    /**
     * Returns true only when at least one row was deleted, and false when nothing matched or the
     * delete threw.
     */
    public boolean removeUrl(String key){
        try {
            int i=getWritableDatabase().delete("url_cache",String.format("k='%s'", Md5Utils.md5String(key)),null);
            return i>0;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns null when no row matches the key.
     */
    public String getUrl(String key){
        String query=String.format("select url from url_cache where k='%s' limit 1",Md5Utils.md5String(key));
        Cursor cursor=getReadableDatabase().rawQuery(query,null);
        if(cursor==null){
            return null;
        }
        cursor.moveToFirst();
        String url=null;
        if(!cursor.isAfterLast()){
            url=cursor.getString(cursor.getColumnIndex("url"));
        }
        cursor.close();
        return url;
    }

    /**
     * Expiry times are in seconds since the epoch, and valid_at of zero or less means the row
     * never expires.
     */
    public int clearCache(boolean all){
        try {
            // An empty where clause deletes every row. Otherwise only expired rows go: with now at
            // 1000 s, a row with valid_at 900 is deleted, while rows with 0 or 1500 stay. The
            // count of deleted rows is returned, or 0 if the delete throws.
            int i=getWritableDatabase().delete("cache",all ? "" : "valid_at>0 AND valid_at<"+(System.currentTimeMillis()/1000),null);
            return i;
        } catch (Exception e) {
        }
        return 0;
    }

    public boolean removeCache(String key){
        try {
            int i=getWritableDatabase().delete("cache",String.format("k='%s'", Md5Utils.md5String(key)),null);
            return i>0;
        } catch (Exception e) {
        }
        return false;
    }



    /**
     * Does not look at valid_at, so it reports true for an expired row that getCache would treat
     * as missing.
     */
    public boolean containsCache(String key){
        Cursor cursor=getReadableDatabase().query("cache",null,
                String.format("k='%s'", Md5Utils.md5String(key)),
                null, null, null, null);
        boolean exists=cursor != null && cursor.getCount() > 0;
        if(cursor!=null){
            cursor.close();
        }
        return exists;
    }

    /**
     * Returns null when the key is missing, when the row has expired, or when reading or
     * deserializing throws.
     */
    public Serializable getCache(String key){
        String query=String.format("select data,valid_at from cache where k='%s' limit 1",Md5Utils.md5String(key));
        Cursor cursor=getReadableDatabase().rawQuery(query,null);
        if(cursor==null){
            return null;
        }
        cursor.moveToFirst();
        Serializable data=null;
        if(!cursor.isAfterLast()){
            try {
                long valid=cursor.getLong(cursor.getColumnIndex("valid_at"));
                // Live means never expiring (valid_at <= 0) or not yet past: with now at 1000 s,
                // valid_at 1000 is still returned, but 999 is not.
                if(valid<=0 || valid>=System.currentTimeMillis()/1000){
                    data=SerializationUtils.deserialize(cursor.getBlob(cursor.getColumnIndex("data")));
                }else{
                    // An expired row is deleted as soon as it is read, so a later containsCache on
                    // the same key returns false.
                    removeCache(key);
                }
            } catch (Exception e) {
            }
        }
        cursor.close();
        return data;
    }

    /**
     * time is stored unchanged as valid_at, so callers pass an absolute epoch time in seconds, or
     * zero or less for no expiry.
     */
    public boolean putCache(String key,Serializable data,long time){
        if(TextUtils.isEmpty(key) || data==null){
            return false;
        }
        ContentValues values=new ContentValues();
        values.put("k",Md5Utils.md5String(key));
        values.put("data", SerializationUtils.serialize(data));
        // Returns false without writing when the key is empty or data is null.
        values.put("valid_at",time);
        return getWritableDatabase().replace("cache",null,values)>=0;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // k is the primary key of each table, which is what lets replace overwrite an earlier row
        // with the same key. The index on valid_at serves the expiry delete in clearCache.
        sqLiteDatabase.execSQL("create table if not exists cache(k varchar(32), data text, valid_at integer, primary key (k));");
        sqLiteDatabase.execSQL("create index if not exists valid_at on cache(valid_at);");
        sqLiteDatabase.execSQL("create table if not exists param(k varchar(32), data text, primary key (k));");
        sqLiteDatabase.execSQL("create table if not exists url_cache(k varchar(32), url varchar(255), primary key (k));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Falls back to def when no row matches or the read throws.
     */
    public String getParam(String key,String def){
        String query=String.format("select data from param where k='%s' limit 1",Md5Utils.md5String(key));
        Cursor cursor=getReadableDatabase().rawQuery(query,null);
        if(cursor==null){
            return def;
        }
        cursor.moveToFirst();
        // If a row exists but its data is SQL NULL, getString yields null, and that null is
        // returned instead of def.
        String data=def;
        if(!cursor.isAfterLast()){
            try {
                data=cursor.getString(cursor.getColumnIndex("data"));
            } catch (Exception e) {
            }
        }
        cursor.close();
        return data;
    }

    /**
     * Returns -1 for a null map. Otherwise it returns how many entries were written, skipping
     * entries with an empty key, so an empty map gives 0.
     */
    public int putParams(Map<String,String> data){
        if(data==null){
            return -1;
        }
        int success=0;
        for(Map.Entry<String, String> row : data.entrySet()) {
            if(TextUtils.isEmpty(row.getKey())){
                continue;
            }
            ContentValues values=new ContentValues();
            values.put("k",Md5Utils.md5String(row.getKey()));
            values.put("data",row.getValue());
            // Each entry is written on its own, without a transaction, so a failure partway leaves
            // the earlier entries stored.
            if(getWritableDatabase().replace("param",null,values)>=0){
                success++;
            }
        }
        return  success;
    }

}
