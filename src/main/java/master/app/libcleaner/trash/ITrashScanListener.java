/*
 * Receives scan events: a whole-scan start and finish, each pass's start, stop and finish keyed by
 * isDeep, per-type start and finish with size, and progress with the current path.
 */
package master.app.libcleaner.trash;

public interface ITrashScanListener {
	public void onScanStart();
	public void onScanStart(boolean isDeep);
	public void onScanTypeStart(TrashType type);
	public void onScanTypeFinish(boolean isDeep, TrashType type,long size);
	public void onScanStop(boolean isDeep);
	public void onProgressUpdate(boolean isDeep,String currentScanPath,int progress,long size);
	public void onScanFinish(boolean isDeep);
	public void onScanFinish();
}
