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

}
