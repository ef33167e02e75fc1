/*
 * Runs a two-pass trash scan, quick and deep, and the later clean of the selected results. scan()
 * resets state, prepareScanners() builds scanners for the requested types and splits 100 progress
 * points among the quick scanners, and then one pass starts. When built from type lists, the
 * handler listens to itself, so onScanFinish(boolean) for the first pass starts the other.
 * Progress and finished types are added up in updateProgress() and onTrashTypeFinish() and fanned
 * out to every registered listener. Once both passes end, the TrashesData is marked valid and
 * stored in TrashesDataCache; clean() deletes the selected items on its own thread.
 */
package master.app.libcleaner.trash;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.manager.PreferencesManager;
import master.app.libcleaner.thread.ThreadPool;
import master.app.libcleaner.trash.impl.AppCacheAndResidualScanner;
import master.app.libcleaner.trash.impl.AppCacheScanner;
import master.app.libcleaner.trash.impl.AppMemScanner;
import master.app.libcleaner.trash.impl.BaseTrashScanner;
import master.app.libcleaner.trash.impl.FileScanner;
import master.app.libcleaner.trash.impl.ImageFileScanner;
import master.app.libcleaner.trash.impl.VideoFileScanner;
import master.app.libcleaner.utils.Logger;

public class TrashHandler implements ITrashScanListener{
	private static final String TAG = "TrashScanHandler";
	private static final String THREAD_NAME_CLEAN = "TrashClean";
	/**
	 * Copy-on-write, so each notify loop iterates over a snapshot even while another thread
	 * registers or clears listeners.
	 */
	private final CopyOnWriteArrayList<ITrashScanListener> mScanListeners = new CopyOnWriteArrayList<ITrashScanListener>();
	
	private TrashesData mTrashesData;
	private boolean mIsCleanning;
	/**
	 * Set per pass by cancel() and cleared only by scan(); while a flag is set, that pass's
	 * progress and finished types are ignored.
	 */
	private boolean mStopQuickRequested = false;
	private boolean mStopDeepRequested = false;
	
	/**
	 * 需要快速扫描的类型
	 */
	private TrashType[] mQuickTypes;
	/**
	 * 需要深度扫描的类型
	 */
	private TrashType[] mDeepTypes;
	/**
	 * True only for a handler built from existing data; passed to each residual scanner as its
	 * last argument.
	 */
	private final boolean mUseCache;
	/**
	 * Storage roots, looked up on the first prepareScanners() and reused by every later scan.
	 */
	private String[] mRootDirs;

	private List<BaseTrashScanner> mQuickScanners;
	private List<BaseTrashScanner> mDeepScanners;

	private AppCacheAndResidualScanner mCacheAndResidualDeepScanner;
	private AppCacheAndResidualScanner mCacheAndResidualQuickScanner;
	private AppMemScanner mMemTrashScanner;
	private FileScanner mFileScanner;
	private ImageFileScanner mImageScanner;
	private VideoFileScanner mVideoScanner;
	
	/**
	 * Types each pass must finish; only types that actually get scanned are counted, so file-based
	 * types add nothing when the roots hold no files.
	 */
	private int mQuickTypeTotal;
	private int mDeepTypeTotal;
	
	/**
	 * Quick scanner to the number of requested quick types it covers, e.g. 2 for the residual
	 * scanner when both UNINSTALLED_APP and APP_TRASH_FILE are requested.
	 */
	private final HashMap<BaseTrashScanner, Integer> mScannerTypeNumMap = new HashMap<BaseTrashScanner, Integer>();
	/**
	 * Quick scanner to its share of the 100 progress points, handed to its scan() call.
	 */
	private final HashMap<BaseTrashScanner, Integer> mScannerProgressMap = new HashMap<BaseTrashScanner, Integer>();
	/**
	 * Which pass runs first; onScanFinish(boolean) starts the other pass after it.
	 */
	private boolean mIsDeepFirst = false;
	/**
	 * Sums of the increments from updateProgress(), capped at 100.
	 */
	private int mCurQuickProgress = 0;
	private int mCurDeepProgress = 0;
	private Context mContext;
	/**
	 * Finished types per pass, compared against the totals by isScanFinished().
	 */
	private int mScannedQuickTypeNum = 0;
	private int mScannedDeepTypeNum = 0;
	
