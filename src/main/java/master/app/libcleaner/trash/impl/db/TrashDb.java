/*
 * Creates the local SQLite file for the trash rules and its five tables: rules for caches of
 * installed packages, rules for leftovers of uninstalled ones, folders matched by pattern, path
 * prefixes to skip, and the date of the last rules fetched per package. initialize() can run on
 * every start, because each statement only creates a table that is missing and leaves existing
 * tables and rows as they are.
 */
package master.app.libcleaner.trash.impl.db;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import master.app.libcleaner.AppApplication;

/**
 * The schema of the trash rules database, which ships with the code; the rules arrive from the
 * cloud. Column letters are the ones the record classes read.
 */
public class TrashDb {
    public static final String NAME = "trash_rules.db";

    /**
     * Run in this order by initialize(). The UNIQUE pairs make a second rule for the same package
     * and path fail instead of adding a row, and the primary key keeps one date per package.
     */
    private static final String[] SCHEMA = {
            // caches of installed packages (ItemRecord): b encoded package, c path, e install
            // description, f lid, g clean suggestion, h path description
            "CREATE TABLE IF NOT EXISTS cache (b TEXT, c TEXT, e TEXT, f INTEGER, g INTEGER, h TEXT,"
                    + " UNIQUE (b, c))",
            // leftovers of uninstalled packages (PackageRecord): c encoded package(s) joined by
            // "+", d app name, e path, f uninstall description, g lid, h clean suggestion
            "CREATE TABLE IF NOT EXISTS residual (c TEXT, d TEXT, e TEXT, f TEXT, g INTEGER,"
                    + " h INTEGER, UNIQUE (c, e))",
            // folders matched by regular expression (CleanRecord)
            "CREATE TABLE IF NOT EXISTS regular (b TEXT, c TEXT, d TEXT, e TEXT, f TEXT, g INTEGER,"
                    + " h INTEGER, i TEXT)",
            // path prefixes, relative to a storage root, that are never trash
            "CREATE TABLE IF NOT EXISTS excluded (prefix TEXT)",
            // date of the newest rules received, per encoded package
            "CREATE TABLE IF NOT EXISTS request_date (pkg TEXT PRIMARY KEY, date INTEGER)",
    };

    /**
     * Creates the tables that are missing.
     */
    public void initialize() {
        File file = AppApplication.getInstance().getDatabasePath(NAME);
        // The databases folder may not exist yet on a fresh install, and the file cannot be
        // created inside a missing folder.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            for (String sql : SCHEMA) {
                db.execSQL(sql);
            }
        } finally {
            db.close();
        }
    }
}
