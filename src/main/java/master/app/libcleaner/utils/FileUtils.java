/*
 * Reads the leading text of a small file, up to the first split character, through one
 * process-wide instance whose 4096-byte buffer is reused by every call; the method is synchronized
 * because all callers share that buffer.
 */
package master.app.libcleaner.utils;

import android.os.StrictMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUtils {

	private static FileUtils ourInstance = new FileUtils();
	private byte[] mBuffer = new byte[4096];

	public static FileUtils getInstance() {
		return ourInstance;
	}

	private FileUtils(){
	}

	/**
	 * Returns null when the file is missing, empty or unreadable. A single read takes at most 4096
	 * bytes, so longer content is cut, and the bytes are decoded with the platform default
	 * charset; for example, the file "42\nabc" with split '\n' gives "42".
	 */
	public synchronized String readFile(String path, char split){
		String read_string = null;
		File file = new File(path);
		if(file.exists()){
			StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
			FileInputStream in = null;
			try {
				in = new FileInputStream(path);
				int readBytes = in.read(mBuffer);
				in.close();
				if(readBytes <= 0){
					return read_string;
				}
				int i = 0;
				for (; i < readBytes; i++) {
					if(mBuffer[i] == split){
						break;
					}
				}
				read_string = new String(mBuffer, 0, i);
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				StrictMode.setThreadPolicy(threadPolicy);
			}
		}
		return read_string;
	}
}
