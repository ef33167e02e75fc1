/*
 * A single process-wide slot holding the latest TrashesData and the time it was stored.
 * getValidTrashesData returns it for up to one hour after storage.
 */
package master.app.libcleaner.trash;

/**
 * 垃圾扫描缓存类
 */
public class TrashesDataCache {
    // 缓存时间
    private static final long TIME_VALID = 3600l * 1000;
    /**
     * Changes only when non-null data is stored. setCacheInvalid leaves it as it is.
     */
    private long mUpdatedTime = 0;
    private static TrashesDataCache sInstance = null;
    private TrashesData mTrashesData = null;
    
    private TrashesDataCache() {
    }
    
    public static TrashesDataCache getInstance() {

        synchronized (TrashesDataCache.class) {

            if (sInstance == null) {

                sInstance = new TrashesDataCache();
            }
        }

        return sInstance;
    }
    
    /**
     * 获取一个有效的缓存对象
     */
    public TrashesData getValidTrashesData() {
        // Example: stored at T. A read at T + 3,600,000 gives a difference that is not greater
        // than TIME_VALID, so the data is returned. A read at T + 3,600,001 returns null. Expiry
        // does not clear the slot.
        if(mTrashesData!=null) {
            long currentTime =  System.currentTimeMillis();
            if(currentTime-mUpdatedTime>TIME_VALID) {
                //无效
                return null;
            } else {
                //有效
                return mTrashesData;
            }
        }
        return null;
    }
    
    public long getUpdatedTime() {
        return mUpdatedTime;
    }
    
    
    /**
     * 设置为无效缓存
     */
    public void setCacheInvalid() {
        if(mTrashesData!=null) {
            mTrashesData = null;
        }
    }
    
    //第一次或者更新的时候设置一下缓存
    public void setTrashesData(TrashesData data) {
        // Null is ignored, so this cannot clear the cache; setCacheInvalid does that.
        if(data!=null){
            mTrashesData = data;
            mUpdatedTime = System.currentTimeMillis();
        }
        
    }

}
