/*
 * Holds one row read back by CursorUtils. Each public field tagged with DbColumn is filled by
 * reflection from the cursor column named in its tag, read as an int or a string according to the
 * tag's type.
 */
package master.app.libcleaner.trash.impl.db;

import master.app.libcleaner.trash.impl.db.annotations.DbColumn;
import master.app.libcleaner.trash.impl.db.annotations.Type;

public class CleanRecord {

    @DbColumn(type = Type.IntData, columnName = "h")
    public int type;

    @DbColumn(type = Type.StringData, columnName = "f")
    public String category;

    @DbColumn(type = Type.StringData, columnName = "b")
    public String name;

    @DbColumn(type = Type.StringData, columnName = "c")
    public String path;

    @DbColumn(type = Type.StringData, columnName = "e")
    public String label;

    @DbColumn(type = Type.StringData, columnName = "d")
    public String pkg;

    /**
     * Tagged IntData, so it is read with getInt and holds only int-range values.
     */
    @DbColumn(type = Type.IntData, columnName = "g")
    public int size;

    /**
     * Matched against a folder's path below the package folder.
     */
    @DbColumn(type = Type.StringData, columnName = "i")
    public String regex;
}
