/*
 * Keeps the trash-clean whitelist as a process-wide singleton that mirrors WhiteListDatabase rows
 * in four in-memory maps, one per entry type. It also keeps a running total of whitelisted bytes
 * in PreferencesManager. The constructor loads every row once through initMap; isWhite then
 * answers scan items from the maps alone, and getAllList copies the maps out by type.
 * deleteWhiteItem deletes from the database first and only then lowers the total and drops the map
 * entry. updateSize rereads file sizes on the thread pool and rewrites the total from scratch. All
 * map reads and writes happen under the instance lock.
 */
package master.app.libcleaner.space;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.manager.PreferencesManager;
import master.app.libcleaner.thread.ThreadPool;
import master.app.libcleaner.trash.FileUtils;
import master.app.libcleaner.trash.TrashItem;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.trash.TrashesData;
import master.app.libcleaner.trash.impl.db.WhiteListDatabase;

/**
 * 垃圾清理白名单管理类，单例模式
 */
public class TrashCleanWhiteManage {
    private WhiteListDatabase mCleanWhiteListDB;
    private static TrashCleanWhiteManage trashCleanWhiteManage = null;
    /**
     * RAM entries keyed by package; a later entry for the same package replaces the earlier one.
     */
    private Map<String, TrashCleanItemInfo> mRam = new HashMap<>();
    /**
     * CACHE entries: each package maps to a list that holds at most one entry per path.
     */
    private Map<String, List<TrashCleanItemInfo>> mCache = new HashMap<>();
    /**
     * REMAIN entries keyed by package, matched against UNINSTALLED_APP scan items.
     */
    private Map<String, TrashCleanItemInfo> mResidual = new HashMap<>();
    /**
     * APK entries keyed by full file path.
     */
    private Map<String, TrashCleanItemInfo> mApk = new HashMap<>();

    /**
     * Runs once, from the first getInstance call, and loads every stored row into the maps.
     */
    private TrashCleanWhiteManage() {
        if (mCleanWhiteListDB == null)
            mCleanWhiteListDB = WhiteListDatabase.getInstance();
        if (mRam.isEmpty() && mCache.isEmpty()
                && mResidual.isEmpty() && mApk.isEmpty()) {
            initMap();//初始化数据到内存集合中，方便IF判斷
        }
    }

    /**
     * 获取实例
     *
     * @return 单例
     */
    public static synchronized TrashCleanWhiteManage getInstance() {
        // getInstance holds the class-level lock, so concurrent first calls still build a single
        // instance.
        if (trashCleanWhiteManage == null) {
            trashCleanWhiteManage = new TrashCleanWhiteManage();
        }
        return trashCleanWhiteManage;
    }

    /**
     * 初始化数据到内存集合中
     */
    private void initMap() {
        List<TrashCleanItemInfo> infos = mCleanWhiteListDB.queryAll();
        // The loaded rows are already counted in the stored total, so it is left as it is.
        for (TrashCleanItemInfo info : infos) {
            addData(info, false);
        }
    }

    public void add(List<? extends TrashViewItem> viewItems, int type, TrashesData data) {
        ArrayList<TrashCleanItemInfo> cleanItemInfos = new ArrayList<TrashCleanItemInfo>();

        mCleanWhiteListDB.insertItemsAsync(cleanItemInfos, type);
    }

    public void add(TrashViewItem item, int type, TrashesData data) {
    }

    /**
     * 删除指定的一个白名单
     *
     * @param cleanItemInfo 需要删除的信息体
     * @return 是否删除成功
     */
    public synchronized boolean deleteWhiteItem(TrashCleanItemInfo cleanItemInfo) {
        // Returns false for null input, when the database delete reports false, or when any step
        // throws. The total is lowered before the map entry is removed, and the maps change only
        // after the row is gone.
        boolean success = false;
        try {
            if (cleanItemInfo != null) {
                if (mCleanWhiteListDB.delete(cleanItemInfo)) {
                    // A negative delta shrinks the stored total; for example, 5000 minus a
                    // 1200-byte entry leaves 3800.
                    changeTotal(-cleanItemInfo.size);
                    success = deleteData(cleanItemInfo);
                }
            }
        } catch (Exception e) {

        }

        return success;
    }

