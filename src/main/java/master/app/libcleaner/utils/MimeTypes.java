/*
 * Maps a file path to a MIME type string. It takes the text from the last dot onward, lowercases
 * it, and looks it up first in the instance map and then in the platform MimeTypeMap without the
 * leading dot. The single instance is created when the class loads, and its map starts empty, so
 * lookups fall through to the platform table. A missing or unknown extension gives an empty string
 * rather than null.
 */
package master.app.libcleaner.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {
	public static final String MIME_FLAC = "application/x-flac";
	public static final String MIME_MS_EXCEL = "application/vnd.ms-excel";

	public static final String MIME_MS_EXCEL_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
	public static final String MIME_MS_EXCEL_XLTX = "application/vnd.openxmlformats-officedocument.spreadsheetml.template";
	public static final String MIME_MS_POWERPOINT = "application/vnd.ms-powerpoint";
	public static final String MIME_MS_POWERPOINT_POTX = "application/vnd.openxmlformats-officedocument.presentationml.template";
	public static final String MIME_MS_POWERPOINT_PPSX = "application/vnd.openxmlformats-officedocument.presentationml.slideshow";
	public static final String MIME_MS_POWERPOINT_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";

	public static final String MIME_MS_WORD = "application/msword";
	public static final String MIME_MS_WORD_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
	public static final String MIME_MS_WORD_DOTX = "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
	public static final String MIME_APK = "application/vnd.android.package-archive";

	/**
	 * The result keeps the dot: "/a/b.tar.gz" gives ".gz", a path with no dot gives "" and null
	 * gives null. The last dot may sit in a directory name, so "/a.b/c" gives ".b/c".
	 */
	public static String getExtension(String filepath) {
		String extension = null;

		if (filepath == null) {
			return null;
		} else {
			int index = filepath.lastIndexOf(".");

			if (index >= 0) {
				extension = filepath.substring(index);
			} else {
				extension = "";
			}
		}

		return extension;
	}

	private static MimeTypes sInstance = new MimeTypes();
	private Map<String, String> mMimeTypes;

	private MimeTypes() {
		initMimeTypesMap();
	}

	/**
	 * The field is already set at class load, so this normally returns that same object; the lock
	 * covers the check-and-create step.
	 */
	public static synchronized MimeTypes getInstance() {
		if (sInstance == null) {
			sInstance = new MimeTypes();
		}

		return sInstance;
	}

	private void initMimeTypesMap() {
		mMimeTypes = new HashMap<String, String>();
	}

	/**
	 * Example: "Song.MP3" becomes ".mp3", and "mp3" is passed to MimeTypeMap. Null and dotless
	 * paths skip both lookups and return "". A path ending in a dot passes "" to MimeTypeMap.
	 */
	public String getMimeType(String filepath) {
		String mimeType = "";
		String extension = getExtension(filepath);

		if (!TextUtils.isEmpty(extension)) {
			extension = extension.toLowerCase();

			if (mMimeTypes.containsKey(extension)) {
				mimeType = mMimeTypes.get(extension);
			} else {
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));

				if (mimeType == null) {
					mimeType = "";
				}
			}
		}

		return mimeType;
	}
}
