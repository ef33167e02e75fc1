/*
 * Receives a clean run's start, one progress, size and type report per item, and a finish with the
 * total size.
 */
package master.app.libcleaner.trash;

public interface ITrashCleanListener {
	public void onCleanStart();
	public void onCleaned(int progress,long size,TrashType type);
	public void onCleanFinish(long size);
}
