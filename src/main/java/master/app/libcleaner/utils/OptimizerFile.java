/*
 * Extends File so that listing and parent lookups return OptimizerFile objects, which means
 * children and parents keep the overridden delete. On API 19, delete goes through
 * deleteByContentResolver. That method asks the MediaStore files table to remove the path when an
 * ordinary delete leaves it in place. The content resolver comes from the AppApplication
 * singleton, so that singleton must exist before such a delete runs.
 */
package master.app.libcleaner.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import master.app.libcleaner.AppApplication;

public class OptimizerFile extends File {
	private static final String EXTERNAL = "external";
	private static final long serialVersionUID = 4419577344774769651L;

	public OptimizerFile(File dir, String name) {
		super(dir, name);
	}

	public OptimizerFile(String path) {
		super(path);
	}

	public OptimizerFile(String dirPath, String name) {
		super(dirPath, name);
	}

	public OptimizerFile(URI uri) {
		super(uri);
	}

	/**
	 * Each name is resolved against this directory. A null array, which list gives when listing
	 * fails, passes through as null.
	 */
	private File[] filenamesToFiles(String[] filenames) {
		if (filenames == null) {
			return null;
		}

		int length = filenames.length;
		File[] files = new OptimizerFile[length];

		for (int i = 0; i < length; ++i) {
			files[i] = new OptimizerFile(this, filenames[i]);
		}

		return files;
	}

	@Override
	public boolean delete() {
		// Only API 19 exactly takes the media store route; every other level uses the plain File
		// delete.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
			return deleteByContentResolver();
		}

		return super.delete();
	}

	@SuppressLint("NewApi")
	public boolean deleteByContentResolver() {
		// A failed delete, and a delete that reports success while the path still exists, both
		// fall through to the media store route below.
		if (!super.delete()) {
		} else if (!exists()) {
			return true;
		}

		// Plain files and empty directories go on. A directory whose list() returns null also goes
		// on.
		if (isDirectory()) {
			String[] files = list();

			if (files != null && files.length > 0) {
				return false;
			}
		}

		String path = getAbsolutePath();
		String[] args = new String[] { path };
		ContentValues values = new ContentValues();
		Uri parent = MediaStore.Files.getContentUri(EXTERNAL);
		ContentResolver cr = AppApplication.getInstance().getContentResolver();

		values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_PLAYLIST);

		// If a row with this _data path exists, it is updated to the playlist type and then
		// deleted by selection. Otherwise a row is inserted for the path and deleted through its
		// own uri, when the insert gives one.
		if (cr.update(parent, values, "_data = ?", args) == 0) {
			ContentValues item = new ContentValues();

			item.put(MediaStore.Files.FileColumns.DATA, getAbsolutePath());
			item.put(MediaStore.Files.FileColumns.MEDIA_TYPE,
					MediaStore.Files.FileColumns.MEDIA_TYPE_PLAYLIST);

			Uri uri = cr.insert(parent, item);

			values.put(MediaStore.Files.FileColumns.MEDIA_TYPE,
					MediaStore.Files.FileColumns.MEDIA_TYPE_PLAYLIST);

			if (uri != null) {
				cr.update(uri, values, null, null);
				cr.delete(uri, null, null);
			}
		} else {
			cr.delete(parent, "_data = ?", args);
		}

		return !exists();
	}

	@Override
	public File getParentFile() {
		String tempParent = getParent();

		if (tempParent == null) {
			return null;
		}

		return new OptimizerFile(tempParent);
	}

	@Override
	public File[] listFiles() {
		String[] filenames = list();

		if (filenames == null) {
			return null;
		}

		int count = filenames.length;
		File[] files = new OptimizerFile[count];

		for (int i = 0; i < count; ++i) {
			files[i] = new OptimizerFile(this, filenames[i]);
		}

		return files;
	}

	@Override
	public File[] listFiles(FileFilter filter) {
		File[] files = listFiles();

		if (filter == null) {
			return files;
		}

		if (files != null) {
			List<File> result = new ArrayList<File>(files.length);

			for (File file : files) {
				if (filter.accept(file)) {
					result.add(file);
				}
			}

			files = new OptimizerFile[result.size()];
			files = result.toArray(files);
		}

		return files;
	}

	@Override
	public File[] listFiles(FilenameFilter filter) {
		return filenamesToFiles(list(filter));
	}
}
