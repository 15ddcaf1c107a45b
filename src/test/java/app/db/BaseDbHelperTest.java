/*
 * Checks that an anonymous BaseDbHelper subclass needs only a database name and the two callbacks.
 * The first getWritableDatabase call then creates the database and runs onCreate.
 */
package app.db;

import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseDbHelperTest {

    @Test
    public void aSubclassIsBuiltAndOpensItsDatabase() {
        // A one-element array, so the anonymous class can set the flag from inside onCreate.
        boolean[] created = {false};
        BaseDbHelper helper = new BaseDbHelper() {
            @Override
            public String getDbName() {
                return "test";
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                created[0] = true;
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        helper.getWritableDatabase();
        assertTrue(created[0]);
    }
}
