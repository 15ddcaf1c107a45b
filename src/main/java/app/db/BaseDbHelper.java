package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类基类
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {

    /**
     * 数据库名称
     */
    public abstract String getDbName();

    /**
     * Every subclass is built without a context. Context and name reach the superclass as null,
     * with version 1 and default open params.
     */
    protected BaseDbHelper() {
        super((Context) null, (String) null, 1, new SQLiteDatabase.OpenParams.Builder().build());
    }

}
