/*
 * Reads and writes whole text files as UTF-8, reporting failure through the return value instead
 * of an exception: a failed write gives false and a failed read gives "".
 */
package org.velreren.basecore.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Replaces any existing content rather than appending.
     */
    public static boolean string2File(String content, String path) {
        return string2File(content, path, false);
    }

    /**
     * Writes content as UTF-8, appending or replacing; gives false when the file can't be written.
     */
    public static boolean string2File(String content, String path, boolean append) {
        File file = new File(path);
        // The result of mkdirs is ignored; if the parent still does not exist, opening the stream
        // throws an IOException and the method returns false.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The file's text, or "" when it can't be read.
     */
    public static String fileToString(String path) {
        try (InputStream in = new FileInputStream(path)) {
            // The buffer is sized from the file length, read once. The loop stops at end of
            // stream, so a file that shrinks meanwhile yields only the bytes read, and one that
            // grows is cut at the first size.
            byte[] data = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
