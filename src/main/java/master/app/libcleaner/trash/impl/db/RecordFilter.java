package master.app.libcleaner.trash.impl.db;

/**
 * Predicate over rows mapped by CursorUtils.
 */
public interface RecordFilter<T> {
    /**
     * In readFilteredList a true result drops the record, not keeps it.
     */
    public boolean accept(T t);
}
