/*
 * Picks a MIME type from the file name's extension through the JDK's table; the file is never
 * opened, so it need not exist.
 */
package io.smooch.core.utils;

import java.io.File;
import java.net.URLConnection;

public final class FileUtils {

    /**
     * The MIME type told by the file name, or application/octet-stream when the name tells none.
     */
    public static String getMimeType(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null ? type : "application/octet-stream";
    }
}
