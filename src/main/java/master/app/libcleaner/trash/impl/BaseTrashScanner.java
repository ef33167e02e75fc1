/*
 * Shared base for trash scanners. It holds the context, the TrashHandler that receives progress
 * and type start and finish events, and the TrashesData taken from that handler, where found items
 * are stored. Subclasses implement scan and poll stopRequested, which stop sets. Two static
 * helpers split a progress amount into per-step increments: computeProgress over equally weighted
 * steps, and calculateProgressByChildsCount over directories weighted by how many entries each
 * holds. protectedPackages lists package names that AppMemScanner leaves out of its results.
 */
package master.app.libcleaner.trash.impl;

import android.content.Context;

import java.io.File;
import java.util.HashSet;

import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.trash.TrashHandler;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.trash.TrashesData;
import master.app.libcleaner.utils.Logger;

public abstract class BaseTrashScanner {

    /**
     * volatile so that a stop() called from another thread is seen by a scanning loop.
     */
    protected volatile boolean stopRequested = false;
    /**
     * ImageFileScanner and VideoFileScanner set done after their single run; AppMemScanner leaves
     * it false.
     */
    protected boolean scanning = false, done = false;
    protected TrashesData trashesData;
    protected TrashHandler trashHandler;
    protected Context context;
    /** Add protected App Here */
    static HashSet<String> protectedPackages = new HashSet<String>();

    static {
        protectedPackages.add("com.dianxinos.optimizer.cleanduplay");
        protectedPackages.add("com.dianxinos.optimizer.duplay");
        protectedPackages.add("com.dianxinos.dxbs");
        protectedPackages.add("com.dianxinos.dxbs.paid");
        protectedPackages.add("com.dianxinos.powermanager");

        protectedPackages.add("com.duapps.dulauncher");
        protectedPackages.add("com.duapps.launcher");
        protectedPackages.add("com.duapps.cleanmaster");
    }

    public BaseTrashScanner(Context context, TrashHandler trashHandler) {
        this.context = context;
        this.trashHandler = trashHandler;
        // trashesData is fetched once here and subclasses store their results in it, so the
        // handler must already hold its TrashesData when a scanner is built.
        this.trashesData = this.trashHandler.getTrashesData();
    }

    /**
     * Returns the share of increaseProgress for step i of count, so the shares for i = 0..count-1
     * add up exactly. Each step before the last gets the difference between floored running
     * totals, and the last step takes what remains. Example: 10 over 3 steps gives 3, 3, 4. A
     * non-positive amount or count, or i past the end, yields 0.
     */
    public static int computeProgress(int increaseProgress, int i, int count) {
        int progress = 0;

        if (increaseProgress > 0 && count > 0 && i < count) {
            if (i < count - 1) {
                progress = (i + 1) * increaseProgress / count - i * increaseProgress / count;
            } else {
                progress = increaseProgress - ((count - 1) * increaseProgress / count);
            }
        }

        return progress;
    }

    /**
     * 根据每个目录文件数量相对于所有子目录总文件数所占的比例，来计算他的increaseProgress.
     *
     * @param rootPath 所有目录的根目录, null|"/"
     * @param dirs 目录列表
     * @param increaseProgress 根目录的总共的进度
     * @return 每个目录的进度，参数无效时为 null
     */
    public static int[] calculateProgressByChildsCount(String rootPath, String[] dirs, int increaseProgress) {
        // Returns null for a missing or empty dirs array or a zero amount; a single directory
        // receives the whole amount without touching the filesystem.
        if (dirs == null || dirs.length < 1 || increaseProgress == 0) {
            return null;
        }
        if (AppConfig.DEBUG) {
            Logger.i("TrashScanner", "calculateProgressByChildsCount increaseProgress=" + increaseProgress + ",dirs.length=" + dirs.length);
        }
        int[] progressDirs = new int[dirs.length];
        if (dirs.length == 1) {
            progressDirs[0] = increaseProgress;
            return progressDirs;
        }
        int count = 0;
        for (int i = 0; i < dirs.length; i++) {
            File dir;
            if (rootPath == null) {
                dir = new File(dirs[i]);
            } else {
                dir = new File(rootPath, dirs[i]);
            }
            // When rootPath is null, each entry is used as a full path. An existing directory
            // weighs its entry count, an empty or unlistable directory or a plain file weighs 1,
            // and a missing path weighs 0 and adds nothing to count.
            if (dir.exists()) {
                if (dir.isDirectory()) {
                    String[] files = dir.list();
                    if (files != null && files.length > 0) {
                        progressDirs[i] = files.length;
                        count += progressDirs[i];
                    } else {
                        progressDirs[i] = 1;
                        count++;
                    }
                } else {
                    progressDirs[i] = 1;
                    count++;
                }
            } else {
                progressDirs[i] = 0;
            }
        }
        int progressTmp = 0;
        // All but the last get their floored share. The last takes the remainder whatever its own
        // weight, so the total is exactly increaseProgress. Example: weights 3, 1, 6 over 100 give
        // 30, 10, 60. When no path exists, the last takes it all.
        for (int i = 0; i < dirs.length - 1; i++) {
            progressDirs[i] = count == 0 ? 0 : progressDirs[i] * increaseProgress / count;
            progressTmp += progressDirs[i];
            if (AppConfig.DEBUG) {
                Logger.i("TrashScanner", "calculateProgressByChildsCount result: dirs[i]=" + dirs[i] + ",progressDirs[i]=" + progressDirs[i]);
            }
        }
        progressDirs[dirs.length - 1] = increaseProgress - progressTmp;
        if (AppConfig.DEBUG) {
            Logger.i("TrashScanner", "calculateProgressByChildsCount result: dirs[i]=" + dirs[dirs.length - 1] + ",progressDirs[len]=" + progressDirs[dirs.length - 1]);
        }
        return progressDirs;
    }

    public abstract void scan(int increaseProgress);

    public void startTrashType(TrashType trashType) {
        trashHandler.notifyTrashTypeStart(trashType);
    }

    public void finishTrashType(boolean isTransPost, TrashType trashType, long totalSize) {
        trashHandler.onTrashTypeFinish(isTransPost, trashType, totalSize);
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Only requests a stop; a running scan notices it at its next check of stopRequested.
     */
    public void stop() {
        stopRequested = true;
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }
}
