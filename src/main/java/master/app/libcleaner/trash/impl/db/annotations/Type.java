/*
 * Lists the data kinds a DbColumn field can declare: int, string or long.
 */
package master.app.libcleaner.trash.impl.db.annotations;

public enum Type {
    IntData,
    StringData,
    LongData
}
