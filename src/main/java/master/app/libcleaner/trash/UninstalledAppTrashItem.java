/*
 * Trash item for an uninstalled app's leftovers, holding label, path, package, version and a type
 * defaulting to 0.
 */
package master.app.libcleaner.trash;

public class UninstalledAppTrashItem extends TrashItem{
	public String label;
    public String path;
    public String packageName;
    public String versionName;
    public int type = 0;
}
