/*
 * Describes one app-related trash entry and removes it in one of two ways: an entry flagged as a
 * regular-expression cache match deletes each of its matched paths itself, and any other entry
 * falls back to the single-path deletion inherited from TrashItem. The int constants name file
 * kinds, clean suggestions and app kinds.
 */
package master.app.libcleaner.trash;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;

import master.app.libcleaner.R;
import master.app.libcleaner.utils.FileHelper;
import master.app.libcleaner.utils.Logger;
import master.app.libcleaner.utils.OptimizerFile;

public class AppTrashItem extends TrashItem implements Serializable{
	public int contentType;
	public String itemName;
	public String alertInfo;
	public String pathDesp;
	public int cleanSuggest;
	/***是否是系统第三方cache正则表达式*/
	public boolean isRegular;
	
	/**
	 * 正则匹配的清理路径
	 */
	public ArrayList<String> regularPaths;

	public static final int FILE_TYPE_UNKNOWN = 0;
	public static final int FILE_TYPE_MUSIC = 1;
	public static final int FILE_TYPE_VIDEO = 2;
	public static final int FILE_TYPE_IMAGE = 3;
	
	public static final int FILE_TYPE_DATA = 4;
	public static final int FILE_TYPE_CACHE = 5;
	public static final int FILE_TYPE_DOWNLOAD = 6;
	
	public static final int CLEAN_SUGGEST_RESERVE = 0;
	public static final int CLEAN_SUGGEST_CLEAN = 1;
	
	public static final int APP_TYPE_OTHERS = 0;
	public static final int APP_TYPE_NETWORK = 1;
	public static final int APP_TYPE_MEDIA = 2;
	public static final int APP_TYPE_MAP = 3;
	
	public static Drawable convertToDrawable(Context context, int type) {
		return context.getResources().getDrawable(R.mipmap.icon_trash_clean_cache_item);
	}

	@Override
	public void clean() {
		// A regular entry has no single path of its own, so each matched path is deleted in list
		// order, and only then is the entry marked cleaned.
		if(isRegular && regularPaths != null){
			for (String path : regularPaths) {
				FileHelper.deleteFile(new OptimizerFile(path));
			}
			cleanedFlag = true;
		}else if(!isRegular){
			super.clean();
		}else {
			// A regular entry without a path list deletes nothing and stays not cleaned, so
			// isCleaned() keeps returning false for it.
			Logger.d("AppTrashItem", " clean regular is error !");
		}
	}
	
	private static final long serialVersionUID = 1L;
}
