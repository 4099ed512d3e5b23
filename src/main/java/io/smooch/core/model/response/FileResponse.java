/*
 * Binds ApiResponse to a FileInfo body, passing everything straight through.
 */
package io.smooch.core.model.response;

import io.smooch.core.model.FileInfo;

import java.util.Map;

public class FileResponse extends ApiResponse<FileInfo> {

    public FileResponse(int status, Map<String, String> headers, FileInfo body) {
        super(status, headers, body);
    }
}
