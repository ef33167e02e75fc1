/*
 * Entry point for trash scans, kept as one instance per process. Each call to scan builds a new
 * TrashHandler over the quick and deep type lists below. Only synchronous scans are stored as the
 * back-scan handler. scanUninstalledAppTrash runs UninstalledAppFinder for one data directory
 * against the current storage paths.
 */
package master.app.libcleaner.trash;

import android.content.Context;

import java.util.List;

import master.app.libcleaner.trash.impl.UninstalledAppFinder;

/**
 * 垃圾扫描管理类
 */
public class TrashManager {

    /**
     * UNINSTALLED_APP and APP_TRASH_FILE appear in both lists. TrashesData.isDeepTrash puts such
     * items on the deep side only when their clean suggestion is reserve.
     */
    public static final TrashType[] sTrashQuickTypesDefault = new TrashType[] {
        TrashType.EMPTY_FOLDER, TrashType.LOG_FILE, TrashType.TEMP_FILE,
        TrashType.APK_FILE, TrashType.THUMBNAIL, TrashType.APP_CACHE, TrashType.APP_MEM,
        TrashType.UNINSTALLED_APP, TrashType.APP_TRASH_FILE
    };

    public static final TrashType[] sTrashDeepTypesDefault = new TrashType[] {
        TrashType.LARGE_FILE, TrashType.VIDEO_FILE, TrashType.UNINSTALLED_APP, TrashType.APP_TRASH_FILE, TrashType.IMAGE_FILE
    };
    
    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile TrashManager sInstance = null;
    private TrashHandler mBackScanHandler = null;
    
    private Context mAppContext = null;
    
    private TrashManager(Context context) {
    	// Stores the application context, so the singleton doesn't keep whatever context was
    	// passed. Only the context from the first getInstance call is used.
    	mAppContext = context.getApplicationContext();
    }
    
    /**
     * 根据已有扫描结果创建一个后台扫描器
     */
    public static TrashHandler createHandlerByData(TrashesData data){
        // A null data object gives null instead of a handler.
        if(data == null){
            return null;
        }
        return new TrashHandler(data);
    }

    public static TrashManager getInstance(Context context) {
    	if(sInstance == null){
            synchronized(TrashManager.class){
                if(sInstance==null){
                	sInstance = new TrashManager(context);
                }
            }
        }
        return sInstance;
    }

    
    public TrashHandler getBackScanHandler(){
        return mBackScanHandler;
    }

    /**
     * getBackScanHandler keeps returning the handler of the last synchronous scan, or null if
     * there was none, even after later asynchronous scans.
     */
    public TrashHandler scan(ITrashScanListener listener, boolean sync, boolean isDeepFirst){
        TrashHandler handler = new TrashHandler(sTrashQuickTypesDefault, sTrashDeepTypesDefault);
        if(sync){
            mBackScanHandler = handler;
        }
        handler.scan(listener,sync,isDeepFirst);
        return handler;
    }
    
    public List<AppTrashItem> scanUninstalledAppTrash(String dataDir) {
    	UninstalledAppFinder finder = new UninstalledAppFinder(mAppContext, dataDir, FileUtils.getStoragePaths(mAppContext));
    	return finder.findUninstalledAppTrash();
    }
}