    /**
     * 初始化数据到内存集合中，方便使用Map把数据进行按条件区分存储
     *
     * @param cleanItemInfo 数据内容
     */
    private synchronized void addData(TrashCleanItemInfo cleanItemInfo, boolean willSave) {
        // Keys per type: RAM and REMAIN by package, CACHE by package then path, APK by path. When
        // willSave, size is added to the stored total on every put, including one that replaces an
        // entry with the same key. An unknown type changes nothing.
        if (cleanItemInfo.type == TrashCleanItemInfo.RAM) {
            if (willSave) changeTotal(cleanItemInfo.size);
            mRam.put(cleanItemInfo.pkg, cleanItemInfo);    // put保存
        } else if (cleanItemInfo.type == TrashCleanItemInfo.CACHE) {
            // CACHE entries are deduplicated by path within the package: a second put with the
            // same package and path keeps the first object and adds no size.
            List<TrashCleanItemInfo> items = mCache.get(cleanItemInfo.pkg);//存在pkg的key
            if (items != null) {
                boolean exist = false;
                for (TrashCleanItemInfo item : items) {//遍历，是否已经存在
                    if (item.path.equals(cleanItemInfo.path)) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {//不存在
                    if (willSave) changeTotal(cleanItemInfo.size);
                    items.add(cleanItemInfo);
                }
            } else {
                List<TrashCleanItemInfo> item = new ArrayList<TrashCleanItemInfo>();
                if (willSave) changeTotal(cleanItemInfo.size);
                item.add(cleanItemInfo);//添加到集合
                mCache.put(cleanItemInfo.pkg, item);//添加到Map
            }
        } else if (cleanItemInfo.type == TrashCleanItemInfo.REMAIN) {
            if (willSave) changeTotal(cleanItemInfo.size);
            mResidual.put(cleanItemInfo.pkg, cleanItemInfo);
        } else if (cleanItemInfo.type == TrashCleanItemInfo.APK) {
            if (willSave) changeTotal(cleanItemInfo.size);
            mApk.put(cleanItemInfo.path, cleanItemInfo);
        }
    }

    /**
     * 删除一条白名单数据
     *
     * @param cleanItemInfo 需要删除的内容信息体
     * @return 是否删除成功
     */
    private boolean deleteData(TrashCleanItemInfo cleanItemInfo) {
        boolean deleteData = false;
        // Returns true for any of the four known types, even when no entry matched, and false for
        // any other type.
        if (cleanItemInfo.type == TrashCleanItemInfo.RAM) {
            deleteData = true;
            mRam.remove(cleanItemInfo.pkg);
        } else if (cleanItemInfo.type == TrashCleanItemInfo.CACHE) {
            List<TrashCleanItemInfo> items = mCache.get(cleanItemInfo.pkg);
            for (TrashCleanItemInfo item : items) {
                if (item.path.equals(cleanItemInfo.path)) {
                    // The break right after remove stops the loop, so the list is not iterated
                    // again once it has changed.
                    items.remove(cleanItemInfo);
                    break;
                }
            }
            deleteData = true;
        } else if (cleanItemInfo.type == TrashCleanItemInfo.REMAIN) {
            mResidual.remove(cleanItemInfo.pkg);

            deleteData = true;
        } else if (cleanItemInfo.type == TrashCleanItemInfo.APK) {
            mApk.remove(cleanItemInfo.path);

            deleteData = true;
        }
        return deleteData;
    }

    //------------------获取数据-------------

    /**
     * 获取全部数据
     *
     * @return 内存集合Map类型
     */
    public synchronized Map<Integer, List<TrashCleanItemInfo>> getAllList() {
        // Each call returns a new map with all four type keys, each holding a fresh list that is
        // empty when that type has no entries. Cache entries from every package are flattened into
        // one list, and the lists hold the same objects as the maps.
        Map<Integer, List<TrashCleanItemInfo>> map = new HashMap<Integer, List<TrashCleanItemInfo>>();
        List<TrashCleanItemInfo> ramList = new ArrayList<>();
        List<TrashCleanItemInfo> cacheList = new ArrayList<>();
        List<TrashCleanItemInfo> remainList = new ArrayList<>();
        List<TrashCleanItemInfo> apkList = new ArrayList<>();
        if (!mRam.isEmpty())
            ramList.addAll(mRam.values());
        if (!mCache.isEmpty()) {
            Iterator<List<TrashCleanItemInfo>> iterator = mCache.values().iterator();
            while (iterator.hasNext()) {
                cacheList.addAll(iterator.next());
            }
        }
        if (!mResidual.isEmpty())
            remainList.addAll(mResidual.values());
        if (!mApk.isEmpty())
            apkList.addAll(mApk.values());
        map.put(TrashCleanItemInfo.RAM, ramList);
        map.put(TrashCleanItemInfo.CACHE, cacheList);
        map.put(TrashCleanItemInfo.REMAIN, remainList);
        map.put(TrashCleanItemInfo.APK, apkList);
        return map;
    }

    /**
     * 判断是否属于白名单的数据
     *
     * @param trashItem 需要判断的内容体
     * @return 是否属于白名单数据
     */
    public synchronized boolean isWhite(TrashItem trashItem) {
        // Maps each scan type to its whitelist map: APP_MEM and UNINSTALLED_APP by package,
        // APK_FILE by file path, and APP_TRASH_FILE by exact path within that package's list. Any
        // other type is not white.
        boolean white = false;
        if (trashItem.trashType == TrashType.APP_MEM) {
            white = mRam.containsKey(trashItem.pkgName);
        } else if (trashItem.trashType == TrashType.APP_TRASH_FILE) {
            List<TrashCleanItemInfo> items = mCache.get(trashItem.pkgName);
            if (items == null)
                return false;
            for (TrashCleanItemInfo item : items) {
                if (item.path.equals(trashItem.filePath)) {
                    return true;
                }
            }
        } else if (trashItem.trashType == TrashType.UNINSTALLED_APP) {
            white = mResidual.containsKey(trashItem.pkgName);
        } else if (trashItem.trashType == TrashType.APK_FILE) {
            white = mApk.containsKey(trashItem.filePath);
        }
        return white;
    }


    public void changeTotal(long delta) {
        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        // Reads the stored total, defaulting to 0, adds delta and writes the result back; for
        // example, a stored 5000 plus 1200 saves 6200. The read and the write are separate steps,
        // and the callers in this class call it under the instance lock.
        long witheTotal = preferencesManager.getTrashWhiteTotal(AppApplication.getInstance(), 0L) + delta;
        saveTotal(witheTotal);
    }

    private void saveTotal(long total) {
        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        preferencesManager.setTrashWhiteTotal(AppApplication.getInstance(), total);
    }

    /**
     * update white list file size
     */

    public void updateSize() {
        // Returns at once; the recount runs later on the thread pool.
        ThreadPool.runOnPool(new Runnable() {
            @Override
            public void run() {
                // Holds the manager's lock, so the maps and the total don't change meanwhile.
                synchronized (TrashCleanWhiteManage.this) {
                    ArrayList<TrashCleanItemInfo> updateList = new ArrayList<TrashCleanItemInfo>();
                    // RAM sizes are summed as stored, with no file lookup, while every other type
                    // goes through refreshSize first.
                    long totalSize = 0;
                    long totalRamSize = 0;
                    if (!mRam.isEmpty()) {
                        Iterator<TrashCleanItemInfo> iterator = mRam.values().iterator();
                        while (iterator.hasNext()) {
                            TrashCleanItemInfo info = iterator.next();
                            totalSize += info.size;
                            totalRamSize += info.size;
                        }
                    }
                    if (!mResidual.isEmpty()) {
                        Iterator<TrashCleanItemInfo> iterator = mResidual.values().iterator();
                        while (iterator.hasNext()) {
                            TrashCleanItemInfo info = iterator.next();
                            refreshSize(updateList, info);
                            totalSize += info.size;
                        }
                    }
                    if (!mCache.isEmpty()) {
                        Iterator<List<TrashCleanItemInfo>> iterator = mCache.values().iterator();
                        while (iterator.hasNext()) {
                            List<TrashCleanItemInfo> list = iterator.next();
                            for (TrashCleanItemInfo item : list) {
                                refreshSize(updateList, item);
                                totalSize += item.size;
                            }
                        }
                    }
                    if (!mApk.isEmpty()) {
                        Iterator<TrashCleanItemInfo> iterator = mApk.values().iterator();
                        while (iterator.hasNext()) {
                            TrashCleanItemInfo info = iterator.next();
                            refreshSize(updateList, info);
                            totalSize += info.size;
                        }
                    }

                    // Only entries whose size changed are written back. The total is then
                    // overwritten with the fresh sum; for example, entries of 100 and 250 bytes
                    // save 350 whatever the old total was.
                    mCleanWhiteListDB.updateSizes(updateList);
                    saveTotal(totalSize);
                }
            }

            private void refreshSize(List<TrashCleanItemInfo> updateList, TrashCleanItemInfo item) {
                // Entries with a null or empty path keep their stored size.
                if (item.path != null && item.path.length() > 0) {
                    long sz = FileUtils.getFileSize(new File(item.path));
                    // The new size is written onto the shared map object itself and queued only
                    // when it differs, for example 4096 stored and 5120 on disk.
                    if (item.size != sz) {
                        item.size = sz;
                        updateList.add(item);
                    }
                }
            }
        });
    }
}
