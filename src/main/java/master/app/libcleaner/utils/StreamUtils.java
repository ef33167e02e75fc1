/*
 * Reads an input stream until it reports end of stream and returns every byte read as one array.
 */
package master.app.libcleaner.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream(1024);
        byte[] buf = new byte[1024];
        // A read may fill only part of buf, so only length bytes are copied each time.
        for (int length; (length = inputStream.read(buf, 0, buf.length)) != -1; )
            result.write(buf, 0, length);
        return result.toByteArray();
    }

}