	/**
	 * Wraps data that was already collected; no type lists are set and the handler does not listen
	 * to itself.
	 */
	TrashHandler(TrashesData data){
		mContext = AppApplication.getInstance();
		mTrashesData = data;
		mUseCache = true;
	}
	
	TrashHandler(TrashType[] quickTypes,TrashType[] deepTypes){
		mContext = AppApplication.getInstance();
		mQuickTypes = quickTypes;
		mDeepTypes = deepTypes;
		mTrashesData = new TrashesData();
		// Registering itself lets its own onScanStart(boolean), onScanFinish(boolean) and
		// onScanFinish() mark the data stale, chain the passes and store the result.
		registerScanListener(this);
		mUseCache = false;
	}
	
	/**
	 * Each pass stops only once. Later calls do nothing while its flag is set, until scan() clears
	 * both flags.
	 */
	public void cancel(boolean isDeepOnly,boolean notify) {
		if (!isStopRequested(isDeepOnly)) {
			if (isDeepOnly) {
				mStopDeepRequested = true;
				if (mDeepScanners != null) {
					for (BaseTrashScanner scanner : mDeepScanners) {
						scanner.stop();
					}
				}
			} else {
				mStopQuickRequested = true;
				if (mQuickScanners != null) {
					for (BaseTrashScanner scanner : mQuickScanners) {
						scanner.stop();
					}
				}
			}
			if (notify) {
				notifyScanStop(isDeepOnly);
			}
		}
	}

