/*
 * Reads and writes the trash rules through AppDatabaseHelper: cache rules, leftover rules in
 * residual, regular-expression rules, excluded prefixes and per-package request dates. Each public
 * method gets the connection from open and hands it back with release, which closes it unless
 * keepOpen was set; close also clears database so the next call reopens. Queries read every row
 * with the wanted clean suggestion and filter in memory against sets of encoded names. Each save
 * runs in one transaction and replaces conflicting rows.
 */
package master.app.libcleaner.trash.impl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import master.app.libcleaner.space.utils.Decode;

/**
 * The trash rules database. Packages and first-level folders are looked up in their encoded form
 * (Decode.encode). With keepOpen the connection stays open until close(); without it every call
 * opens and closes it.
 */
public class TrashDatabase {
    private final AppDatabaseHelper helper;
    private final boolean keepOpen;
    /**
     * Null whenever the connection is closed; open recreates it from helper.
     */
    private SQLiteDatabase database;

    public TrashDatabase(Context context, boolean keepOpen) {
        helper = new AppDatabaseHelper(context, TrashDb.NAME);
        this.keepOpen = keepOpen;
    }

    /**
     * Reuses the cached connection, so with keepOpen several calls share one open database.
     */
    private SQLiteDatabase open() {
        if (database == null) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    private void release() {
        // With keepOpen, release leaves the connection open and the owner must call close.
        if (!keepOpen) {
            close();
        }
    }

    public void close() {
        helper.close();
        database = null;
    }

    /**
     * The encoded first folder of a path relative to a storage root.
     */
    private static String firstDirKey(String path) {
        // Leading slash or not gives the same key: both /foo/bar/cache and foo/bar/cache encode
        // foo; a path with no slash is encoded whole.
        String p = path.startsWith("/") ? path.substring(1) : path;
        int slash = p.indexOf('/');
        return Decode.encode(slash < 0 ? p : p.substring(0, slash));
    }

    /**
     * Rules whose first folder is among dirs: groups are leftovers of packages none of which is
     * installed, items are caches of installed packages. The quick pass takes the rules whose
     * clean suggestion is 1, the deep pass those with 0.
     */
    public TrashDataSet queryTrashData(List<String> dirs, List<String> packages, boolean deep) {
        // Sets make each per-row membership test constant time however many names are passed.
        final Set<String> dirSet = new HashSet<String>(dirs);
        final Set<String> pkgSet = new HashSet<String>(packages);
        // One text argument used as the suggestion filter for both tables.
        String[] suggest = new String[]{deep ? "0" : "1"};
        TrashDataSet result = new TrashDataSet();
        // Only the suggestion is filtered in SQL; package and folder matching happens in the
        // reject filters, so every row with that suggestion is loaded and checked.
        Cursor cursor = open().rawQuery("SELECT b, c, c AS d, e, f, g, h FROM cache WHERE g = ?", suggest);
        try {
            result.items = CursorUtils.readFilteredList(cursor, ItemRecord.class, new RecordFilter<ItemRecord>() {
                @Override
                public boolean reject(ItemRecord record) {
                    // An item is kept only when record.name is one of packages and the first
                    // folder of record.pkg is among dirs.
                    return !pkgSet.contains(record.name) || !dirSet.contains(firstDirKey(record.pkg));
                }
            });
        } finally {
            cursor.close();
        }
        cursor = open().query("residual", null, "h = ?", suggest, null, null, null);
        try {
            result.groups = CursorUtils.readFilteredList(cursor, PackageRecord.class, new RecordFilter<PackageRecord>() {
                @Override
                public boolean reject(PackageRecord record) {
                    // A group is dropped as soon as any of its packages is in packages, so it
                    // stays only when none of them is.
                    for (String pkg : record.getPackageList()) {
                        if (pkgSet.contains(pkg)) {
                            return true;
                        }
                    }
                    // The group's paths value is keyed by its first folder the same way.
                    return !dirSet.contains(firstDirKey(record.paths));
                }
            });
        } finally {
            cursor.close();
        }
        release();
        return result;
    }

    /**
     * Regular-expression rules of the given (encoded) packages, by clean suggestion as above.
     */
    public List<CleanRecord> queryRegularRules(List<String> packages, boolean deep) {
        final Set<String> pkgSet = new HashSet<String>(packages);
        // A rule is kept only when record.path is one of the given packages.
        Cursor cursor = open().query("regular", null, "g = ?", new String[]{deep ? "0" : "1"}, null, null, null);
        try {
            return CursorUtils.readFilteredList(cursor, CleanRecord.class, new RecordFilter<CleanRecord>() {
                @Override
                public boolean reject(CleanRecord record) {
                    return !pkgSet.contains(record.path);
                }
            });
        } finally {
            cursor.close();
            // The finally block runs after the filtered list is built, so the cursor is fully read
            // before it is closed and the connection released.
            release();
        }
    }

    public String[] queryExcludedPrefixes() {
        Cursor cursor = open().query("excluded", new String[]{"prefix"}, null, null, null, null, null);
        try {
            // The array is sized from the row count and filled in cursor order; an empty table
            // gives an empty array.
            String[] prefixes = new String[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                prefixes[i] = cursor.getString(0);
            }
            return prefixes;
        } finally {
            cursor.close();
            release();
        }
    }

    /**
     * Leftover folders of one (encoded) package, whatever their clean suggestion.
     */
    public List<PackageRecord> queryByPackage(String encodedPackage) {
        // Exact match on column c with no suggestion filter, unlike queryTrashData.
        Cursor cursor = open().query("residual", null, "c = ?", new String[]{encodedPackage}, null, null, null);
        try {
            return CursorUtils.readList(cursor, PackageRecord.class);
        } finally {
            cursor.close();
            release();
        }
    }

    /**
     * A rule for a package and path already stored is replaced.
     */
    public void saveCacheRecords(List<ItemRecord> records) {
        // All records go in one transaction: if an insert throws, endTransaction runs without
        // setTransactionSuccessful and every insert of this call is rolled back.
        SQLiteDatabase db = open();
        db.beginTransaction();
        try {
            for (ItemRecord record : records) {
                // A fresh ContentValues per row, so no value from an earlier record carries over.
                ContentValues values = new ContentValues();
                values.put("b", record.packageName);
                values.put("c", record.path);
                values.put("e", record.installDesc);
                values.put("f", record.lid);
                values.put("g", record.recommand);
                values.put("h", record.usage);
                // CONFLICT_REPLACE deletes the conflicting row and inserts the new one, so a rule
                // sent again overwrites the stored one.
                db.insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            release();
        }
    }

    public void saveResidualRecords(List<PackageRecord> records) {
        // Same transaction and replace pattern as saveCacheRecords, for leftover rules.
        SQLiteDatabase db = open();
        db.beginTransaction();
        try {
            for (PackageRecord record : records) {
                ContentValues values = new ContentValues();
                values.put("c", record.packageName);
                values.put("d", record.pkgName);
                values.put("e", record.desc);
                values.put("f", record.label);
                values.put("g", record.lid);
                values.put("h", record.recommand);
                db.insertWithOnConflict("residual", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            release();
        }
    }

    /**
     * Remembers, per encoded package, the date of the newest rules received.
     */
    public void saveRequestDates(Map<String, Long> dates) {
        // One transaction for the whole map; an empty map commits nothing.
        SQLiteDatabase db = open();
        db.beginTransaction();
        try {
            for (Map.Entry<String, Long> entry : dates.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("pkg", entry.getKey());
                values.put("date", entry.getValue());
                db.insertWithOnConflict("request_date", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            release();
        }
    }

    /**
     * The stored dates of the given encoded packages; packages never answered are left out.
     */
    public Map<String, Long> getLastRequestDates(List<String> packages) {
        Set<String> pkgSet = new HashSet<String>(packages);
        Map<String, Long> dates = new HashMap<String, Long>();
        // Reads the whole table and keeps the rows whose pkg is in packages; an empty list gives
        // an empty map.
        Cursor cursor = open().query("request_date", new String[]{"pkg", "date"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // If pkg appears in more than one row, the last one read wins.
                if (pkgSet.contains(cursor.getString(0))) {
                    dates.put(cursor.getString(0), cursor.getLong(1));
                }
            }
        } finally {
            cursor.close();
            release();
        }
        return dates;
    }
}
