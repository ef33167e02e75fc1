/*
 * Holds one found trash entry with its type, owner, path, size and selection state, and deletes
 * its path on clean(). Entries are Serializable with a fixed serialVersionUID.
 */
package master.app.libcleaner.trash;

import java.io.Serializable;

import master.app.libcleaner.utils.FileHelper;
import master.app.libcleaner.utils.OptimizerFile;

public class TrashItem implements Serializable{
	public TrashType trashType;
	
	/**应用名*/
	public String appName;
	
	/**包名*/
	public String pkgName;
	
	/**文件或文件夹路径*/
	public String filePath;
	
	/**文件扫描时扫描到的数量*/
	public int fileCount;
	
	/**文件或文件夹所占磁盘大小*/
	public long size;
	
	/**是否是文件夹*/
	public boolean isDir;
	
	/**是否已经被清理了*/
	protected boolean cleanedFlag;

	/**默认是否被勾选，有些危险项目默认不会被勾选，但有可能被用户勾选*/
	public boolean isSelectedDefault = true;
	
	/**该项目是否被选中，是选中即要被清理*/
	public boolean isSelected = true;
	
	/**
	 * Deletes the file or folder at filePath; the item counts as cleaned even when the deletion
	 * ran out of memory.
	 */
	public void clean() {
		try {
			FileHelper.deleteFile(new OptimizerFile(filePath));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		cleanedFlag = true;
	}
	
	/**
	 * 垃圾描述
	 */
	public String getTrashDesc(){
		// Cache items are shown by app name and all others by path.
		return trashType == TrashType.APP_CACHE? appName:filePath;
	}
	
	public void initExtentInfo() {
	}

	public boolean isCleaned() {
		return cleanedFlag;
	}
	
	@Override
	public String toString() {
		// Type and size are always written; the optional fields appear only when non-null.
		StringBuilder builder = new StringBuilder("TrashItem:type=").append(trashType).append(",size=").append(size);
		if(appName != null){
			builder.append(",appName=").append(appName);
		}
		if(filePath != null){
			builder.append(",filePath=").append(filePath);
		}
		if(pkgName != null){
			builder.append(",pkgName=").append(pkgName);
		}
		return builder.toString();
	}
	
	private static final long serialVersionUID = 1L;
}
