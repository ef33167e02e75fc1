/*
 * Opens the named SQLite database at schema version 2 and runs TrashDb initialization on
 * construction. The helper creates no tables itself, and its upgrade step only logs the version
 * change in debug builds.
 */
package master.app.libcleaner.trash.impl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import master.app.libcleaner.config.AppConfig;

public class AppDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade the next time a file made at a lower
     * version is opened.
     */
    private static final int DATABASE_VERSION = 2;

    public AppDatabaseHelper(Context context, String db) {
        super(context, db, null, DATABASE_VERSION);
        new TrashDb().initialize();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (AppConfig.DEBUG) {
            Log.i("DBHELPER", "AppDatabase onUpgrade from " + oldVersion + " to " + newVersion + ".");
        }
    }
}
