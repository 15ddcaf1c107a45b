/*
 * Base SQLiteOpenHelper whose three constructors each pass their arguments straight to the
 * platform helper and then call init with the context, name and version. Subclasses override init
 * to run setup at construction time.
 */
package cachedb;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * init runs inside the base constructor, so an override runs before the subclass's own field
 * initializers and constructor body.
 */
public abstract class DatabaseHelperBase extends SQLiteOpenHelper {

    // Hook called from every constructor; does nothing by default.
    public void init(@Nullable Context context, @Nullable String name, int version) {


    }

    /**
     * Uses the OpenParams form of the platform helper, which exists only on API 28 and later.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    public DatabaseHelperBase(@Nullable Context context, @Nullable String name, int version, @NonNull SQLiteDatabase.OpenParams params) {
        super(context, name, version, params);
        this.init(context,name,version);
    }

    public DatabaseHelperBase(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.init(context,name,version);
    }

    public DatabaseHelperBase(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version, @Nullable DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        this.init(context,name,version);
    }
}
