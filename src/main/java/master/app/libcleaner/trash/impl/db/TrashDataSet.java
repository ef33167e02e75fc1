/*
 * Pairs package-level records with item-level records in one result.
 */
package master.app.libcleaner.trash.impl.db;

import java.util.List;

public class TrashDataSet {

    public List<PackageRecord> groups;
    public List<ItemRecord> items;

}
