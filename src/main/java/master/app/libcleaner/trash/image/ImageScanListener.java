package master.app.libcleaner.trash.image;

import java.util.List;

import master.app.libcleaner.trash.AppTrashGroupItem;

/**
 * 监听图片扫描
 */
public interface ImageScanListener {

    /**
     * 没有任何图片
     */
    void onEmpty();

    /**
     * 相册分组信息
     */
    void onGroups(List<AppTrashGroupItem> folders);

    /**
     * 结束
     */
    void onTotalSize(long totalSize);


    /**
     * 扫描一个图片
     */
    void onProgress(int current, int total, String name);
}
