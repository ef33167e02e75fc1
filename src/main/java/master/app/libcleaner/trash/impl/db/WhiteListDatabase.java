/*
 * Keeps rows of trash item data (type, name, path, package, size) in the table white of its own
 * SQLite file, with insert, size update, full read and delete. One lazily made, process-wide
 * instance opens the writable database once, and every method shares that handle. Batch writes run
 * in a transaction, so a thrown error part way undoes the batch. Errors are printed only in debug
 * builds and otherwise dropped.
 */
package master.app.libcleaner.trash.impl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.space.TrashCleanItemInfo;
import master.app.libcleaner.space.TrashCleanWhiteRamItem;
import master.app.libcleaner.thread.ThreadPool;
import master.app.libcleaner.utils.Logger;

public class WhiteListDatabase {

    private WhiteListOpenHelper helper;
    private Context context;
    private SQLiteDatabase database;
    /**
     * Index 0 matches every row of a package and type. Index 1 also needs the path, which picks
     * out one entry.
     */
    private static final String[] whereClauses = {"pkg =? and type =?", "pkg =? and type =? and path =?"};

    private static volatile WhiteListDatabase instance;

    private WhiteListDatabase() {
        context = AppApplication.getInstance();
        helper = new WhiteListOpenHelper(context);
        database = helper.getWritableDatabase();
    }

    public static WhiteListDatabase getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance. The second check inside the lock stops two threads that both saw null
        // from each opening the database.
        if (instance == null) {
            synchronized (WhiteListDatabase.class) {
                if (instance == null) {
                    instance = new WhiteListDatabase();
                }
            }
        }
        return instance;
    }

    private class WhiteListOpenHelper extends SQLiteOpenHelper {


        public WhiteListOpenHelper(Context context) {
            // Version 4: opening a file created at a lower version runs onUpgrade.
            super(context, "trash_white" + ".db", null, 4);
        }

        private void createTable(SQLiteDatabase db) {
            String sql = "create table if not exists white" + " ( _id " + "INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT " + ", path TEXT" + ", pkg TEXT" + ", type INTEGER" + ", size INTEGER" + " )";
            db.execSQL(sql);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops and recreates the table, so every stored row is lost on any version change.
            String sql = "drop table " + "white";
            db.execSQL(sql);
            onCreate(db);
        }
    }

    public void updateSizes(List<TrashCleanItemInfo> infos) {
        // setTransactionSuccessful is reached only when every update succeeded; otherwise
        // endTransaction rolls back all size changes in this batch. Items with no matching row
        // update nothing.
        database.beginTransaction();
        try {
            for (TrashCleanItemInfo item : infos) {
                ContentValues values = new ContentValues();
                values.put("size", item.size);
                // The type is bound as text because selection arguments are strings; for example,
                // type 3 becomes "3".
                database.update("white", values, whereClauses[1], new String[]{item.pkg,"" + item.type, item.path});
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            if (AppConfig.DEBUG) {
                ex.printStackTrace();
            }
        } finally {
            database.endTransaction();
        }

    }

    /**
     * The runnable inserts each item, in one transaction on the worker, only when mode is 1; any
     * other mode writes nothing.
     */
    public void insertItemsAsync(final List<TrashCleanItemInfo> items, final int mode) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                database.beginTransaction();
                try {
                    if (mode == 1) {
                        for (TrashCleanItemInfo item : items) {
                            insert(item);
                        }
                    }
                    database.setTransactionSuccessful();
                } catch (Exception ex) {
                    if (AppConfig.DEBUG) {
                        ex.printStackTrace();
                    }
                } finally {
                    database.endTransaction();
                }
            }
        };
        // Returns at once. The rows appear only after the worker runs, so a queryAll right after
        // this call may not see them.
        ThreadPool.runOnWorker(runnable);
    }

    public void insert(TrashCleanItemInfo info) {
        if (info == null) {
            return;
        }
        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put("type", info.type);
            contentValues.put("name", info.name);
            contentValues.put("path", info.path);
            contentValues.put("pkg", info.pkg);
            contentValues.put("size", info.size);
            // insert catches its own exceptions, so inside insertItemsAsync a failed row never
            // reaches the batch's catch, and the other rows still commit.
            database.insert("white", null, contentValues);
            if (AppConfig.DEBUG) {
                Logger.i("TrashCleanWhiteListDB", info.toString());
            }
        } catch (Exception ex) {
            if (AppConfig.DEBUG) {
                ex.printStackTrace();
            }
        }
    }

    public List<TrashCleanItemInfo> queryAll() {
        List<TrashCleanItemInfo> infos = new ArrayList<TrashCleanItemInfo>();
        Cursor cursor = null;
        try {
            // The read runs inside a transaction. Any failure ends it without marking success, and
            // the rows gathered so far are still returned.
            database.beginTransaction();
            cursor = database.query("white", null, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                // Every row becomes a TrashCleanWhiteRamItem, whatever its stored type.
                TrashCleanItemInfo info = new TrashCleanWhiteRamItem();
                info.type = CursorUtils.getIntColumn(cursor, "type");
                info.pkg = CursorUtils.getStringColumn(cursor, "pkg");
                info.name = CursorUtils.getStringColumn(cursor, "name");
                info.path = CursorUtils.getStringColumn(cursor, "path");
                info.size = CursorUtils.getLongColumn(cursor, "size");
                infos.add(info);
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            if (AppConfig.DEBUG) {
                ex.printStackTrace();
            }
        } finally {
            database.endTransaction();
            // The cursor is closed after endTransaction in the same finally block, including on
            // failure.
            if (cursor != null) {
                cursor.close();
            }
        }
        return infos;
    }

    public boolean delete(TrashCleanItemInfo info) {
        if (info == null) {
            return false;
        }
        int cnt = 0;
        try {
            // RAM removes every row for the package. APK matches by path regardless of
            // package. Other types need pkg, type and path all to match.
            if (info.type == TrashCleanItemInfo.RAM) {
                cnt = database.delete("white", whereClauses[0], new String[]{info.pkg,info.type+""});
            } else if (info.type == TrashCleanItemInfo.APK) {
                cnt = database.delete("white", "path=? and type=?", new String[]{info.path,info.type+""});
            } else
                cnt = database.delete("white", whereClauses[1], new String[]{info.pkg,info.type+"", info.path});
        } catch (Exception ex) {
            if (AppConfig.DEBUG) {
                ex.printStackTrace();
            }
        }
        // True when at least one row was removed. A null item, no matching row or a thrown error
        // gives false.
        return cnt > 0;
    }

}
