/*
 * One leftover app file with path, parent directory, name, size and modified time; the instance
 * initializer makes it start unselected.
 */
package master.app.libcleaner.trash;

/**
 * 应用的残留文件
 */
public class AppTrashFileItem extends TrashItem {
    public String path;
    public String parentDir;
    public String name;
    public long fileSize;
    public long lastModified;
    {
        isSelected = false;
    }
    
    
}
