package master.app.libcleaner.trash.impl.db;

/**
 * Predicate over rows mapped by CursorUtils.
 */
public interface RecordFilter<T> {
    /**
     * In readFilteredList a true result drops the record.
     */
    public boolean reject(T t);
}
