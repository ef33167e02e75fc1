/*
 * Turns cursor rows into objects by reflection. readList and readFilteredList first map each
 * DbColumn-tagged public field to its column index and type, then step the cursor forward and let
 * readRow create and fill one object per row. The get*Column helpers read one named column of the
 * current row for hand-written mapping. A null cursor gives null, and the cursor is left open for
 * its owner to close.
 */
package master.app.libcleaner.trash.impl.db;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.trash.impl.db.annotations.DbColumn;
import master.app.libcleaner.trash.impl.db.annotations.Type;

public class CursorUtils {

    /**
     * Caches a field's column index and data type, so the name lookup happens once per cursor
     * rather than once per row.
     */
    private static class ColumnBinding {
        public ColumnBinding(int index,Type type){
            columnIndex = index;
            this.type =type;
        }
        public int columnIndex;
        public Type type;
    }

    public static int getIntColumn(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    public static String getStringColumn(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    public static long getLongColumn(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }

    /**
     * Needs a public no-argument constructor. If creating the object or setting a field fails with
     * an instantiation or access error, the whole row yields null, and both list readers skip that
     * row.
     */
    private static <T> T readRow(Cursor cursor, Map<Field, ColumnBinding> mapping, Class<T> cls) {
        try {
            T obj = cls.newInstance();
            for (Map.Entry<Field, ColumnBinding> entry : mapping.entrySet()) {
                // Each type uses its matching Cursor getter and Field setter, so an IntData tag
                // expects an int field, LongData a long field and StringData a reference field.
                switch (entry.getValue().type) {
                    case IntData: {
                        int val = cursor.getInt(entry.getValue().columnIndex);
                        entry.getKey().setInt(obj,val);
                    }
                    break;
                    case LongData: {
                        long val = cursor.getLong(entry.getValue().columnIndex);
                        entry.getKey().setLong(obj,val);
                    }
                    break;

                    case StringData: {
                        String val = cursor.getString(entry.getValue().columnIndex);
                        entry.getKey().set(obj,val);
                    }
                    break;
                }
            }
            return obj;
        } catch (InstantiationException e) {
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
            return null;
        } catch (IllegalAccessException e) {
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private static Map<Field, ColumnBinding> buildColumnMap(Cursor cursor, Class<? extends DbColumn> annotationClass, Class cls) {
        // getFields returns only public fields, inherited ones included. Untagged fields, such as
        // a plain version counter, are left out and keep their initial value.
        Field[] fields = cls.getFields();
        Map<Field, ColumnBinding> mapping = new HashMap<Field, ColumnBinding>();
        for (Field field : fields) {
            DbColumn annotation = field.getAnnotation(annotationClass);
            if (annotation != null) {
                // Two fields tagged with the same column name both get that column's index, so
                // both receive the same value.
                int col = cursor.getColumnIndex(annotation.columnName());
                ColumnBinding binding = new ColumnBinding(col, annotation.type());
                mapping.put(field, binding);
            }
        }
        return mapping;
    }

    public static <T> List<T> readList(Cursor cursor, Class<T> cls) {
        if (cursor == null) {
            return null;
        }
        Map<Field, ColumnBinding> columnMap = buildColumnMap(cursor, DbColumn.class, cls);
        List<T> objs = new ArrayList<T>();
        // moveToNext starts from the cursor's current position. A fresh cursor sits before the
        // first row, so every row is read, and an empty cursor gives an empty list.
        while (cursor.moveToNext()) {
            T obj = readRow(cursor, columnMap, cls);
            if (obj != null) {
                objs.add(obj);
            }
        }
        return objs;
    }

    public static <T> List<T> readFilteredList(Cursor cursor, Class<T> cls, RecordFilter<T> recordFilter) {
        if (cursor == null) {
            return null;
        }
        Map<Field, ColumnBinding> columnMap = buildColumnMap(cursor, DbColumn.class, cls);
        List<T> objs = new ArrayList<T>();
        while (cursor.moveToNext()) {
            T obj = readRow(cursor, columnMap, cls);
            // Rows are kept only when reject returns false.
            if (obj != null && !recordFilter.reject(obj)) {
                objs.add(obj);
            }
        }
        return objs;
    }
}
