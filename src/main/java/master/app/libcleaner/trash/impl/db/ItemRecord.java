package master.app.libcleaner.trash.impl.db;

import master.app.libcleaner.trash.impl.db.annotations.DbColumn;
import master.app.libcleaner.trash.impl.db.annotations.Type;

public class ItemRecord {

    /**
     * Not annotated, so CursorUtils never reads it and it stays 1.
     */
    public int version =1;


    /**
     * The single-letter names are column names in the cursor being read. "h" means a different
     * column here than in CleanRecord, so each class must be read against its own query.
     */
    @DbColumn(type = Type.IntData, columnName = "f")
    public int type;

    @DbColumn(type = Type.StringData, columnName = "b")
    public String name;

    @DbColumn(type = Type.StringData, columnName = "c")
    public String path;

    @DbColumn(type = Type.StringData, columnName = "e")
    public String label;

    @DbColumn(type = Type.StringData, columnName = "d")
    public String pkg;

    @DbColumn(type = Type.StringData, columnName = "h")
    public String description;


    @DbColumn(type = Type.IntData, columnName = "g")
    public int size;

    /**
     * The path's description, stored in the same column as description.
     */
    @DbColumn(type = Type.StringData, columnName = "h")
    public String pathDesp;

    /**
     * Set from the cloud answer and stored by TrashDatabase.saveCacheRecords: packageName (the
     * encoded package) into "b", path into "c" (read back as pkg too), installDesc into "e",
     * lid into "f", recommand (the clean suggestion) into "g", usage into "h".
     */
    public String installDesc;
    public String packageName;
    public int recommand;
    public String usage;
    public int lid;

}
