/*
 * Applies a repeating-key XOR to strings and char arrays, turns XOR-masked bytes into a map of
 * lines split on a colon, and unzips the first entry of an in-memory zip archive. XOR with the
 * same key is its own inverse, so applying the key twice restores the input. Decompression errors
 * are printed only when AppConfig.DEBUG is set.
 */
package master.app.libcleaner.utils;

import android.annotation.SuppressLint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

import master.app.libcleaner.config.AppConfig;

public class StringCompress {
    /**
     * 异或加密字符串
     */
    public static String enCodeString(String source, String encode) {
        char[] buf = enCodeStringByXOr(source, encode);
        // A null or empty source or key gives an empty string here, not null.
        return (buf == null || buf.length == 0) ? "" : String.valueOf(buf);
    }

    public static char[] enCodeStringByXOr(String source, String encode) {
        char[] result = null;
        if (source == null || source.length() == 0) {
            return result;
        }
        if (encode == null || encode.length() == 0) {
            return result;
        }
        final int source_length = source.length();
        final int encode_length = encode.length();
        result = new char[source_length];
        for (int i = 0; i < source_length; i++) {
            // The key repeats cyclically: with a 3-char key, source index 4 uses key index 1.
            result[i] = (char) (source.charAt(i) ^ encode.charAt(i % encode_length));
        }
        return result;
    }

    /**
     * 异或加密字符数组（原地修改）
     */
    public static void enCodeStringByXOr(char[] source, char[] encode) {
        if (source == null || source.length == 0) {
            return;
        }

        final int encode_length = encode.length;

        for (int i = 0; i < source.length; i++) {
            // Changes the caller's array in place; the key array is not written.
            source[i] ^= encode[i % encode_length];
        }
    }

    @SuppressLint("UseSparseArrays")
    /**
     * 异或解密字符串，并按行解析为 key:value 映射
     */
    public static HashMap<String, String> deCodeString(byte[] source, char[] encode) {
        // The bytes become chars through the platform default charset before the XOR, so the mask
        // is applied to chars, not to raw bytes.
        final char[] bufs = new String(source).toCharArray();
        final HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < bufs.length; i++) {
            bufs[i] ^= encode[i % encode.length];
        }
        final String str = new String(bufs);
        final String[] list = str.split("\n");
        for (String item : list) {
            final String[] data = item.split(":");
            // If a later line has the same key, its value replaces the earlier one.
            map.put(data[0], data[1]);
        }

        return (map.size() < 1) ? null : map;
    }

    /**
     * 解压
     * @param source zipInputStream
     * @return outPutStream
     */
    public static ByteArrayOutputStream decompress(ByteArrayInputStream source) {
        if (source != null) {
            ByteArrayOutputStream outPutStream = null;
            ZipInputStream zipIn = null;
            try {
                outPutStream = new ByteArrayOutputStream(); // 输出流
                zipIn = new ZipInputStream(source);
                // Only the first entry is read; any later entries in the archive are ignored.
                zipIn.getNextEntry();// 移动到 zip 文件的第一个条目
                byte[] bufs = new byte[1024];
                int len;
                while ((len = zipIn.read(bufs)) != -1) {

                    outPutStream.write(bufs, 0, len);
                }
            } catch (IOException e) {

                if (AppConfig.DEBUG) {
                    e.printStackTrace();
                }

            } finally {

                if (zipIn != null) {
                    try {
                        zipIn.close();
                    } catch (IOException e) {


                        if (AppConfig.DEBUG) {
                            e.printStackTrace();
                        }

                    }
                }

            }
            // After an IOException, the stream holds whatever was written before the failure.
            return outPutStream;

        }
        return null;
    }
}
