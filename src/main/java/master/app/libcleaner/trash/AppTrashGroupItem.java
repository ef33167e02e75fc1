/*
 * An app's leftover files collected under its package name and label, with a flags field; the
 * instance initializer makes it start unselected.
 */
package master.app.libcleaner.trash;

import java.util.List;

/**
 * 表示一个应用的残留集合，可能由多个AppTrashFileItem组成
 */
public class AppTrashGroupItem extends TrashItem {
    public int flags = 0;
    public String packageName;
    public String label;
    public List<AppTrashFileItem> files;
    {
    	isSelected = false;
    }
    
    
}
