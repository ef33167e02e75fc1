package master.app.libcleaner.trash.impl.db;

import master.app.libcleaner.trash.impl.db.annotations.DbColumn;
import master.app.libcleaner.trash.impl.db.annotations.Type;

public class PackageRecord {

    /**
     * Not annotated, so it is never read from the cursor.
     */
    public int version =1;

    @DbColumn(type = Type.StringData, columnName = "c")
    public String packages;

    /**
     * The "[+]" regex splits on a literal plus, which is a metacharacter. "a+b" gives ["a","b"],
     * and trailing empty parts are dropped. Throws if packages is null.
     */
    public String[] getPackageList() {
        return packages.split("[+]");
    }

    @DbColumn(type = Type.StringData, columnName = "d")
    public String labels;

    @DbColumn(type = Type.StringData, columnName = "e")
    public String paths;

    @DbColumn(type = Type.StringData, columnName = "f")
    public String names;

    @DbColumn(type = Type.IntData, columnName = "h")
    public int size;

    /**
     * Set from the cloud answer and stored by TrashDatabase.saveResidualRecords: packageName (the
     * encoded package) into "c", pkgName (the app's name) into "d", desc (the path) into "e",
     * label (the uninstall description) into "f", lid into "g", recommand (the clean suggestion)
     * into "h".
     */
    public String label;
    public String packageName;
    public int recommand;
    public String pkgName;
    public String desc;
    public int lid;
}