	/**
	 * Does nothing while the chosen pass is still scanning. Selected items are taken out of the
	 * data before deletion starts, and the APP_MEM package names plus the current time are written
	 * to preferences; deletion itself runs on a separate thread through doClean().
	 */
	public void clean(boolean isDeep,final ITrashCleanListener listener){
		if (!isScanning(isDeep)) {
			if(listener != null){
				listener.onCleanStart();
			}
			mIsCleanning = true;
			final List<TrashItem> selected = mTrashesData
					.getSelectedTrahItems(isDeep);
			if (selected != null && !selected.isEmpty()) { 
				List<String> memCleanPkgs = new ArrayList<String>();
				for (TrashItem item : selected) {
					mTrashesData.removeTrashItem(item);
					if(item.trashType == TrashType.APP_MEM){
						memCleanPkgs.add(item.pkgName);
					}
				}
				if(!memCleanPkgs.isEmpty()){
					PreferencesManager.getInstance().setLastMemTrashCleanTime(mContext, System.currentTimeMillis());
					PreferencesManager.getInstance().setLastMemTrashCleanPkgs(mContext, memCleanPkgs);
				}
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						doClean(listener,selected);
					}
				}, THREAD_NAME_CLEAN);
				thread.start();
				mIsCleanning = false;
			} else {
				// With nothing selected, the listener still gets a start followed by a finish of
				// 0.
				if(AppConfig.DEBUG)Logger.e(TAG, "ERROR! NO item selected!");
				mIsCleanning = false;
				if(listener != null){
					listener.onCleanFinish(0);
				}
			}
		}
	}
	
	/**
	 * Drops every listener, including the handler itself when it was registered, which also ends
	 * its own pass chaining.
	 */
	public void destroy(){
		if(mScanListeners != null){
			mScanListeners.clear();
		}
	}
	
	public int getProgress(boolean isDeep){
		return isDeep?mCurDeepProgress:mCurQuickProgress;
	}
	
	public String[] getRootDirs() {
		return mRootDirs;
	}
	
	public TrashesData getTrashesData(){
		return mTrashesData;
	}
	
	public boolean isCleanning(){
		return mIsCleanning;
	}
	
	/**
	 * A pass is finished when its finished-type count equals its total; a pass whose total is 0
	 * counts as finished from the start.
	 */
	public boolean isScanFinished(boolean isDeepOnly) {
		return (!isDeepOnly && mScannedQuickTypeNum == mQuickTypeTotal)
				|| (isDeepOnly && mScannedDeepTypeNum == mDeepTypeTotal);
	}

	/**
	 * A stopped pass reports false at once, whatever its scanners still do; otherwise the pass is
	 * scanning when any of its scanners is.
	 */
	public boolean isScanning(boolean isDeep) {
		if (isStopRequested(isDeep)) {
			return false;
		}

		List<? extends BaseTrashScanner> scanners = isDeep?mDeepScanners:mQuickScanners;
		if(scanners != null){
			for (BaseTrashScanner scanner : scanners) {
				if (scanner.isScanning()) {
					return true;
				}
			}
		}

		// For the deep pass the file scanner also counts, but only together with running image and
		// video scanners and a file type among the deep types.
		if (isDeep) {
			if (mFileScanner != null && mFileScanner.isScanning()
					&& isDeepScanHasFileType() && mImageScanner != null && mImageScanner.isScanning()
					&& mVideoScanner != null && mVideoScanner.isScanning()) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Only a deep stop applies per type, and only to types in the deep list; a quick stop never
	 * makes this true.
	 */
	public boolean isStopRequested(TrashType type){
		return mStopDeepRequested && isDeepType(type);
	}
	
	public boolean isStopRequested(boolean isDeepOnly){
		return (mStopQuickRequested && !isDeepOnly) || mStopDeepRequested && isDeepOnly;
	}
	
	public boolean isUseCache(){
		return mUseCache;
	}
	
	public void notifyTrashTypeStart(TrashType type) {
		for (ITrashScanListener listener : mScanListeners) {
			listener.onScanTypeStart(type);
		}
	}

	@Override
	public void onProgressUpdate(boolean isDeep, String currentScanPath,
			int progress,long size) {
	}

	@Override
	public void onScanFinish() {
		// End of the whole scan: the data is marked valid and handed to TrashesDataCache.
		if (mTrashesData != null) {
			mTrashesData.setIsCacheValid(true);
			TrashesDataCache.getInstance().setTrashesData(mTrashesData);
		}
	}

	@Override
	public void onScanFinish(boolean isDeep) {
		// In quick-first mode the end of the quick pass starts the deep pass, and in deep-first
		// mode the end of the deep pass starts the quick one; the second pass's end matches
		// neither branch.
		if(!isDeep && !mIsDeepFirst){
			startDeepScan();
		}else if(isDeep && mIsDeepFirst){
			startQuickScan();
		}
	}

	@Override
	public void onScanStart() {
	}

	@Override
	public void onScanStart(boolean isDeep) {
		// Any pass start marks the data stale until the whole scan ends.
		if(mTrashesData != null){
			mTrashesData.setIsCacheValid(false);
		}
	}

	@Override
	public void onScanStop(boolean isDeep) {
	}

	@Override
	public void onScanTypeFinish(boolean isDeep, TrashType type,long size) {
	}

	@Override
	public void onScanTypeStart(TrashType type) {
	}
	
	/**
	 * Called once per finished type. Example in quick-first mode with quick total 2 and deep total
	 * 3: the second quick finish fires onScanFinish(false), which starts the deep pass; the third
	 * deep finish fires onScanFinish(true) and, since 5 equals 2 + 3, the whole-scan
	 * onScanFinish().
	 */
	public void onTrashTypeFinish(boolean isDeep,TrashType type,long size){
		if(!isStopRequested(isDeep)){
			if(isDeep){
				mScannedDeepTypeNum++;
			}else{
				mScannedQuickTypeNum++;
			}
			notifyScanTypeFinish(isDeep,type,size);
			if(isScanFinished(isDeep)){
				notifyScanFinishWithType(isDeep);
			}
			if (mScannedQuickTypeNum + mScannedDeepTypeNum == mQuickTypeTotal
					+ mDeepTypeTotal) {
				notifyScanFinish();
			}
		}
	}
	
	/**
	 * Every scan starts afresh: both stop flags, the data, the scanners, the counts, the progress
	 * and the shares are reset. A listener that is already registered is not added again.
	 */
	public void scan(final ITrashScanListener listener,boolean useCache,boolean isDeepFirst){
		mIsDeepFirst = isDeepFirst;
		mStopQuickRequested = false;
		mStopDeepRequested = false;
		mTrashesData = new TrashesData();
		mCacheAndResidualQuickScanner = mCacheAndResidualDeepScanner = null;
		mMemTrashScanner = null;
		mFileScanner = null;
		mImageScanner = null;
		mVideoScanner = null;
		mQuickTypeTotal = mDeepTypeTotal = 0;
		mScannedQuickTypeNum = mScannedDeepTypeNum = 0;
		mCurQuickProgress = mCurDeepProgress = 0;
		mScannerTypeNumMap.clear();
		mScannerProgressMap.clear();
		registerScanListener(listener);
		startWholeScan(useCache);
	}
	
	public void setTrashesData(TrashesData data){
		// A null argument keeps the current data.
		if(data != null){
			mTrashesData = data;
		}
	}
	
	/**
	 * 开始深度扫描
	 */
	public void startDeepScan() {
		// Each scanner starts only if it exists, is not running and is not done, so calling this
		// again leaves scanners that already ran alone. The pass start is announced only when the
		// residual scanner starts.
		if (mCacheAndResidualDeepScanner != null
				&& !mCacheAndResidualDeepScanner.isScanning()
				&& !mCacheAndResidualDeepScanner.isDone()) {
			notifyScanStart(true);
			new Thread(
					new Runnable() {
						@Override
						public void run() {
							// The residual scanner gets 60 points, or 55 when the file scanner is
							// already running; with image and video at 20 each, 60 + 20 + 20 =
							// 100.
							int scanProgress = 100;
							if (mFileScanner != null
									&& mFileScanner.isScanning()) {
								scanProgress = 95;
							}
							mCacheAndResidualDeepScanner
									.scan(scanProgress - 40);
						}
					}).start();
		}

		// Image and video scan one after the other on a single pool task.
		ThreadPool.runOnPool(new Runnable() {

			@Override
			public void run() {
				if (mImageScanner != null && !mImageScanner.isScanning()
						&& !mImageScanner.isDone()) {
					mImageScanner.scan(20);
				}
				if (mVideoScanner != null && !mVideoScanner.isScanning()
						&& !mVideoScanner.isDone()) {
					mVideoScanner.scan(20);
				}
			}

		});

		// The file scanner belongs to the quick scanners, so in quick-first mode it already ran in
		// the quick pass; only a deep-first scan starts it here, with the full 100 points, which
		// updateProgress() caps.
		if (mIsDeepFirst) {
			if (mFileScanner != null && !mFileScanner.isScanning()
					&& !mFileScanner.isDone()) {
				ThreadPool.runOnPool(new Runnable() {

					@Override
					public void run() {
						mFileScanner.scan(100);
					}

				});
			}
		}
	}
	
	/**
	 * 开始扫描
	 * @param useCache 是否使用缓存
	 */
	protected void startWholeScan(boolean useCache){
		// Only the first pass is started here; the second follows from onScanFinish(boolean).
		notifyScanStart();
		prepareScanners(useCache);
		if(mIsDeepFirst){
			startDeepScan();
		}else{
			startQuickScan();
		}
	}
	
	/**
	 * Progress arrives as increments, e.g. 60, then 20, then 20 reach 100; anything past 100 is
	 * cut to 100, and updates for a stopped pass are dropped.
	 */
	public void updateProgress(boolean isDeep,int progress,String currentScanPath){
		if (!isStopRequested(isDeep)) {
			if(isDeep){
				mCurDeepProgress+=progress;
				if(mCurDeepProgress > 100){
					mCurDeepProgress = 100;
				}
			}else{
				mCurQuickProgress+=progress;
				if(mCurQuickProgress > 100){
					mCurQuickProgress = 100;
				}
			}
			notifyProgressUpdate(isDeep,currentScanPath);
		}
	}
	
	/**
	 * Reports each item before deleting it, with the share done so far: for 4 items that is 0, 25,
	 * 50 and 75. The finish carries the summed size of all items.
	 */
	private void doClean(ITrashCleanListener listener,List<TrashItem> list) {
		TrashItem item;
		long totalSize = 0;
		int progress = 0;
		int size = list.size();
		boolean cachedCleaned = false;
		Iterator<TrashItem> it = list.iterator();
		while (it.hasNext()) {
			item = it.next();
			totalSize += item.size;
			listener.onCleaned(progress * 100 / size, item.size, item.trashType);
			
			// All APP_CACHE items are handled by one clearAllAppCaches() call made on the first of
			// them; later cache items are only reported.
			if(item.trashType == TrashType.APP_CACHE){
				if(!cachedCleaned){
					AppCacheScanner.clearAllAppCaches(mContext);
					cachedCleaned = true;
				}
			}else{
				item.clean();
			}
			progress++;
		}
		listener.onCleanFinish(totalSize);
	}
	
	/**
	 * File-based types of the deep list, then of the quick list; a type present in both lists
	 * appears twice.
	 */
	private TrashType[] getFileTypes(){
		ArrayList<TrashType> list = new ArrayList<TrashType>();
		for (TrashType trashType : mDeepTypes) {
			if(trashType.isFileTrashType()){
				list.add(trashType);
			}
		}
		
		for (TrashType trashType : mQuickTypes) {
			if(trashType.isFileTrashType()){
				list.add(trashType);
			}
		}
		
		return list.toArray(new TrashType[list.size()]);
	}
	
	private boolean isDeepScanHasFileType(){
		if(mDeepTypes != null){
			for (TrashType trashType : mDeepTypes) {
				if(trashType.isFileTrashType()){
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean isDeepType(TrashType type){
		if (mDeepTypes != null) {
			for (TrashType trashType : mDeepTypes) {
				if (trashType == type) {
					return true;
				}
			}
		}
		return false;
	}
	
	private void notifyProgressUpdate(boolean isDeep, String currentScanPath) {
		// Sends the pass's summed progress together with the size the data holds for that pass,
		// not the size of the latest step.
		final int scanProgress = isDeep?mCurDeepProgress:mCurQuickProgress;
		final long size = mTrashesData.getSize(isDeep);
		for (ITrashScanListener listener : mScanListeners) {
			listener.onProgressUpdate(isDeep,currentScanPath, scanProgress,size);
		}
	}

	private void notifyScanFinish() {
		for (ITrashScanListener listener : mScanListeners) {
			listener.onScanFinish();
		}
	}
	
	private void notifyScanFinishWithType(boolean isDeep) {
		for (ITrashScanListener listener : mScanListeners) {
			listener.onScanFinish(isDeep);
		}
	}
	
	private void notifyScanStart() {
		for (ITrashScanListener listener : mScanListeners) {
			listener.onScanStart();
		}
	}
	
	private void notifyScanStart(boolean isDeep) {
		for (ITrashScanListener listener : mScanListeners) {
			listener.onScanStart(isDeep);
		}
	}
	
	private void notifyScanStop(boolean isDeep) {
		for (ITrashScanListener listener : mScanListeners) {
			listener.onScanStop(isDeep);
		}
	}
	
	private void notifyScanTypeFinish(boolean isDeep, TrashType type,long size){
		for (ITrashScanListener listener : mScanListeners) {
			if(listener != null){
				listener.onScanTypeFinish(isDeep,type,size);
			}
		}
	}
	
	/**
	 * 准备扫描
	 * @param useCache 是否使用缓存
	 */
	private void prepareScanners(boolean useCache) {
		if (mRootDirs == null) {
			mRootDirs = FileUtils.getStoragePaths(mContext);
		}
		// Without files in any root, file-based types get no scanner and are not counted, so each
		// pass can still reach its total.
		boolean hasFiles = FileUtils.hasFilesInDirs(mRootDirs);
		mQuickScanners = new ArrayList<BaseTrashScanner>();
		for (TrashType type : mQuickTypes) {
			// APP_CACHE and APP_MEM each get their own scanner covering one type.
			if (type == TrashType.APP_CACHE) {
				AppCacheScanner appCacheScanner = new AppCacheScanner(mContext,
						this);
				mQuickScanners.add(appCacheScanner);
				mScannerTypeNumMap.put(appCacheScanner, 1);
				mQuickTypeTotal++;
			} else if (type == TrashType.APP_MEM) {
				mMemTrashScanner = new AppMemScanner(mContext, this);
				mQuickScanners.add(mMemTrashScanner);
				mScannerTypeNumMap.put(mMemTrashScanner, 1);
				mQuickTypeTotal++;
			} else if (type == TrashType.UNINSTALLED_APP
					|| type == TrashType.APP_TRASH_FILE) {
				// UNINSTALLED_APP and APP_TRASH_FILE share one residual scanner, whose type count
				// grows by one for each.
				if (hasFiles) {
					if (mCacheAndResidualQuickScanner == null) {
						mCacheAndResidualQuickScanner = new AppCacheAndResidualScanner(
								mContext, this, false, useCache, isUseCache());
						mQuickScanners.add(mCacheAndResidualQuickScanner);
						mScannerTypeNumMap.put(mCacheAndResidualQuickScanner,
								1);
					} else {
						mScannerTypeNumMap
								.put(mCacheAndResidualQuickScanner,
										mScannerTypeNumMap
												.get(mCacheAndResidualQuickScanner) + 1);
					}
					mQuickTypeTotal++;
				}
			} else if (type.isFileTrashType()) {
				// All file-based quick types share one FileScanner, built with the file types of
				// both lists; each type still adds one to the total, but the scanner's map count
				// stays 1.
				if (hasFiles) {
					if (mFileScanner == null) {
						mFileScanner = new FileScanner(mContext, this,
								mRootDirs, getFileTypes());
						mQuickScanners.add(mFileScanner);
						mScannerTypeNumMap.put(mFileScanner, 1);
					}
					mQuickTypeTotal++;
				}
			}
		}

		// 按扫描类型数分配各快速扫描器的进度，最后一个取剩余进度
		int progressPerType = mQuickTypeTotal == 0 ? 0 : 100 / mQuickTypeTotal;
		final int quickCount = mQuickScanners.size();
		int assignedProgress = 0;
		int index = 0;
		// Only quick scanners are in the map here. In HashMap iteration order, each entry before
		// the last gets 100 / total times its type count. Example: APP_CACHE, APP_MEM and both
		// residual types make a total of 4, which is 25 per type, so the first two entries get 25
		// or 50 each and the last gets 100 minus their sum.
		for (Map.Entry<BaseTrashScanner, Integer> entry : mScannerTypeNumMap
				.entrySet()) {
			if (index < quickCount - 1) {
				int progress = progressPerType * entry.getValue();
				assignedProgress += progress;
				mScannerProgressMap.put(entry.getKey(), progress);
			} else {
				mScannerProgressMap.put(entry.getKey(), 100 - assignedProgress);
			}
			index++;
		}

		// Deep scanners are kept out of the progress maps; their shares are fixed in
		// startDeepScan().
		mDeepScanners = new ArrayList<BaseTrashScanner>();
		// 加入深度扫描
		for (TrashType trashType : mDeepTypes) {
			if (trashType == TrashType.UNINSTALLED_APP
					|| trashType == TrashType.APP_TRASH_FILE) {
				if (hasFiles) {
					if (mCacheAndResidualDeepScanner == null) {
						mCacheAndResidualDeepScanner = new AppCacheAndResidualScanner(
								mContext, this, true, useCache, isUseCache());
						mDeepScanners.add(mCacheAndResidualDeepScanner);
					}
					mDeepTypeTotal++;
				}
			} else if (trashType == TrashType.IMAGE_FILE) {
				if (hasFiles) {
					if (mImageScanner == null) {
						mImageScanner = new ImageFileScanner(mContext, this,
								true);
						mDeepScanners.add(mImageScanner);
					}
					mDeepTypeTotal++;
				}
			} else if (trashType == TrashType.VIDEO_FILE) {
				if (hasFiles) {
					if (mVideoScanner == null) {
						mVideoScanner = new VideoFileScanner(mContext, this,
								true);
						mDeepScanners.add(mVideoScanner);
					}
					mDeepTypeTotal++;
				}
			} else if (trashType.isFileTrashType()) {
				// These types get no deep scanner; they are counted here and covered by the
				// FileScanner, whose type list includes them.
				if (hasFiles) {
					mDeepTypeTotal++;
				}
			}
		}
	}
	
	/**
	 * 注册扫描监听器
	 * @param listener
	 */
	private void registerScanListener(ITrashScanListener listener) {
		// Null and duplicate listeners are skipped, so each listener gets each event once.
		if (listener != null && !mScanListeners.contains(listener)) {
			mScanListeners.add(listener);
		}
	}
	
	/**
     * 开始快速扫描
     */
    private void startQuickScan() {
    	if(AppConfig.DEBUG)Logger.i(TAG, "TrashScanHandler doScan begin");
    	// In deep-first mode the quick pass start is not announced, so the data is not marked
    	// stale a second time.
    	if(!mIsDeepFirst){
        	notifyScanStart(false);
    	}
        
        if (mQuickScanners != null && !mQuickScanners.isEmpty()) {
        	final int count = mQuickScanners.size();
        	// On a single core, the residual and memory scanners run on one thread and all the
        	// others on a second; otherwise one thread runs every quick scanner in list order.
        	if(AppConfig.CPU_CORES == 1){
        		final List<BaseTrashScanner> singleThreadScanners = new ArrayList<BaseTrashScanner>();
        		for (int i = 0; i < count; i++) {
        			BaseTrashScanner scanner = mQuickScanners.get(i);
        			if(!(scanner instanceof AppCacheAndResidualScanner)
        					&& !(scanner instanceof AppMemScanner)
        					){
        				singleThreadScanners.add(scanner);
        			}
        		}
        		
        		new Thread(new Runnable() {
        			@Override
        			public void run() {
        				for (BaseTrashScanner scanner : mQuickScanners) {
        					if(!singleThreadScanners.contains(scanner)){
        						scanner.scan(mScannerProgressMap.get(scanner));
        					}
        				}
        			}
        		}).start();
        		
        		new Thread(new Runnable() {
        			@Override
        			public void run() {
        				for (BaseTrashScanner scanner : singleThreadScanners) {
    						scanner.scan(mScannerProgressMap.get(scanner));
    					}
        			}
        		}).start();
        		
        	}else{
        		new Thread(new Runnable() {
        			@Override
        			public void run() {
        				for (int i = 0; i < count; i++) {
        					BaseTrashScanner scanner = mQuickScanners.get(i);
        					scanner.scan(mScannerProgressMap.get(scanner));
        				}
        			}
        		}).start();
        	}
        } else {
        	// A quick pass with no types is finished at once, and so is the whole scan when the
        	// deep pass has none either.
        	notifyScanFinishWithType(false);
        	if (mDeepTypeTotal == 0) {
        		notifyScanFinish();
        	}
        }
    }
    
}
